package app.ads.export;

import android.app.Activity;
import android.app.ProgressDialog;

import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.DateWindow;
import app.settings.AppUtils;
import app.task.loading.ChartLoadTask;
import app.ui.callback.CancelListener;
import app.ui.callback.ResultListener;
import app.ui.callback.TotalsListener;

import com.nerenaapps.easybudget.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one net total per day of the period (income - expense - saving, the rule of
 * EventHelper.totalBaseEvents) in a ChartLoadTask, while its dialog shows the day being loaded.
 * The totals are keyed by DateUtils.formatDate and reach the listener on the main thread.
 */
public class BalanceLoader {

    private final Activity activity;
    private final Date startDate;
    private final Date endDate;
    private TotalsListener listener;

    public BalanceLoader(Activity activity, Date startDate, Date endDate) {
        this.activity = activity;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setListener(TotalsListener listener) {
        this.listener = listener;
    }

    public void startLoading() {

        final Map<String, Double> totalsByDay = new HashMap<>();

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(AppUtils.getResourceString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();

        ChartLoadTask task = new ChartLoadTask(activity, dialog);
        task.setWorker(new ResultListener() {
            @Override
            public void doWork(ChartLoadTask task) {
                try {
                    BudgetService service = BudgetServiceFactory.createService();
                    List<Date> days = DateUtils.getDatesInclusive(startDate, endDate);
                    String lastDate = DateUtils.formatDate(days.get(days.size() - 1));

                    for (Date day : days) {
                        String key = DateUtils.formatDate(day);
                        task.publishLoadingProgress(key, lastDate);
                        totalsByDay.put(key, EventHelper.totalBaseEvents(
                                service.getTotalEvents(new DateWindow(day, day))).getBalance());
                    }
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }
            }
        });
        task.setCallback(new CancelListener() {
            @Override
            public void onFinished() {
                listener.onTotalsLoaded(totalsByDay);
            }
        });
        task.execute();
    }
}

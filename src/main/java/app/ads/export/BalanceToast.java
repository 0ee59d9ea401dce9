package app.ads.export;

import android.content.Context;
import android.widget.Toast;

import app.calendar.view2.EventHelper;
import app.settings.AppUtils;

import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.nerenaapps.easybudget.R;

import java.util.List;

/**
 * Shows the account balance help text for a list of totals: {0} is the balance with savings,
 * {1} the balance without.
 */
public class BalanceToast {

    public static void showBalanceToast(Context context, List<VTotalBaseEvent> totalEvents) {
        VTotalEventValuesAndBalance totals = EventHelper.totalBaseEvents(totalEvents);
        String dataText = AppUtils.getResourceString(R.string.account_balance_help_text)
                .replace("{0}", EventHelper.formatAmount(totals.getBalance() + totals.getTotalSaveAmount()))
                .replace("{1}", EventHelper.formatAmount(totals.getBalance()));
        // Shown three times in a row, so the long text stays on screen long enough to be read.
        for (int i = 0; i < 3; i++) {
            Toast.makeText(context, dataText, Toast.LENGTH_LONG).show();
        }
    }
}

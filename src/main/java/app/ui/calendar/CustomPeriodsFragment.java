/*
 * Shows the user's custom date periods in a list, fetched from the budget service on a background
 * thread, and lets the user add, edit or delete a period or open summaries and charts for one.
 * onCreateView inflates the layout and runs initView, which wires the listeners, creates the
 * service and requests a load; loadData runs loadPeriods, whose worker thread fills periods and
 * posts onLoadFinished back to the main thread to redraw the list. A tap stores selectedPeriod and
 * opens the chart menu, and a long press stores longPressedPeriod and opens the edit/delete menu.
 * Dialog results come back through onActivityResult, keyed by request code and then by the
 * MENU_ITEM_ID extra. Before each chart or summary opens, a key built from a class name and the
 * period's dates is saved through SettingsStore.
 */
package app.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.an.easybudget.sl.dto.VCustomPeriod;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.ui.activities.LineChartByAccountBalanceActivity;
import com.an.easybudget.ui.activities.LineChartByBalanceActivity;
import com.an.easybudget.ui.activities.LineChartByItemTypeActivity;
import com.an.easybudget.ui.activities.MainActivity2;
import com.nerenaapps.easybudget.R;

import app.ui.adapter.CustomPeriodAdapter;
import app.ui.dialog.CustomPeriodDialog;
import app.ui.dialog.MenuDialogFragment;
import app.ui.dialog.OptionMenuDialogFragment;
import app.ui.grouping.PeriodGrouping;
import app.ui.model.CountedLabel;
import app.ui.model.NoteLabel;
import app.settings.AppState;
import app.settings.AppUtils;
import app.settings.SettingsStore;
import app.events.BudgetServiceFactory;
import app.holder.NameHolder;
import app.error.ErrorLogger;
import app.calendar.view2.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts the list of periods and acts as its click, item-click and long-click listener, so the
 * callbacks below are reached only through the listeners set in bindViews.
 */
public class CustomPeriodsFragment extends BaseEventFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * The load thread writes this and updatePeriodList reads it on the main thread after
     * joinLoadThreads, so the join makes the write visible. updatePeriodList casts it to
     * ArrayList, so the list the service returns must be an ArrayList.
     */
    private List<VCustomPeriod> periods;
    /**
     * Set by onItemLongClick and read when the period menu returns, so delete and edit act on the
     * row that opened that menu.
     */
    private VCustomPeriod longPressedPeriod;

    /**
     * Set by onItemClick; every key builder, chart opener and fragment factory reads its dates, so
     * they must run only after a row was tapped.
     */
    private VCustomPeriod selectedPeriod;
    private final int mode = 1;
    /**
     * Null until the first loadPeriods call, after which each call replaces it; joinLoadThreads
     * returns early while it is null.
     */
    private ArrayList<Thread> loadThreads;

    /**
     * Looks the view up through rootView on every call rather than caching it, so it depends on
     * onCreateView having set rootView.
     */
    private ListView getPeriodListView() {
        return (ListView) rootView.findViewById(R.id.lstCustomPeriods);
    }

    private LinearLayout getEmptyView() {
        return (LinearLayout) rootView.findViewById(R.id.llNoCustomPeriods);
    }

    /**
     * Runs the base initialisation before binding views, and uses the current time as the selected
     * date when AppState.selectedDate is null.
     */
    private void initView() {
        this.initialize();
        selectedDate = AppState.selectedDate;
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        // bindViews also starts a load, so each pass through initView, including reload(),
        // re-attaches the listeners, builds a new service and refreshes the list.
        bindViews();
    }

    private void setListListeners() {
        getPeriodListView().setOnItemClickListener(this);
        getPeriodListView().setOnItemLongClickListener(this);
    }

    /**
     * The service must exist before requestLoad(), because the load thread calls
     * service.getCustomPeriods().
     */
    private void bindViews() {

        getAddButton().setOnClickListener(this);
        setListListeners();

        service = BudgetServiceFactory.createService();
        // Goes through requestLoad so that an exception from scheduling reaches ErrorLogger
        // instead of escaping from view setup.
        requestLoad();


    }

    /**
     * Passes the selected period's bounds and the grouping's string form as extras, so the chart
     * covers exactly that period.
     */
    private void openAccountBalanceChart(PeriodGrouping grouping) {
        Intent intent = new Intent(activity, LineChartByAccountBalanceActivity.class);
        intent.putExtra("START_DATE", selectedPeriod.getStartDate());
        intent.putExtra("TO_DATE", selectedPeriod.getToDate());
        intent.putExtra("CHART_INTERVAL", grouping.toString());
        startActivity(intent);
    }

    private void openBalanceChart(PeriodGrouping grouping) {
        Intent intent = new Intent(activity, LineChartByBalanceActivity.class);
        intent.putExtra("START_DATE", selectedPeriod.getStartDate());
        intent.putExtra("TO_DATE", selectedPeriod.getToDate());
        intent.putExtra("CHART_INTERVAL", grouping.toString());
        startActivity(intent);
    }

    /**
     * Same extras as the balance charts plus ITEM_TYPE, the string form of the item type, which
     * picks expense, income or saving data.
     */
    private void openItemTypeChart(VItemType.Type itemType, PeriodGrouping grouping) {
        Intent intent = new Intent(activity, LineChartByItemTypeActivity.class);
        intent.putExtra("ITEM_TYPE", itemType.toString());
        intent.putExtra("START_DATE", selectedPeriod.getStartDate());
        intent.putExtra("TO_DATE", selectedPeriod.getToDate());
        intent.putExtra("CHART_INTERVAL", grouping.toString());
        startActivity(intent);
    }


    /**
     * Builds a new adapter over the given list on each call instead of updating the old one, so
     * the list always shows the latest load.
     */
    private void showPeriods(ArrayList<VCustomPeriod> periods) {
        ArrayAdapter<VCustomPeriod> adapter = new CustomPeriodAdapter(activity, periods);
        getPeriodListView().setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Funnels any exception from scheduleLoad to ErrorLogger so callers need no handling of their
     * own.
     */
    private void requestLoad() {
        try {
            scheduleLoad();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * Joins the class name and the two formatted dates with colons, for example
     * "EventsInPeriodFragment:<start>:<to>", where each date is formatted by DateUtils.formatDate.
     */
    private String buildKey(String className) {
        return className
                + ":" + DateUtils.formatDate(selectedPeriod.getStartDate())
                + ":" + DateUtils.formatDate(selectedPeriod.getToDate());
    }

    /**
     * Uses a double colon before the grouping, giving "<class>:<start>:<to>::<grouping>", so this
     * key differs from the plain key of the same period.
     */
    private String buildKeyWithInterval(String className, PeriodGrouping grouping) {
        return className
                + ":" + DateUtils.formatDate(selectedPeriod.getStartDate())
                + ":" + DateUtils.formatDate(selectedPeriod.getToDate())
                + "::" + grouping.toString();
    }

    /**
     * Keeps a single colon between every part, giving "<class>:<start>:<to>:<type>:<grouping>".
     */
    private String buildKeyWithTypeAndInterval(String className, VItemType.Type type, PeriodGrouping grouping) {
        return className
                + ":" + DateUtils.formatDate(selectedPeriod.getStartDate())
                + ":" + DateUtils.formatDate(selectedPeriod.getToDate())
                + ":" + type.toString()
                + ":" + grouping.toString();
    }


    /**
     * Offers change (95) and remove (94) and targets this fragment with request code 96, so the
     * choice returns through onActivityResult to handlePeriodMenuResult.
     */
    private void showPeriodMenu() {

        MenuDialogFragment menu = new MenuDialogFragment();
        menu.setTitle(activity.getResources().getString(R.string.choose_action));
        ArrayList<CountedLabel> labels = new ArrayList<>();
        labels.add(new CountedLabel(95, AppUtils.getResourceString(R.string.change_custom_period)));
        labels.add(new CountedLabel(94, AppUtils.getResourceString(R.string.remove_custom_period)));

        Bundle args = new Bundle();
        args.putSerializable("MENU_ITEMS", labels);
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        menu.setArguments(args);
        menu.setTargetFragment(this, 96);
        menu.show(fm, "fragment_delete_custom_period_dialog");
    }

    /**
     * Lists ids 98, 99 and 101 to 110 and targets this fragment with request code 97, so the
     * picked id returns to handleChartMenuResult. Item-type entries also carry the type's string
     * form. It uses the same dialog tag as showPeriodMenu.
     */
    private void showChartMenu() {

        OptionMenuDialogFragment menu = new OptionMenuDialogFragment();
        menu.setTitle(activity.getResources().getString(R.string.choose_view));
        ArrayList<NoteLabel> labels = new ArrayList<>();

        labels.add(new NoteLabel(98,
                AppUtils.getResourceString(R.string.summarize_events_in_period)));

        labels.add(new NoteLabel(99,
                AppUtils.getResourceString(R.string.summarize_categories_in_period)));

        labels.add(new NoteLabel(101,
                AppUtils.getResourceString(R.string.show_chart_for_expenses_by_day_in_period),
                VItemType.Type.Expense.toString()));

        labels.add(new NoteLabel(104,
                AppUtils.getResourceString(R.string.show_chart_for_expenses_by_month_in_period),
                VItemType.Type.Expense.toString()));

        labels.add(new NoteLabel(102,
                AppUtils.getResourceString(R.string.show_chart_for_incomes_by_day_in_period),
                VItemType.Type.Income.toString()));

        labels.add(new NoteLabel(105,
                AppUtils.getResourceString(R.string.show_chart_for_incomes_by_month_in_period),
                VItemType.Type.Income.toString()));

        labels.add(new NoteLabel(103,
                AppUtils.getResourceString(R.string.show_chart_for_savings_by_day_in_period),
                VItemType.Type.Saving.toString()));

        labels.add(new NoteLabel(106,
                AppUtils.getResourceString(R.string.show_chart_for_savings_by_month_in_period),
                VItemType.Type.Saving.toString()));

        labels.add(new NoteLabel(107,
                AppUtils.getResourceString(R.string.show_chart_for_balance_by_day_in_period)));
        labels.add(new NoteLabel(108,
                AppUtils.getResourceString(R.string.show_chart_for_balance_by_month_in_period)));

        labels.add(new NoteLabel(109,
                AppUtils.getResourceString(R.string.show_chart_for_account_balance_by_day_in_period)));
        labels.add(new NoteLabel(110,
                AppUtils.getResourceString(R.string.show_chart_for_account_balance_by_month_in_period)));


        Bundle args = new Bundle();
        args.putSerializable("MENU_ITEMS", labels);

        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        menu.setArguments(args);
        menu.setTargetFragment(this, 97);
        menu.show(fm, "fragment_delete_custom_period_dialog");
    }

    /**
     * Handles results for request code 52: ids 50 and 51 only show a toast, and any other id,
     * including -1 when the extra is missing, does nothing.
     */
    private void handleChangeResult(Intent data) {
        int menuItemId = data.getIntExtra("MENU_ITEM_ID", -1);

        switch (menuItemId) {
            case 50: {
                Toast.makeText(activity, "implement Constants.CHANGE_SERIES", Toast.LENGTH_LONG).show();
                break;
            }
            case 51: {
                Toast.makeText(activity, "implement Constants.CHANGE_EVENT", Toast.LENGTH_LONG).show();
                break;
            }
        }

    }

    /**
     * -1 when MENU_ITEM_ID is absent matches no case, so the menu closes without action; both
     * cases act on longPressedPeriod.
     */
    private void handlePeriodMenuResult(Intent data) {
        int menuItemId = data.getIntExtra("MENU_ITEM_ID", -1);

        switch (menuItemId) {
            case 94: {
                deletePeriod(longPressedPeriod);

                break;
            }
            case 95: {
                showEditPeriodDialog(longPressedPeriod);
                break;
            }
        }
    }

    /**
     * The intent's contents are not read; any OK result from the add or edit dialog just reloads
     * the list.
     */
    private void handlePeriodDialogResult(Intent data) {
        scheduleLoad();
    }

    /**
     * Each case saves a key built from the target's class name and the period, then opens the
     * target. Cases 103 and 106 to 110 save the plain key first and the longer key second, so the
     * longer key is the one written last.
     */
    private void handleChartMenuResult(Intent data) {
        int menuItemId = data.getIntExtra("MENU_ITEM_ID", -1);

        switch (menuItemId) {
            // 98 opens the events summary in place through showFragment, using a fragment built
            // from selectedPeriod's dates.
            case 98: {
                String key = buildKey(EventsInPeriodFragment.class.getSimpleName());
                SettingsStore.setLatestCustomPeriodData(key);
                showFragment(createEventsFragment());
                break;
            }
            case 99: {
                String key = buildKey(CategoriesInPeriodFragment.class.getSimpleName());
                SettingsStore.setLatestCustomPeriodData(key);
                showFragment(createCategoriesFragment());
                break;
            }
            // Ids map onto type and grouping: 101 to 103 are expense, income and saving by day,
            // and 104 to 106 are the same types by month.
            case 101: {
                String key = buildKeyWithTypeAndInterval(LineChartByItemTypeActivity.class.getSimpleName(),
                        VItemType.Type.Expense, PeriodGrouping.ByDay);
                SettingsStore.setLatestCustomPeriodData(key);
                openItemTypeChart(VItemType.Type.Expense, PeriodGrouping.ByDay);
                break;
            }
            case 102: {
                String key = buildKeyWithTypeAndInterval(LineChartByItemTypeActivity.class.getSimpleName(),
                        VItemType.Type.Income, PeriodGrouping.ByDay);
                SettingsStore.setLatestCustomPeriodData(key);
                openItemTypeChart(VItemType.Type.Income, PeriodGrouping.ByDay);
                break;
            }
            case 103: {
                String key = buildKey(LineChartByItemTypeActivity.class.getSimpleName());
                SettingsStore.setLatestCustomPeriodData(key);
                key = buildKeyWithTypeAndInterval(LineChartByItemTypeActivity.class.getSimpleName(),
                        VItemType.Type.Saving, PeriodGrouping.ByDay);
                SettingsStore.setLatestCustomPeriodData(key);
                openItemTypeChart(VItemType.Type.Saving, PeriodGrouping.ByDay);
                break;
            }
            case 104: {
                String key = buildKeyWithTypeAndInterval(LineChartByItemTypeActivity.class.getSimpleName(),
                        VItemType.Type.Expense, PeriodGrouping.ByMonth);
                SettingsStore.setLatestCustomPeriodData(key);
                openItemTypeChart(VItemType.Type.Expense, PeriodGrouping.ByMonth);
                break;
            }
            case 105: {
                String key = buildKeyWithTypeAndInterval(LineChartByItemTypeActivity.class.getSimpleName(),
                        VItemType.Type.Income, PeriodGrouping.ByMonth);
                SettingsStore.setLatestCustomPeriodData(key);
                openItemTypeChart(VItemType.Type.Income, PeriodGrouping.ByMonth);
                break;
            }
            case 106: {
                String key = buildKey(LineChartByItemTypeActivity.class.getSimpleName());
                SettingsStore.setLatestCustomPeriodData(key);
                key = buildKeyWithTypeAndInterval(LineChartByItemTypeActivity.class.getSimpleName(),
                        VItemType.Type.Saving, PeriodGrouping.ByMonth);
                SettingsStore.setLatestCustomPeriodData(key);
                openItemTypeChart(VItemType.Type.Saving, PeriodGrouping.ByMonth);
                break;
            }
            // 107 and 108 open the balance chart by day or by month; 109 and 110 do the same for
            // the account balance chart.
            case 107: {
                String key = buildKey(LineChartByBalanceActivity.class.getSimpleName());
                SettingsStore.setLatestCustomPeriodData(key);
                key = buildKeyWithInterval(LineChartByBalanceActivity.class.getSimpleName(),
                        PeriodGrouping.ByDay);
                SettingsStore.setLatestCustomPeriodData(key);
                openBalanceChart(PeriodGrouping.ByDay);
                break;
            }

            case 108: {
                String key = buildKey(LineChartByBalanceActivity.class.getSimpleName());
                SettingsStore.setLatestCustomPeriodData(key);
                key = buildKeyWithInterval(LineChartByBalanceActivity.class.getSimpleName(),
                        PeriodGrouping.ByMonth);
                SettingsStore.setLatestCustomPeriodData(key);

                openBalanceChart(PeriodGrouping.ByMonth);
                break;
            }

            case 109: {
                String key = buildKey(LineChartByAccountBalanceActivity.class.getSimpleName());
                SettingsStore.setLatestCustomPeriodData(key);
                key = buildKeyWithInterval(LineChartByAccountBalanceActivity.class.getSimpleName(),
                        PeriodGrouping.ByDay);
                SettingsStore.setLatestCustomPeriodData(key);

                openAccountBalanceChart(PeriodGrouping.ByDay);
                break;
            }
            case 110: {
                String key = buildKey(LineChartByAccountBalanceActivity.class.getSimpleName());
                SettingsStore.setLatestCustomPeriodData(key);
                key = buildKeyWithInterval(LineChartByAccountBalanceActivity.class.getSimpleName(),
                        PeriodGrouping.ByMonth);
                SettingsStore.setLatestCustomPeriodData(key);

                openAccountBalanceChart(PeriodGrouping.ByMonth);
                break;
            }
        }
    }

    /**
     * Runs on the main thread from updatePeriodList. The thread posts onLoadFinished only after
     * assigning periods, so the join waits little. An interrupt is logged and the loop goes on to
     * the next thread.
     */
    private void joinLoadThreads() {
        if (loadThreads == null) {
            return;
        }
        for (int i = 0; i < loadThreads.size(); i++) {
            try {
                loadThreads.get(i).join();

            } catch (InterruptedException e) {
                Log.e("Test", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Passes no CUSTOM_PERIOD argument and uses request code 93, the same as edit, so both dialogs
     * end in handlePeriodDialogResult.
     */
    private void showAddPeriodDialog() {
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        CustomPeriodDialog dialog = new CustomPeriodDialog();
        dialog.setTitle(activity.getResources().getString(R.string.add_period));
        dialog.setTargetFragment(this, 93);
        dialog.show(fm, "fragment_custom_period_dialog");
    }

    /**
     * Hands the period to the dialog under CUSTOM_PERIOD; a confirmed change comes back with
     * request code 93 and reloads the list.
     */
    private void showEditPeriodDialog(VCustomPeriod customPeriod) {

        Bundle args = new Bundle();
        args.putSerializable("CUSTOM_PERIOD", customPeriod);
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        CustomPeriodDialog dialog = new CustomPeriodDialog();
        dialog.setTitle(activity.getResources().getString(R.string.change_custom_period));
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 93);
        dialog.show(fm, "fragment_add_event_template_dialog");
    }

    /**
     * Runs the service call off the main thread, then posts onLoadFinished to a handler on the
     * main looper so that the list views change only on the UI thread.
     */
    private Thread createLoadThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    periods = service.getCustomPeriods();
                } catch (Exception e) {
                    ErrorLogger.logAndThrow(e);
                }
                // Hand the loaded periods back to the UI thread
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished();
                    }
                });
            }
        });
    }

    /**
     * Deletes by the period's pk_key wrapped in a NameHolder. The reload sits in the same try
     * block, so it is skipped when the delete throws.
     */
    private void deletePeriod(VCustomPeriod period) {
        try {
            service.deleteCustomPeriodByKey(new NameHolder(period.getPk_key()));
            scheduleLoad();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    private ImageButton getAddButton() {
        return (ImageButton) rootView.findViewById(R.id.imgBtnAddCustomPeriod);
    }

    /**
     * Shows the loading state first; updatePeriodList hides it once the data arrives. Each call
     * replaces loadThreads, so joinLoadThreads waits only on the threads of the latest call, here
     * one.
     */
    public void loadPeriods() {
        try {
            showLoading();

            loadThreads = new ArrayList<>();
            loadThreads.add(createLoadThread());
            for (Thread thread : loadThreads) {
                thread.start();
            }
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * The request codes match those given to setTargetFragment by the dialogs above. Results other
     * than RESULT_OK are dropped, and unknown codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 93:
                if (resultCode == Activity.RESULT_OK) {
                    handlePeriodDialogResult(data);
                }
                break;
            case 96:
                if (resultCode == Activity.RESULT_OK) {
                    handlePeriodMenuResult(data);
                }
                break;
            case 97:
                if (resultCode == Activity.RESULT_OK) {
                    handleChartMenuResult(data);
                }
                break;
            case 52:
                if (resultCode == Activity.RESULT_OK) {
                    handleChangeResult(data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Reacts only to the back key; any other key code is ignored.
     */
    public void onBackKey(int keycode, KeyEvent event) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                break;
            default:
                break;
        }
    }

    /**
     * Called on the main thread by the runnable that the load thread posts.
     */
    public void onLoadFinished() {
        updatePeriodList();
    }

    /**
     * Only shows a toast, and returning true marks the item as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Toast.makeText(activity, "implement onContextItemSelected(", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * rootView must be assigned before initView(), since every view lookup in this class goes
     * through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_custom_periods, container, false);


        initView();
        return rootView;
    }

    /**
     * Waits on the load threads, then shows the list or the empty view. When the list is empty it
     * also clears the saved latest period data, and it ends by hiding the loading state that
     * loadPeriods showed.
     */
    public void updatePeriodList() {

        joinLoadThreads();

        if (periods.size() > 0) {
            getPeriodListView().setVisibility(View.VISIBLE);
            getEmptyView().setVisibility(View.GONE);
            showPeriods((ArrayList<VCustomPeriod>) periods);
        } else {
            getEmptyView().setVisibility(View.VISIBLE);
            getPeriodListView().setVisibility(View.GONE);
        }

        if (periods.size() == 0) {
            SettingsStore.setLatestCustomPeriodData("");
        }
        hideLoading();
    }

    /**
     * Re-runs the full setup, so listeners, service and data are all rebuilt.
     */
    @Override
    public void reload() {
        initView();
    }

    /**
     * Casts the host activity to MainActivity2, so this fragment must be shown inside that
     * activity.
     */
    @Override
    public void setupActionBar() {

        ((MainActivity2) activity).setSubMenuVisibility(View.GONE);
    }

    @Override
    public void loadData() {
        loadPeriods();
    }

    /**
     * Matches the clicked view by identity against the add button found through rootView; any
     * other view is ignored.
     */
    @Override
    public void onClick(View v) {
        View addButton = rootView.findViewById(R.id.imgBtnAddCustomPeriod);
        if (v == addButton) {
            showAddPeriodDialog();
        }
    }

    /**
     * Takes the item from the adapter at the clicked position and stores it before the chart menu
     * opens, since every chart choice reads selectedPeriod.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView periodList = (ListView) parent.findViewById(R.id.lstCustomPeriods);
        selectedPeriod = (VCustomPeriod) periodList.getAdapter().getItem(position);

        showChartMenu();
    }

    /**
     * Shows the action menu for the long-pressed period.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        longPressedPeriod = (VCustomPeriod) getPeriodListView().getItemAtPosition(position);
        showPeriodMenu();
        // Returning true consumes the long press, so the same touch does not also trigger
        // onItemClick and the chart menu.
        return true;
    }


    /**
     * Hands the period's start and end dates to the new fragment as serializable arguments under
     * START_DATE and TO_DATE.
     */
    public Fragment createCategoriesFragment() {

        Bundle args = new Bundle();

        args.putSerializable("START_DATE", selectedPeriod.getStartDate());
        args.putSerializable("TO_DATE", selectedPeriod.getToDate());
        Fragment viewItem = new CategoriesInPeriodFragment();
        viewItem.setArguments(args);
        return viewItem;
    }

    /**
     * Builds the events summary the same way, with the period's dates under START_DATE and
     * TO_DATE.
     */
    public Fragment createEventsFragment() {
        Bundle args = new Bundle();
        args.putSerializable("START_DATE", selectedPeriod.getStartDate());
        args.putSerializable("TO_DATE", selectedPeriod.getToDate());
        Fragment viewItem = new EventsInPeriodFragment();
        viewItem.setArguments(args);
        return viewItem;
    }

}

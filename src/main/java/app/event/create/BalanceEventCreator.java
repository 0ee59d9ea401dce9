/*
 * Reconciles stored totals with the totals the user entered by writing correction events. execute
 * compares the stored and entered balance, then the stored and entered savings, and for each pair
 * that differs merges one single event of the difference through BudgetService, so at most two
 * events are written per call. Each event carries the current date adjusted through DateUtils, no
 * recurrent parent, reminder -1 and an uncategorized category of the matching type. Failures are
 * logged and returned as a SlotCounter holding the error code or message with 2; success returns
 * SlotCounter(0).
 */
package app.event.create;

import app.error.CodedException;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.holder.SingleEventPair;
import app.settings.AppUtils;
import app.model.slot.SlotCounter;
import app.model.source.TotalsSource;
import app.calendar.view2.DateUtils;

import com.an.easybudget.sl.dto.VItemCategory;
import com.an.easybudget.sl.dto.VItemType;
import com.an.easybudget.sl.dto.VSingleEvent;
import com.nerenaapps.easybudget.R;

import java.util.Date;

public class BalanceEventCreator {

    /**
     * Read in createBalanceEvents and again inside each add method, so its values must not change
     * between the test and the event creation.
     */
    private final TotalsSource summary;
    private final BudgetService repository;

    public BalanceEventCreator(TotalsSource summary, BudgetService repository) {

        this.summary = summary;
        this.repository = repository;
    }

    private void addExpenseBalance() throws Exception {

        // Start date is the current date passed through setTimeOfDay(…, 0, 0), and the end is one
        // minute later; the same pair is also stored as epoch milliseconds through getTime.
        Date date = DateUtils.setTimeOfDay(new Date(), 0, 0);
        Date endDate = DateUtils.addMinutes(date, 1);

        VSingleEvent event = new VSingleEvent();

        event.setPk_key(null);
        event.setFk_recurrentEvent(null);
        event.setHeader(AppUtils.getResourceString(R.string.expense));
        event.setDescription(null);
        event.setStartDate(date);
        event.setToDate(endDate);
        event.setStartTime(date.getTime());
        event.setToTime(endDate.getTime());
        event.setAssociator("/DRAWABLE_EXPENSE");
        event.setReminderInMinutes(-1);
        event.setTemplate(false);

        // Positive here. Example: stored balance 500 and entered balance 300 give an expense event of 200.
        event.setAmount(summary.getStoredBalance() - summary.getEnteredBalance());
        event.setItemCategory(new VItemCategory("ItemCategoryUnCategorizedExpense",
                VItemType.Type.Expense,
                AppUtils.getResourceString(R.string.uncategorized),
                "/DRAWABLE_EXPENSE"));

        // The second element of the pair is null; EventSaver fills that slot with the existing
        // event only when it updates one.
        SingleEventPair pair = new SingleEventPair(event, null);
        repository.mergeSingleEvent(pair);
    }

    private void addIncomeBalance() throws Exception {

        Date date = DateUtils.setTimeOfDay(new Date(), 0, 0);
        Date endDate = DateUtils.addMinutes(date, 1);

        VSingleEvent event = new VSingleEvent();

        event.setPk_key(null);
        event.setFk_recurrentEvent(null);
        event.setHeader(AppUtils.getResourceString(R.string.income));
        event.setDescription(null);
        event.setStartDate(date);
        event.setToDate(endDate);
        event.setStartTime(date.getTime());
        event.setToTime(endDate.getTime());
        event.setAssociator("/DRAWABLE_INCOME");
        event.setReminderInMinutes(-1);
        event.setTemplate(false);

        // Also positive. Example: stored balance 300 and entered balance 500 give an income event of 200.
        event.setAmount(summary.getEnteredBalance() - summary.getStoredBalance());
        event.setItemCategory(new VItemCategory("ItemCategoryUnCategorizedIncome",
                VItemType.Type.Income,
                AppUtils.getResourceString(R.string.uncategorized),
                "/DRAWABLE_INCOME"));

        SingleEventPair pair = new SingleEventPair(event, null);
        repository.mergeSingleEvent(pair);
    }

    private void addSavingBalance() throws Exception {

        Date date = DateUtils.setTimeOfDay(new Date(), 0, 0);
        Date endDate = DateUtils.addMinutes(date, 1);

        VSingleEvent event = new VSingleEvent();

        event.setPk_key(null);
        event.setFk_recurrentEvent(null);
        event.setHeader(AppUtils.getResourceString(R.string.saving));
        event.setDescription(null);
        event.setStartDate(date);
        event.setToDate(endDate);
        event.setStartTime(date.getTime());
        event.setToTime(endDate.getTime());
        event.setAssociator("/DRAWABLE_SAVE");
        event.setReminderInMinutes(-1);
        event.setTemplate(false);

        // This amount is negative. Example: stored savings 400 and entered savings 100 give -300.
        event.setAmount(((summary.getStoredSavings() - summary.getEnteredSavings()) * -1));
        event.setItemCategory(new VItemCategory("ItemCategoryUnCategorizedSave",
                VItemType.Type.Saving,
                AppUtils.getResourceString(R.string.uncategorized),
                "/DRAWABLE_SAVE"));

        SingleEventPair pair = new SingleEventPair(event, null);
        repository.mergeSingleEvent(pair);
    }

    private void addSavingWithdrawal() throws Exception {

        Date date = DateUtils.setTimeOfDay(new Date(), 0, 0);
        Date endDate = DateUtils.addMinutes(date, 1);

        VSingleEvent event = new VSingleEvent();

        event.setPk_key(null);
        event.setFk_recurrentEvent(null);
        event.setHeader(AppUtils.getResourceString(R.string.saving));
        event.setDescription(null);
        event.setStartDate(date);
        event.setToDate(endDate);
        event.setStartTime(date.getTime());
        event.setToTime(endDate.getTime());
        event.setAssociator("/DRAWABLE_SAVE");
        event.setReminderInMinutes(-1);
        event.setTemplate(false);

        // Positive. Example: stored savings 100 and entered savings 400 give a withdrawal of 300.
        event.setAmount(summary.getEnteredSavings() - summary.getStoredSavings());
        event.setItemCategory(new VItemCategory("ItemCategoryUnCategorizedSave",
                VItemType.Type.Saving,
                AppUtils.getResourceString(R.string.uncategorized),
                "/DRAWABLE_SAVE"));

        SingleEventPair pair = new SingleEventPair(event, null);
        repository.mergeSingleEvent(pair);
    }

    /**
     * CodedException is caught first so that its code, not getMessage(), goes into the result;
     * both paths return a SlotCounter with 2 instead of throwing.
     */
    private SlotCounter createBalanceEventsSafely() {

        try {

            return createBalanceEvents();

        } catch (CodedException ce) {

            ErrorLogger.log(ce);
            return new SlotCounter(ce.getCode(), 2);

        } catch (Exception e) {

            ErrorLogger.log(e);
            return new SlotCounter(e.getMessage(), 2);
        }
    }

    private SlotCounter createBalanceEvents() throws Exception {

        // Equal balances write nothing; stored 500 with entered 300 writes an expense, and stored
        // 300 with entered 500 writes an income.
        if (summary.getStoredBalance() - summary.getEnteredBalance() > 0) {

            addExpenseBalance();

        } else if (summary.getStoredBalance() - summary.getEnteredBalance() < 0) {

            addIncomeBalance();
        }

        // Checked independently of the balance, so one call writes zero, one or two events.
        // Nothing is undone: if the savings step throws, a balance event already merged stays.
        if (summary.getStoredSavings() - summary.getEnteredSavings() > 0) {

            addSavingBalance();

        } else if (summary.getStoredSavings() - summary.getEnteredSavings() < 0) {

            addSavingWithdrawal();
        }

        return new SlotCounter(0);
    }

    /**
     * Public entry point; it returns a result object rather than throwing.
     */
    public SlotCounter execute() {

        return createBalanceEventsSafely();
    }
}

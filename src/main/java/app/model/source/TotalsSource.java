package app.model.source;

/**
 * Read-only money figures. No relation between income, expense, balance and total is enforced
 * here.
 */
public interface TotalsSource {
    double getIncome();
    double getExpense();
    double getBalance();
    double getTotal();
}

/*
 * Holds four totals for a period: income, expense, saving and balance. Every field is final and
 * set once in the constructor, so an instance never changes after it is built. The balance is
 * stored as passed in, not worked out from the other three.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VTotalEventValuesAndBalance implements Serializable {
    private final double totalIncomeAmount;
    private final double totalExpenseAmount;
    private final double totalSaveAmount;
    private final double balance;

    /**
     * Takes the arguments in the order income, expense, saving, balance. Swapping two of them
     * still compiles because all four are double.
     */
    public VTotalEventValuesAndBalance(final double totalIncomeAmount,
                                      final double totalExpenseAmount,
                                      final double totalSaveAmount,
                                      final double balance) {

        this.totalIncomeAmount = totalIncomeAmount;
        this.totalExpenseAmount = totalExpenseAmount;
        this.totalSaveAmount = totalSaveAmount;
        this.balance = balance;
    }

    public double getBalance() {
        return balance;
    }

    public double getTotalExpenseAmount() {
        return totalExpenseAmount;
    }

    public double getTotalIncomeAmount() {
        return totalIncomeAmount;
    }

    public double getTotalSaveAmount() {
        return totalSaveAmount;
    }
}

/*
 * Exposes stored and entered balance and savings figures.
 */
package app.model.source;

public interface TotalsSource {
    double getStoredBalance();
    double getStoredSavings();
    double getEnteredSavings();
    double getEnteredBalance();
}

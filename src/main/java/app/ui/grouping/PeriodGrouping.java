/*
 * Enum of the two period groupings, by day or by month.
 */
package app.ui.grouping;

public enum PeriodGrouping {
    ByDay, ByMonth
}

/*
 * Holds the same ten constants as ActualEventType, in the same order, so their ordinals match.
 */
package com.an.easybudget.common.enums;

public enum  ActualVEventType {
    SingleEvent,
    RecurrentDailyEvent,
    RecurrentWeeklyEvent,
    RecurrentMonthlyEvent,
    RecurrentYearlyEvent,
    ChangedRecurrentDailyEvent,
    ChangedRecurrentWeeklyEvent,
    ChangedRecurrentMonthlyEvent,
    ChangedRecurrentYearlyEvent,

    AllBaseEvents

}

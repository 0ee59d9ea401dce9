/*
 * Ten constants: a single event, four recurrence periods, a changed form of each period, and
 * AllBaseEvents.
 */
package com.an.easybudget.common.enums;

public enum  ActualEventType {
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

/*
 * Names an event's kind: single, one of four recurrence periods, or NotSupported.
 */
package com.an.easybudget.common.enums;

public enum EventType {
    SingleEvent,
    RecurrentDailyEvent,
    RecurrentWeeklyEvent,
    RecurrentMonthlyEvent,
    RecurrentYearlyEvent,
    NotSupported
}

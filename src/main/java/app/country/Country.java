/*
 * Declares the per-country calendar queries (days of a year, rest-day, special-day and holiday
 * checks, holiday names) and the languages offered.
 */
package app.country;

import android.content.Context;

import app.country.model.DayInfo;

import java.util.Date;
import java.util.List;

public interface Country {

    void initialize(Context context);

    List<DayInfo> getDays(int year, boolean ordered);

    boolean isRestDay(Date date, boolean currentLanguage);

    boolean isSpecialDay(Date date);

    boolean isHoliday(Date date);

    String getHolidayName(int day, int month);

    List<String> getLanguages();
}

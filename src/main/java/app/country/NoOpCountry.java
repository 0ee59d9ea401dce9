/*
 * Implements Country with no calendar data: no days, no rest days, special days or holidays, and
 * an empty holiday name. English is the only language, and initialize does nothing.
 */
package app.country;

import android.content.Context;

import app.country.model.DayInfo;
import app.settings.Locales;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NoOpCountry implements Country {
    @Override
    public void initialize(Context context) {
        //NoOp
    }

    @Override
    public List<DayInfo> getDays(int year, boolean ordered) {
        return new ArrayList<>();
    }

    @Override
    public boolean isRestDay(Date date, boolean currentLanguage) {
        return false;
    }

    @Override
    public boolean isSpecialDay(Date date) {
        return false;
    }

    @Override
    public boolean isHoliday(Date date) {
        return false;
    }

    @Override
    public String getHolidayName(int day, int month) {
        return "";
    }

    @Override
    public List<String> getLanguages() {
        // Returns a new mutable list on each call, so a caller can change it without affecting
        // later results.
        return new ArrayList<>(Arrays.asList(Locales.ENGLISH.getLanguage()));
    }
}

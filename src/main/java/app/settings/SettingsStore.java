/*
 * Persists app settings and one-time dialog flags in a single private SharedPreferences file named
 * by SETTINGS_DATA. Most accessors are static and reach the file through App.getAppContext(), a
 * few take a Context, and getCount, the only instance method, uses the Context given to the
 * constructor. Every setter writes with commit(), which saves synchronously on the calling thread
 * before returning. Each getter supplies a default when its key was never written, so those
 * defaults are what a fresh install reads.
 */
package app.settings;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import app.calendar.view2.DateUtils;

import com.an.easybudget.app.App;

import java.util.Date;
import java.util.Locale;

public class SettingsStore implements ResumeCounter {

  /**
   * Used only by getCount; the static methods ignore it.
   */
  private final Context context;

  public SettingsStore(Context context) {
    this.context = context;
  }

  /**
   * Name of the one preferences file that every accessor opens. All keys below share it, so each
   * key string must be unique.
   */
  private final static String SETTINGS_DATA = "SettingsData";

  /**
   * Stored key strings. Renaming one makes existing installs read the default again, because the
   * old value stays under the old key.
   */
  private final static String HAS_MADE_AD_CONSENT = "HAS_MADE_AD_CONSENT";

  private final static String IS_APP_INITIALIZED = "IS_APP_INITIALIZED";
  private final static String FIRST_DAY_IN_WEEK = "FIRST_DAY_IN_WEEK";
  private final static String HOUR_CLOCK = "HOUR_CLOCK";
  private final static String IS_DETAILED_CALENDAR_MONTH_VIEW_UNLOCKED =
      "IS_DETAILED_CALENDAR_MONTH_VIEW_UNLOCKED";
  private final static String PREFERRED_VIEW = "PREFERRED_VIEW";
  private final static String OVERVIEW_VIEW_ITEM_HEADER_HEIGHT = "OVERVIEW_VIEW_ITEM_HEADER_HEIGHT";
  private final static String DETAILED_CALENDAR_ADAPTER_ITEM_DATA_WIDTH = "DETAILED_CALENDAR_ADAPTER_ITEM_DATA_WIDTH";
  private final static String LANGUAGE_ISO = "LANGUAGE_ISO";
  private final static String LATEST_CUSTOM_PERIOD_DATA = "LATEST_CUSTOM_PERIOD_DATA";
  private final static String ON_RESUME_CALLED_COUNTER = "ON_RESUME_CALLED_COUNTER";
  private final static String CALENDAR_COUNTRY = "CALENDAR_COUNTRY";

  private final static String REMINDER_IN_MINUTES = "REMINDER_IN_MINUTES";
  private final static String TRIAL_PERIOD_END_DATE = "TRIAL_PERIOD_END_DATE";

  private final static String SHOW_INFO_THAT_CREATOR_CAN_NOT_BE_HELD_RESPONSIBLE_WHEN_USING_APP = "SHOW_INFO_THAT_CREATOR_CAN_NOT_BE_HELD_RESPONSIBLE_WHEN_USING_APP";

  private final static String SHOULD_SHOW_NEW_FUNCTIONS_FOR_ALL_8 =
      "SHOULD_SHOW_NEW_FUNCTIONS_FOR_ALL_8";

  private final static String SHOULD_SHOW_TEST_TRIAL_PERIOD_HAS_ENDED_DIALOG = "SHOULD_SHOW_TEST_TRIAL_PERIOD_HAS_ENDED_DIALOG";

  private final static String SHOULD_SHOW_GOTO_THE_MENU_AND_EXPLORE_DIALOG = "SHOULD_SHOW_GOTO_THE_MENU_AND_EXPLORE_DIALOG";
  private final static String SHOULD_SHOW_WHY_BUY_PREMIUM_VERSION = "SHOULD_SHOW_WHY_BUY_PREMIUM_VERSION";

  private final static String SHOULD_SHOW_ALL_PREMIUM_FUNCTIONS_FREE_FOR_ALL_USERS_DIALOG = "SHOULD_SHOW_ALL_PREMIUM_FUNCTIONS_FREE_FOR_ALL_USERS_DIALOG";
  private final static String SHOULD_SHOW_HELP_INSTRUCTION_DIALOG = "SHOULD_SHOW_HELP_INSTRUCTION_DIALOG";
  private final static String SHOULD_SHOW_YOU_HAVE_THE_PREMIUM_VERSION = "SHOULD_SHOW_YOU_HAVE_THE_PREMIUM_VERSION";
  private final static String SHOULD_SHOW_PERSONALIZED_ADS = "SHOULD_SHOW_PERSONALIZED_ADS";

  /**
   * Read back by isHourClock; the value stays until this is called again.
   */
  public static void setHourClock(boolean is24Hour) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(HOUR_CLOCK, is24Hour);
    editor.commit();
  }

  /**
   * Default for HOUR_CLOCK when it was never set.
   */
  private static boolean isHourClockDefault() {
    return false;
  }

  public static boolean isHourClock() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(HOUR_CLOCK, isHourClockDefault());

  }

  /**
   * False until setHasMadeAdConsent stores a value.
   */
  public static boolean hasMadeAdConsent() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(HAS_MADE_AD_CONSENT, false);
  }

  /**
   * Stores the date as epoch milliseconds. A null date throws NullPointerException at getTime
   * before anything is written.
   */
  public static void setTrialPeriodEndDate(Date date) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putLong(TRIAL_PERIOD_END_DATE, date.getTime());
    editor.commit();
  }

  /**
   * Without a stored value, this returns today after DateUtils.setTimeOfDay(date, 0, 0); otherwise
   * it returns the stored milliseconds. The default is computed on every call, even when a value
   * exists.
   */
  public static Date getTrialPeriodEndDate() {
    Date date = new Date();
    long dateInMillis = App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getLong(TRIAL_PERIOD_END_DATE, DateUtils.setTimeOfDay(date, 0, 0).getTime());
    return new Date(dateInMillis);
  }

  public static void setHasMadeAdConsent(boolean value) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(HAS_MADE_AD_CONSENT, value);
    editor.commit();
  }

  /**
   * Reads through the supplied Context; false until setAppInitialized runs.
   */
  public static boolean isAppInitialized(Context context) {
    return context.getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(IS_APP_INITIALIZED, false);
  }

  public static boolean isDetailedCalendarMonthViewUnlocked(Context context) {
    return context.getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(IS_DETAILED_CALENDAR_MONTH_VIEW_UNLOCKED, false);
  }

  /**
   * Always writes true; nothing in this class writes false to this key.
   */
  public static void setAppInitialized(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .edit();
    editor.putBoolean(IS_APP_INITIALIZED, true);
    editor.commit();
  }

  /**
   * When the key was never set, the value comes from DateUtils.getDefaultWeekStart() on every
   * call.
   */
  public static int getFirstDayInWeek() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getInt(FIRST_DAY_IN_WEEK, DateUtils.getDefaultWeekStart());
  }

  public static void setFirstDayInWeek(int day) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putInt(FIRST_DAY_IN_WEEK, day);
    editor.commit();
  }

  public static void setDetailedCalendarMonthViewUnlocked(boolean value) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(IS_DETAILED_CALENDAR_MONTH_VIEW_UNLOCKED, value);
    editor.commit();
  }

  public static void setPreferredView(int view) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putInt(PREFERRED_VIEW, view);
    editor.commit();
  }

  /**
   * Returns 1600 when nothing has been stored.
   */
  public static int getPreferredView() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getInt(PREFERRED_VIEW, 1600);
  }

  public static void setOverviewHeaderHeight(int height) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putInt(OVERVIEW_VIEW_ITEM_HEADER_HEIGHT, height);
    editor.commit();
  }

  /**
   * Returns -1 when nothing has been stored; a stored value comes back unchanged.
   */
  public static int getOverviewHeaderHeight() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getInt(OVERVIEW_VIEW_ITEM_HEADER_HEIGHT, -1);
  }

  public static void setDetailedCalendarItemWidth(int width) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putInt(DETAILED_CALENDAR_ADAPTER_ITEM_DATA_WIDTH, width);
    editor.commit();
  }

  /**
   * Returns -1 when nothing has been stored, the same as getOverviewHeaderHeight.
   */
  public static int getDetailedCalendarItemWidth() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getInt(DETAILED_CALENDAR_ADAPTER_ITEM_DATA_WIDTH, -1);
  }

  public static void setLanguageIso(Context context, String iso) {
    SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_DATA,
        MODE_PRIVATE).edit();
    editor.putString(LANGUAGE_ISO, iso);
    editor.commit();
  }

  /**
   * Defaults to Locales.ENGLISH.getLanguage() when no code was stored.
   */
  public static String getLanguageIso(Context context) {
    return context.getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getString(LANGUAGE_ISO, Locales.ENGLISH.getLanguage());
  }

  /**
   * Maps the stored code to a Locale: "sv" gives SWEDISH and "en" gives ENGLISH. Any other code,
   * including "no", throws RuntimeException. Example: after setLanguageIso(ctx, "no"), this call
   * throws.
   */
  public static Locale getLocale(Context context) {
    String appLanguage = getLanguageIso(context);

    switch (appLanguage) {
      case "sv":
        return Locales.SWEDISH;
      case "en":
        return Locales.ENGLISH;
      default:
        throw new RuntimeException("Implement locale for" + appLanguage);
    }
  }

  /**
   * Returns a fixed null and reads no preference.
   */
  public static String getUnsetString() {
    return null;
  }

  public static String getUnsetValue() {
    return null;
  }

  /**
   * This method and isAlwaysFalse return constants and read no preference.
   */
  public static boolean isAlwaysTrue() {
    return true;
  }

  public static boolean isAlwaysFalse() {
    return false;
  }

  public static void setLatestCustomPeriodData(String latestCustomPeriodData) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putString(LATEST_CUSTOM_PERIOD_DATA, latestCustomPeriodData);
    editor.commit();
  }

  /**
   * Returns an empty string when nothing has been stored.
   */
  public static String getLatestCustomPeriodData() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getString(LATEST_CUSTOM_PERIOD_DATA, "");
  }

  /**
   * Static writer for the counter that the instance method getCount reads.
   */
  public static void setOnResumeCounter(int onResumeCounter) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putInt(ON_RESUME_CALLED_COUNTER, onResumeCounter);
    editor.commit();
  }

  /**
   * Reads the counter through the constructor's Context. With no stored value it returns 35, which
   * is above 10, so a GooglePlayBilling built with this store reports the trial expired until a
   * count of 10 or less is stored.
   */
  @Override
  public int getCount() {
    return context.getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getInt(ON_RESUME_CALLED_COUNTER, 35);
  }

  /**
   * Defaults to 69 when nothing has been stored. getCountryIso has no case for 69 and returns null
   * for it.
   */
  public static int getCalendarCountry(Context context) {
    return context.getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getInt(CALENDAR_COUNTRY, 69);
  }

  /**
   * Maps 70, 77, 78 and 76 to two-letter country codes; any other number, including the
   * getCalendarCountry default, returns null.
   */
  public static String getCountryIso(int calendarCountry) {
    switch (calendarCountry) {
      case 70:
        return "se";
      case 77:
        return "us";
      case 78:
        return "gb";
      case 76:
        return "in";
    }
    return null;
  }

  /**
   * Returns -1 when nothing has been stored.
   */
  public static int getReminderInMinutes() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getInt(REMINDER_IN_MINUTES, -1);
  }

  /**
   * Defaults to true, so the flag reads as shown until setShowCreatorNotResponsibleInfo(false) is
   * stored.
   */
  public static boolean isShowCreatorNotResponsibleInfo() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(SHOW_INFO_THAT_CREATOR_CAN_NOT_BE_HELD_RESPONSIBLE_WHEN_USING_APP, true);
  }

  public static void setShowCreatorNotResponsibleInfo(boolean setShow) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOW_INFO_THAT_CREATOR_CAN_NOT_BE_HELD_RESPONSIBLE_WHEN_USING_APP, setShow);
    editor.commit();
  }

  /**
   * This getter and each show-flag getter below default to true, so each flag reads true until its
   * setter stores false.
   */
  public static boolean isShowNewFunctionsDialog() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(SHOULD_SHOW_NEW_FUNCTIONS_FOR_ALL_8, true);
  }

  public static void setShowNewFunctionsDialog(boolean show) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOULD_SHOW_NEW_FUNCTIONS_FOR_ALL_8, show);
    editor.commit();
  }

  /**
   * Writes the trial-ended dialog flag with the same commit pattern as the other setters.
   */
  public static void setShowTrialEndedDialog(boolean show) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOULD_SHOW_TEST_TRIAL_PERIOD_HAS_ENDED_DIALOG, show);
    editor.commit();
  }

  public static boolean isShowGotoMenuDialog() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(SHOULD_SHOW_GOTO_THE_MENU_AND_EXPLORE_DIALOG, true);
  }

  public static void setShowGotoMenuDialog(boolean show) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOULD_SHOW_GOTO_THE_MENU_AND_EXPLORE_DIALOG, show);
    editor.commit();
  }

  public static boolean isShowWhyBuyPremiumDialog() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(SHOULD_SHOW_WHY_BUY_PREMIUM_VERSION, true);
  }

  public static void setShowWhyBuyPremiumDialog(boolean show) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOULD_SHOW_WHY_BUY_PREMIUM_VERSION, show);
    editor.commit();
  }

  public static boolean isShowAllPremiumFreeDialog() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(SHOULD_SHOW_ALL_PREMIUM_FUNCTIONS_FREE_FOR_ALL_USERS_DIALOG, true);
  }

  public static void setShowAllPremiumFreeDialog(boolean show) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOULD_SHOW_ALL_PREMIUM_FUNCTIONS_FREE_FOR_ALL_USERS_DIALOG, show);
    editor.commit();
  }

  public static boolean isShowHelpInstructionDialog() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(SHOULD_SHOW_HELP_INSTRUCTION_DIALOG, true);
  }

  public static void setShowHelpInstructionDialog(boolean show) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOULD_SHOW_HELP_INSTRUCTION_DIALOG, show);
    editor.commit();
  }

  public static boolean isShowYouHavePremiumDialog() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(SHOULD_SHOW_YOU_HAVE_THE_PREMIUM_VERSION, true);
  }

  public static void setShowYouHavePremiumDialog(boolean show) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOULD_SHOW_YOU_HAVE_THE_PREMIUM_VERSION, show);
    editor.commit();
  }

  /**
   * Defaults to true until setShowPersonalizedAds(false) is stored.
   */
  public static boolean isShowPersonalizedAds() {
    return App.getAppContext().getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE)
        .getBoolean(SHOULD_SHOW_PERSONALIZED_ADS, true);
  }

  public static void setShowPersonalizedAds(boolean show) {
    SharedPreferences.Editor editor = App.getAppContext()
        .getSharedPreferences(SETTINGS_DATA, MODE_PRIVATE).edit();
    editor.putBoolean(SHOULD_SHOW_PERSONALIZED_ADS, show);
    editor.commit();
  }
}

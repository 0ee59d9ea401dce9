/*
 * Locale constants built from language codes; SettingsStore.getLocale returns SWEDISH or ENGLISH
 * from these.
 */
package app.settings;

import java.util.Locale;

public class Locales {

  public static final Locale SWEDISH = new Locale("sv");
  public static final Locale NORWEGIAN = new Locale("no");
  public static final Locale ENGLISH = Locale.ENGLISH;
}

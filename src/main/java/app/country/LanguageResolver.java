/*
 * Decides the app language. Once the app is initialized, the stored setting wins; before that, the
 * device language is matched against the default country's languages and the result is saved.
 */
package app.country;

import android.content.Context;

import app.settings.Locales;
import app.settings.SettingsStore;

import java.util.List;
import java.util.Locale;

public class LanguageResolver {

    public final static String primaryLanguage = Locales.SWEDISH.getLanguage();
    public final static String fallbackLanguage = Locales.ENGLISH.getLanguage();
    public final static String secondaryLanguage = Locales.NORWEGIAN.getLanguage();

    public LanguageResolver() {
    }

    private String resolveLanguage(Context context) {
        List<String> countryLanguages = CountryFactory.forCountryIso(SettingsStore.getUnsetValue()).getLanguages();
        String deviceIso2 = Locale.getDefault().getLanguage();

        String matchingCountryLanguage = null;
        // The comparison ignores case and the loop keeps going after a match, so if several
        // entries match, the last one wins.
        for (String language : countryLanguages) {
            if (language.toLowerCase().equals(deviceIso2.toLowerCase())) {
                matchingCountryLanguage = language;
            }
        }

        if (matchingCountryLanguage == null) {
            matchingCountryLanguage = Locales.ENGLISH.getLanguage();
        }

        // The resolved language is stored as a side effect. Once the app is initialized,
        // getLanguage reads it back from the store.
        SettingsStore.setLanguageIso(context, matchingCountryLanguage);
        return matchingCountryLanguage;
    }

    public String getLanguage(Context context) {
        // Before initialization, every call resolves the language again and rewrites the stored
        // value.
        if (SettingsStore.isAppInitialized(context)) {
            return SettingsStore.getLanguageIso(context);
        } else {
            return resolveLanguage(context);
        }
    }
}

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
        // The result of getUnsetValue is used as the ISO code. CountryFactory accepts only null,
        // so any other value makes this call throw.
        List<String> countryLanguages = CountryFactory.forCountryIso(SettingsStore.getUnsetValue()).getLanguages();
        String deviceIso2 = Locale.getDefault().getLanguage();

        String matchinCountryLanguage = null;
        // The comparison ignores case, and the last match wins. With no match, the language falls
        // back to English.
        for (String language : countryLanguages) {
            if (language.toLowerCase().equals(deviceIso2.toLowerCase())) {
                matchinCountryLanguage = language;
            }
        }

        if (matchinCountryLanguage == null) {
            matchinCountryLanguage = Locales.ENGLISH.getLanguage();
        }

        // The resolved language is stored as a side effect. Once the app is initialized,
        // getLanguage2 reads it back from the store.
        SettingsStore.setLanguageIso(context, matchinCountryLanguage);
        return matchinCountryLanguage;
    }

    public String getLanguage2(Context context) {
        if (SettingsStore.isAppInitialized(context)) {
            return SettingsStore.getLanguageIso(context);
        } else {
            return resolveLanguage(context);
        }
    }
}

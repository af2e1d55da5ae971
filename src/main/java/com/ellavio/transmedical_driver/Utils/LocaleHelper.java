package com.ellavio.transmedical_driver.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Applies the language code ("en", "es") to the context's resources, so strings read or
     * inflated from them afterwards come from that language's values.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Applies the language stored by the login screen's language dialog, if one was chosen. */
    public static void applyStoredLanguage(Context context) {
        String language = new UserSessionManager().getLanguage(context, Constant.Langauge);
        if (!language.isEmpty()) {
            setLocale(context, language);
        }
    }
}

package com.zenlevio.surgery.instruments.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the UI language. Screens call it from attachBaseContext and use the returned context;
 * the language dialog calls it for its side effect on the current resources.
 */
public class LocaleHelper {

    /**
     * code is a language code such as "en" or "zh". The given context's resources are updated in
     * place, and a context configured for the language is returned.
     */
    public static Context setLocale(Context context, String code) {
        Locale locale = new Locale(code);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}

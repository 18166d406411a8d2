/*
 * Stores the chosen language number in private shared preferences and applies it in two places.
 * attachBaseContext gives each activity a context in that locale, and apply updates the
 * application context's resources. init must run before getInstance returns anything, as App does
 * in onCreate. updateLanguage saves the number, applies it and posts OnChangeLanguageEvent so open
 * screens can rebuild.
 */
package com.solmerex.languagelib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Keeps the language chosen in the app: 0 follows the system; 1 to 8 are, in the order of the
 * language rows, Chinese (simplified), English, German, French, Italian, Spanish, Japanese and
 * Korean.
 */
public class MultiLanguageUtil {

    private static final String PREFS = "language";
    private static final String KEY = "language";

    /**
     * Null until init.
     */
    private static MultiLanguageUtil instance;

    private final Context context;

    private MultiLanguageUtil(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Keeps the application context, so the static instance does not hold an activity alive.
        instance = new MultiLanguageUtil(context.getApplicationContext());
        instance.apply();
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    public void updateLanguage(int type) {
        // commit, unlike apply, writes before returning, so an activity created right after reads
        // the new number in attachBaseContext.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, type).commit();
        apply();
        EventBus.getDefault().post(new OnChangeLanguageEvent());
    }

    // The context in the kept language; unchanged when the system's is followed.
    public static Context attachBaseContext(Context context) {
        // Static and reading preferences through the given context, so it works before init.
        Locale locale = getLocale(context);
        if (locale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    // The application's resources follow the kept language too, so toasts do.
    @SuppressWarnings("deprecation")
    private void apply() {
        Locale locale = getLocale(context);
        if (locale == null) {
            // Makes number 0 restore the system locale here; otherwise the last chosen locale
            // would stay on the application resources.
            locale = Resources.getSystem().getConfiguration().locale;
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, metrics);
    }

    private static Locale getLocale(Context context) {
        // Any number outside 1 to 8, including the default 0 when nothing is stored, gives null.
        switch (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 0)) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.ENGLISH;
            case 3:
                return Locale.GERMAN;
            case 4:
                return Locale.FRENCH;
            case 5:
                return Locale.ITALIAN;
            case 6:
                // Locale has no Spanish constant, so the locale is built from the bare language
                // code.
                return new Locale("es");
            case 7:
                return Locale.JAPANESE;
            case 8:
                return Locale.KOREAN;
            default:
                return null;
        }
    }
}

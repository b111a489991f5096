package app.component;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Region and language checks for UI that only appears for Chinese users.
 */
public final class ComponentRegistry {
    private ComponentRegistry() {
    }

    private static Locale localeOf(@Nullable Context context) {
        if (context != null) {
            Configuration config = context.getResources().getConfiguration();
            if (!config.getLocales().isEmpty()) {
                return config.getLocales().get(0);
            }
        }
        return Locale.getDefault();
    }

    /**
     * True when the locale's country is mainland China; without a context the default locale is
     * used.
     */
    public static boolean isChinaRegion(@Nullable Context context) {
        return "CN".equalsIgnoreCase(localeOf(context).getCountry());
    }

    /**
     * True when the locale's language is Chinese (any region).
     */
    public static boolean isChineseLanguage(@Nullable Context context) {
        return "zh".equalsIgnoreCase(localeOf(context).getLanguage());
    }
}

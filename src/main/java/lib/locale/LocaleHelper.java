package lib.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {
    /**
     * Sets the locale on the context's resources, so strings read from it afterwards follow it.
     */
    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // The display metrics are passed unchanged; only the locale in the configuration differs.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}

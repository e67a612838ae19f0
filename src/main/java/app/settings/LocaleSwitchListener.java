package app.settings;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.veldatra.autoviewer.R;

import lib.locale.LocaleHelper;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the language switch, whose state is stored under KEY_LOCALE.
 */
public class LocaleSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingView owner;

    public final Context context;

    public LocaleSwitchListener(SettingView view, Context context) {
        this.owner = view;
        this.context = context;
    }

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The state is saved before the locale change, so the stored flag and the applied locale
        // agree even if the event is ignored.
        owner.preferences.edit().putBoolean("KEY_LOCALE", isChecked).apply();
        // Checked means English and unchecked means Chinese (China). SettingView reads the key
        // with a default of false, so without a stored value the switch starts on Chinese.
        if (isChecked) {
            LocaleHelper.setLocale(owner.getContext(), Locale.ENGLISH);
        } else {
            LocaleHelper.setLocale(owner.getContext(), Locale.CHINA);
        }
        Toast.makeText(context, R.string.toast_locale_change, Toast.LENGTH_SHORT).show();
        // The toast uses the context handed in by SettingView, while the locale is set on
        // owner.getContext(). SettingView passes the same context it was built with.
        EventBus.getDefault().post(owner.events.localeEvent);
    }
}

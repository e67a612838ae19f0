/*
 * Stores the highlight switch state under KEY_HIGHLIGHT in the owner's preferences, then posts the
 * owner's shared highlight event. apply updates the in-memory preferences at once, so subscribers
 * reading them see the new value.
 */
package app.settings;

import android.widget.CompoundButton;

import org.greenrobot.eventbus.EventBus;

public class HighlightSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingView owner;

    public HighlightSwitchListener(SettingView owner) {
        this.owner = owner;
    }

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        owner.preferences.edit().putBoolean("KEY_HIGHLIGHT", isChecked).apply();
        EventBus.getDefault().post(owner.events.highlightEvent);
    }
}

/*
 * Stores the mirror switch state under KEY_IS_MIRROR and posts the owner's shared mirror event
 * after the in-memory write. SettingView reads this key with a default of true.
 */
package app.settings;

import android.widget.CompoundButton;

import org.greenrobot.eventbus.EventBus;

public class MirrorSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingView owner;

    public MirrorSwitchListener(SettingView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        owner.preferences.edit().putBoolean("KEY_IS_MIRROR", isChecked).apply();
        EventBus.getDefault().post(owner.events.mirrorEvent);
    }
}

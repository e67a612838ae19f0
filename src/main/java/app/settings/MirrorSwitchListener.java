package app.settings;

import android.widget.CompoundButton;

public class MirrorSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingView owner;

    public MirrorSwitchListener(SettingView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The preference is written before the event is posted so receivers reading it see the new
        // value.
        owner.preferences.edit().putBoolean("KEY_IS_MIRROR", isChecked).apply();
        d.a.a.c_2.b().b(owner.events.mirrorEvent);
    }
}

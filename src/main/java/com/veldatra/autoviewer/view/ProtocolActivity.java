package com.veldatra.autoviewer.view;

import android.os.Bundle;

import app.ui.BaseActivity;

import com.veldatra.autoviewer.widget.ProtocolView;

/**
 * Shows the user agreement, opened from the settings panel.
 */
public class ProtocolActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code, so this screen needs no layout resource.
        setContentView(new ProtocolView(this));
    }
}

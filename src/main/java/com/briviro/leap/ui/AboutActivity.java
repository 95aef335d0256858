/*
 * Shows the about screen with the build's version name in the version text and a back button that
 * closes it.
 */
package com.briviro.leap.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briviro.leap.BuildConfig;
import com.briviro.leap.R;
import com.briviro.leap.ui2.TitleActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about, this);
        // The back button is made visible here, and onClick closes the screen when it is tapped.
        findViewById(R.id.main_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.versionTxt)).setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_back) {
            finish();
        }
    }
}

/*
 * Shows the privacy policy page from the app's assets in a modal dialog as soon as an instance is
 * constructed, with agree and decline buttons. Agreeing records consent through Config before
 * dismissing; declining only dismisses and records nothing.
 */
package com.briviro.leap.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.briviro.leap.R;
import com.briviro.leap.bluetooth.Config;

public class PrivacyPolicyDialog {
	private Context context;
    private AlertDialog alertDialog;

    public PrivacyPolicyDialog(Context context) {
        final Config mConfig = new Config(context);
        View view = LayoutInflater.from(context).inflate(R.layout.privacy_policy_dialog, null);
        WebView privacyContent = (WebView) view.findViewById(R.id.web_privacy_content);
        privacyContent.loadUrl("file:////android_asset/privacypolicy_leap.html");
        alertDialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.show();
        // The view is set after show because an AlertDialog installs its own layout when first
        // shown, which would otherwise replace this one.
        alertDialog.setContentView(view);

        view.findViewById(R.id.onclick_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfig.agreePrivacypolicy();
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.onclick_not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}

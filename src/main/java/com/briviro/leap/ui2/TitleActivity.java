/*
 * Base activity for the app's screens: it fills in the shared title bar, fixes the font scale at 1
 * and forwards permission results to PermissionGen, which then calls the subclass's matching
 * @PermissionSuccess or @PermissionFail method.
 */
package com.briviro.leap.ui2;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.briviro.leap.R;
import com.briviro.leap.permissiongen.PermissionGen;

public class TitleActivity extends Activity implements View.OnClickListener {
    /**
     * Needs a layout with centerTitle, main_back and right_title views, so subclasses call it
     * after setContentView.
     */
    protected void setTitle(int resIDOfTitle, View.OnClickListener listener) {
        // set the title text and attach the listener to the back and right title views
        ((TextView) findViewById(R.id.centerTitle)).setText(resIDOfTitle);
        findViewById(R.id.main_back).setOnClickListener(listener);
        findViewById(R.id.right_title).setOnClickListener(listener);
    }


    //Prohibit APP's font size to scale
    @Override
    public Resources getResources() {
        // Each call resets fontScale to 1 on the Resources, so the system font size setting does
        // not enlarge text.
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1f;
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {

    }
}

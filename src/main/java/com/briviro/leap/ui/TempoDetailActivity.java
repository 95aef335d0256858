/*
 * Shows one stroke record passed in the launching Intent under "tempoInfo" and lets the user share
 * it as a CSV file. onCreate fills the date, time and value views from the record, then binds to
 * FitManagerService through the FitService wrapper. Once the service connects, serviceConnected
 * stores it in fit_service, registers this activity for callbacks and fills in the user name and
 * icon. Tapping the share icon requests storage read permission, and only the success callback
 * calls sendFile, which needs fit_service to build the CSV. onDestroy unregisters the callback and
 * unbinds.
 */
package com.briviro.leap.ui;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.briviro.leap.R;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.bluetooth.FitServiceBindWrapper;
import com.briviro.leap.bluetooth.util;
import com.briviro.leap.permissiongen.PermissionFail;
import com.briviro.leap.permissiongen.PermissionGen;
import com.briviro.leap.permissiongen.PermissionSuccess;
import com.briviro.leap.ui2.TitleActivity;
import com.briviro.leap.util.TempoInfo;
import com.briviro.leap.util.Tools;
import com.briviro.leap.view.RoundRectImageView;

import java.io.File;

public class TempoDetailActivity extends TitleActivity implements View.OnClickListener, FitManagerService.ServiceCallBack {

    private ImageView mainBackIcon;
    private ImageView shareTempoImg;
    private TextView startTimeYMD, startTimeHMS, tempoUserName, tempoUserId, tempoDetailValue;
    private RoundRectImageView tempoUserIcon;

    private FitManagerService fit_service = null;//get fit_service from FitManagerService,use it to communicate with fit device

    /**
     * Record being shown: read from the Intent in onCreate and used again when the service
     * connects and when exporting.
     */
    private TempoInfo theTempo;
    /**
     * Binds to FitManagerService; its callbacks set and clear fit_service.
     */
    private FitService service_wapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempo_detail);
        setTitle(R.string.stroke_records, this);

        mainBackIcon = (ImageView) findViewById(R.id.main_back);
        mainBackIcon.setVisibility(View.VISIBLE);
        mainBackIcon.setOnClickListener(this);

        tempoUserIcon = (RoundRectImageView) findViewById(R.id.tempoUserIcon);

        shareTempoImg = (ImageView) findViewById(R.id.update_tempo);
        shareTempoImg.setOnClickListener(this);

        startTimeYMD = (TextView) findViewById(R.id.startTimeYMD);
        startTimeHMS = (TextView) findViewById(R.id.startTimeHMS);
        tempoUserName = (TextView) findViewById(R.id.tempoUserName);
        tempoUserId = (TextView) findViewById(R.id.tempoUserId);
        tempoDetailValue = (TextView) findViewById(R.id.tempoDetailValue);

        Intent intent = getIntent();
        // The launching code must put a TempoInfo under the "tempoInfo" key; without it theTempo
        // is null and the next line throws.
        theTempo = (TempoInfo) intent.getSerializableExtra("tempoInfo");
        tempoUserId.setText(theTempo.getUserId());
        // Month and day go through Tools.getString00FromString and the year does not; the parts
        // are joined with dashes.
        String ymd = theTempo.getTempoYear() + "-" + Tools.getString00FromString(theTempo.getTempoMonth())
                + "-" + Tools.getString00FromString(theTempo.getTempoDay());
        // Unlike minutes and seconds, the hour is used as is.
        String hms = theTempo.getTempoHour() + ":" + Tools.getString00FromString(theTempo.getTempoMin())
                + ":" + Tools.getString00FromString(theTempo.getTempoSec());
        startTimeYMD.setText(ymd);
        startTimeHMS.setText(hms);
        // The whole part and the decimal part are separate fields joined with a dot, e.g. number
        // 12 and point 5 give "12.5".
        String tempoDetailString = theTempo.getTempoNumber() + "." + theTempo.getTempoPoint();
        tempoDetailValue.setText(tempoDetailString);

        // fit_service stays null until serviceConnected is called, so the user name and icon are
        // filled in only then.
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // fit_service is null if the service never connected or has disconnected, in which case
        // there is nothing to unregister.
        if (fit_service != null) {
            fit_service.UnRegisterServiceCallBack(this);
        }

        // Unbinding runs whether or not the service ever connected.
        service_wapper.unbindManagerService();
    }

    /**
     * This screen registers for service callbacks but ignores every device event.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {

    }

    @Override
    public void onDeviceInfoGot() {

    }

    @Override
    public void onceDataReceived(byte[] data) {

    }

    @Override
    public void onDeviceStatusChanged(boolean connected) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                finish();
                break;
            case R.id.update_tempo:
                // The request code ties this request to the @PermissionSuccess and @PermissionFail
                // methods below. Change all three together.
                PermissionGen.with(TempoDetailActivity.this)
                        .addRequestCode(util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request();
                break;
            default:
                break;
        }
    }

    /**
     * PermissionGen calls this when the request made by the share icon succeeds, matched by the
     * request code; it is the only path to sendFile.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
    public void fileReadPermissionSucceed() {
        System.out.println("^^^^^^^^^ fileReadPermissionSucceed ^^^^^^^^");
        sendFile();
    }

    /**
     * A denial only logs, so nothing is exported or shared.
     */
    @PermissionFail(requestCode = util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
    private void fileReadPermissionFailed() {
        System.out.println("^^^^^^^^ fileReadPermissionFailed ^^^^^^^^");
    }

    private void sendFile() {
        // Reached only after the permission is granted. It uses fit_service, which is set only in
        // serviceConnected, so nothing is shared without it.
        if (fit_service == null) return;
        // The service writes this record to a CSV file and returns it; on null the method ends
        // without opening a chooser.
        File theCsv = fit_service.exportThisTempoToCSV(theTempo);
        if (theCsv != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/vnd.ms-excel");
            // If the file is missing or not a regular file, the chooser still opens but carries
            // only the subject and text extras.
            if (theCsv != null && theCsv.exists() && theCsv.isFile()) {
                // file:// URIs may not be shared with other apps from Android 7.0 (API 24) on
                if (Build.VERSION.SDK_INT >= 24) {
                    // The authority must match the FileProvider declared for this app, otherwise
                    // getUriForFile throws IllegalArgumentException.
                    Uri contentUri = FileProvider.getUriForFile(TempoDetailActivity.this,
                            "com.briviro.leap.fileprovider", theCsv);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(theCsv));
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            intent.putExtra(Intent.EXTRA_TEXT, "I have successfully share my message through my app");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser lets the user pick the receiving app each time instead of using a
            // default.
            startActivity(Intent.createChooser(intent, "Share"));
        }
    }

    /**
     * Keeps fit_service in step with the service connection and finishes the parts of the screen
     * that wait for it.
     */
    private class FitService extends FitServiceBindWrapper {

        @Override
        public void serviceConnected(FitManagerService service) {
            fit_service = service;
            fit_service.registerServiceCallBack(TempoDetailActivity.this);
            // A record with no attached user falls back to a name built from its id, e.g. id 3
            // gives "user3", plus a bundled icon.
            if (theTempo.getUser() == null) {
                tempoUserName.setText("user" + theTempo.getUserId());
                tempoUserIcon.setImageResource(R.drawable.user_icon_small);
            } else {
                tempoUserName.setText(theTempo.getUser().getUserName());
                // The user's image is held as bytes and turned into a drawable by Tools.
                tempoUserIcon.setImageDrawable(Tools.getDrawableFromBytes(theTempo.getUser
                        ().getImg()));
            }
        }

        @Override
        public void serviceDisconnected() {
            // Clearing the reference makes sendFile return early and onDestroy skip unregistering.
            fit_service = null;
        }
    }
}

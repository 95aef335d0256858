/*
 * Main menu screen that starts FitManagerService, binds to it and opens a feature screen for each
 * FlatButton. onCreate starts the service, wires each button to onClick, binds through the
 * FitService wrapper and shows the privacy policy dialog when Config.privacyPolicyEnble() returns
 * false. The connect button first checks for BLE hardware and then requests location and Bluetooth
 * permissions; only the success callback opens ScanActivity. Device status callbacks from the
 * service are posted to the main thread through mHandler. Back must be pressed twice within two
 * seconds to leave, and onDestroy unregisters, unbinds and stops the service.
 */
package com.briviro.leap.ui2;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.briviro.leap.R;
import com.briviro.leap.app.PrivacyPolicyDialog;
import com.briviro.leap.bluetooth.Config;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.bluetooth.FitServiceBindWrapper;
import com.briviro.leap.bluetooth.util;
import com.briviro.leap.permissiongen.PermissionFail;
import com.briviro.leap.permissiongen.PermissionGen;
import com.briviro.leap.permissiongen.PermissionSuccess;
import com.briviro.leap.ui.AboutActivity;
import com.briviro.leap.ui.ChronoActivity;
import com.briviro.leap.ui.PacerActivity;
import com.briviro.leap.ui.PersonalActivity;
import com.briviro.leap.ui.ScanActivity;
import com.briviro.leap.ui.TempoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class MainActivity extends TitleActivity implements View.OnClickListener, FitManagerService.ServiceCallBack {
    /**
     * What code for messages posted by onDeviceStatusChanged; arg1 is 1 for connected and 0 for
     * disconnected.
     */
    private static final int MSG_CONNECTED = 1;

    private FlatButton fn_personal;
    private FlatButton fn_chrono;
    private FlatButton fn_stroke;
    private FlatButton fn_pacer;
    private FlatButton fn_about;
    private FlatButton fn_instruction;
    private FlatButton fn_connect;

    private FitManagerService fit_service = null;//get fit_service from FitManagerService,use it to communicate with fit device
    private FitService service_wapper;

    /**
     * Created with no Looper argument while the activity is built on the main thread, so its
     * messages are handled there whatever thread the service callback ran on.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:
                    System.out.println("^^^^^^ MSG_CONNECTED ^^^^^");
                    int flag = msg.arg1;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.main_page, this);

        // start the ManagerService
        Intent intent = new Intent(MainActivity.this, FitManagerService.class);
        // startService keeps the service alive apart from any binding until stopService in
        // onDestroy, so other screens, such as TempoDetailActivity, can bind to the same running
        // service.
        startService(intent);

        fn_personal = (FlatButton) findViewById(R.id.fn_personal);
        fn_personal.setOnClickListener(this);

        fn_chrono = (FlatButton) findViewById(R.id.fn_chrono);
        fn_chrono.setOnClickListener(this);

        fn_stroke = (FlatButton) findViewById(R.id.fn_stroke);
        fn_stroke.setOnClickListener(this);

        fn_pacer = (FlatButton) findViewById(R.id.fn_pacer);
        fn_pacer.setOnClickListener(this);

        fn_about = (FlatButton) findViewById(R.id.fn_about);
        fn_about.setOnClickListener(this);

        fn_instruction = (FlatButton) findViewById(R.id.fn_instruction);
        fn_instruction.setOnClickListener(this);

        fn_connect = (FlatButton) findViewById(R.id.fn_connect);
        fn_connect.setOnClickListener(this);

        // fit_service stays null until the wrapper reports the connection in serviceConnected.
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);

        //提示用户隐私条款
        Config config = new Config(this);
        // The dialog is created on every launch for as long as privacyPolicyEnble returns false.
        if (!config.privacyPolicyEnble()) {
            new PrivacyPolicyDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("^^^^^^ onDestroy of MainActivity ^^^^^^^");

        if (fit_service != null) {
            fit_service.UnRegisterServiceCallBack(this);
        }

        // Since the service was both started and bound, it ends only after both this unbind and
        // the stopService call below.
        service_wapper.unbindManagerService();

        Intent intent = new Intent(MainActivity.this, FitManagerService.class);
        stopService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fn_chrono://计时器
                Intent intent_chrono = new Intent(MainActivity.this, ChronoActivity.class);
                startActivity(intent_chrono);
                break;

            case R.id.fn_stroke://划桨记录
                Intent intent_tempo = new Intent(MainActivity.this, TempoActivity.class);
                startActivity(intent_tempo);
                break;

            case R.id.fn_pacer:
                Intent intent_pacer = new Intent(MainActivity.this, PacerActivity.class);
                startActivity(intent_pacer);
                break;

            case R.id.fn_personal:
                Intent intent_personal = new Intent(MainActivity.this, PersonalActivity.class);
                startActivity(intent_personal);
                break;

            case R.id.fn_about://关于
                Intent intent_about = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent_about);
                break;

            case R.id.fn_instruction://使用说明
                Intent intent_pdf = new Intent(MainActivity.this, PDFViewActivity.class);
                // PDFViewActivity reads the asset name from the "pdfname" extra; the same Chinese
                // instruction file is passed for every locale.
                intent_pdf.putExtra("pdfname", "instruction_cn.pdf");
                startActivity(intent_pdf);
                break;

            case R.id.fn_connect://连接蓝牙

                // Without BLE hardware no permission is requested and a toast tells the user why.
                boolean hwFit = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                if (!hwFit) {
                    System.out.println("^^^^ the android do not have bluetooth_le feature^^^");
                    Toast.makeText(MainActivity.this, "the android do not have bluetooth_le feature", Toast.LENGTH_SHORT).show();
                    return;
                }

                System.out.println("^^^^^^ SDK_INT now is ^^^^^:" + Build.VERSION.SDK_INT);
                // The request code links this to locationPermissionSucceed and
                // locationPermissionFailed. BLE scans return results only with location permission
                // from Android 6.0 on.
                PermissionGen.with(MainActivity.this)
                        .addRequestCode(util.PERMISSION_REQUEST_COARSE_LOCATION)
                        .permissions(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.BLUETOOTH)
                        .request();
                break;

            default:
                break;
        }
    }

    /**
     * PermissionGen calls this when the connect button's request succeeds, matched by the request
     * code; it is the only place ScanActivity is opened.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_COARSE_LOCATION)
    public void locationPermissionSucceed() {
        System.out.println("^^^^^^^^^ locationPermissionSucceed ^^^^^^^^");
        Intent intent_connect = new Intent(MainActivity.this, ScanActivity.class);
        startActivity(intent_connect);
    }

    /**
     * A denial only logs, so the scan screen is not opened.
     */
    @PermissionFail(requestCode = util.PERMISSION_REQUEST_COARSE_LOCATION)
    private void locationPermissionFailed() {
        System.out.println("^^^^^^^^ locationPermissionFailed ^^^^^^^^");
    }

    /**
     * Both write-permission handlers only log.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)
    public void fileWritePermissionSucceed() {
        System.out.println("^^^^^^^^^ fileWritePermissionSucceed ^^^^^^^^");
    }

    @PermissionFail(requestCode = util.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)
    private void fileWritePermissionFailed() {
        System.out.println("^^^^^^^^ fileWritePermissionFailed ^^^^^^^^");
    }

    /**
     * Keeps fit_service in step with the service connection and registers this activity for device
     * callbacks once connected.
     */
    private class FitService extends FitServiceBindWrapper {

        @Override
        public void serviceConnected(FitManagerService service) {
            fit_service = service;
            fit_service.registerServiceCallBack(MainActivity.this);
        }

        @Override
        public void serviceDisconnected() {
            fit_service = null;
        }

    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {

    }

    @Override
    public void onDeviceStatusChanged(boolean connected) {
        System.out.println("---------onDeviceStatusChanged in MainActivity--------");
        int change = connected ? 1 : 0;
        // Message carries ints, so the boolean becomes 1 or 0 in arg1, e.g. connected true posts
        // MSG_CONNECTED with arg1 1.
        mHandler.obtainMessage(MSG_CONNECTED, change, 0).sendToTarget();
    }

    @Override
    public void onceDataReceived(byte[] data) {

    }

    @Override
    public void onDeviceInfoGot() {

    }

    /**
     * Time of the last back press that showed the exit toast; the starting 0 makes the first press
     * only warn.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at 10000 ms warns and stores 10000; a press at 11500 ms exits
            // because 1500 is not over 2000, while one at 13000 ms would warn again and reset the
            // time.
            if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.exit_app),
                        Toast.LENGTH_SHORT).show();
                // 将系统当前的时间赋值给exitTime
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the back press, so the default back handling does not run
            // for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies an asset into basePath only when no file of that name is there yet, so an existing
     * copy is never overwritten.
     */
    private void copyPDFToSD(String basePath, String assetsName) {
        System.out.println("^^^^^^ copyPDFToSD ^^^^^^^^");
        File dir = new File(basePath);
        if (!dir.exists()) {
            new File(basePath).mkdirs();//创建目标文件夹
        }
        File file = new File(basePath, assetsName);
        if (!file.exists()) {
            InputStream is = null;//输入流
            FileOutputStream fos = null;//输出流
            try {
                is = getAssets().open(assetsName);//从assets目录下复制
                fos = new FileOutputStream(file);//将资源文件写入SD卡中
                // len first sets the buffer size and is then reused for each read's byte count;
                // the loop stops when read returns -1 at end of stream.
                int len = 1024;
                byte[] buf = new byte[len];
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
                System.out.println("^^^^^^instruction_en.pdf and instruction_cn.pdf copyed into SDcard ^^^^^^");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the language of the current configuration; a code ending in "zh" gives true.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
}

/*
 * Shows one saved timing session: its start date and time, user, distance with unit, average time,
 * and its split records in two switchable lists. onCreate fills the header from the ChronoInfo
 * passed in the launching intent and binds to FitManagerService. User details and the split lists
 * are loaded, and both list adapters attached, only when the inner FitService wrapper reports the
 * connection. The switch icon toggles between the full list and the split-only list, and the
 * distance block opens a dialog whose unit pick saves the distance through ChronoLog and refreshes
 * the split-only rows. The share icon asks for storage permission, then exports the session to CSV
 * through the service and opens a share chooser, while the back icon returns the possibly edited
 * chrono to the caller.
 */
package com.briviro.leap.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.briviro.leap.R;
import com.briviro.leap.bluetooth.Config;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.bluetooth.FitServiceBindWrapper;
import com.briviro.leap.bluetooth.util;
import com.briviro.leap.data.ChronoLog;
import com.briviro.leap.permissiongen.PermissionFail;
import com.briviro.leap.permissiongen.PermissionGen;
import com.briviro.leap.permissiongen.PermissionSuccess;
import com.briviro.leap.ui2.TitleActivity;
import com.briviro.leap.util.ChronoInfo;
import com.briviro.leap.util.OnlySplitAdapter;
import com.briviro.leap.util.SplitAdapter;
import com.briviro.leap.util.SplitInfo;
import com.briviro.leap.util.Tools;
import com.briviro.leap.view.RoundRectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplitDetailActivity extends TitleActivity implements View.OnClickListener, FitManagerService.ServiceCallBack {

    /**
     * Index of the chosen unit in distanceUnitStrs, which is also the unit code stored on the
     * chrono. It is 0 when the chrono has an empty unit, and updateOnlyLapRightTitle handles 0, 1
     * and 2, leaving the title unchanged for any other value.
     */
    private int distanceUnit;

    private TextView startTimeYMD;
    private TextView startTimeHMS;
    private TextView chronoUserName;
    private TextView chronoUserId;
    private TextView splitTitleRight;
    private TextView splitTitleRightCenter;
    private TextView splitTitleCenter;
    private TextView splitTitleLeft;
    private TextView distanceValueTxt;
    private TextView distanceUnitTxt;
    private TextView avgTimeTxt;
    private RoundRectImageView chronoUserIcon;
    private ListView listView;
    private ListView onlySplitListView;
    private ImageView mainBackIcon;
    private ImageView shareSplitImg;
    private ImageView chronoSwitchIcon;
    private ChronoInfo theChrono;
    private SplitAdapter mAdapter;
    private OnlySplitAdapter onlySplitAdapter;
    /**
     * False shows the full split list and true shows the split-only list; flipped by the switch
     * icon and reapplied after each service connection and unit change.
     */
    private boolean onlyLap = false;
    /**
     * Replaced by the list the service returns in initListSplit; it stays empty until the service
     * connects.
     */
    private ArrayList<SplitInfo> splitInfoList = new ArrayList<>();
    /**
     * Holds the rows from splitInfoList whose isSplit flag is "1", appended in initListSplit.
     */
    private ArrayList<SplitInfo> onlySplitInfoList = new ArrayList<>();

    private RelativeLayout distanceValueBlock;
    /**
     * Null until serviceConnected runs and again after serviceDisconnected, so sendFile and
     * onDestroy check it before use.
     */
    private FitManagerService fit_service = null;
    private String chronoIdStr;
    private FitService service_wapper;
    private Config mConfig;

    /**
     * Kept in a field so the dialog's own cancel and unit listeners can dismiss it; a new dialog
     * replaces it each time the distance block is tapped.
     */
    private AlertDialog alert = null;
    /**
     * Copied from R.array.distance_units; a row's position in this list is the unit code written
     * to the chrono, so the order of that array fixes what each stored code means.
     */
    private ArrayList<String> distanceUnitStrs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split);
        setTitle(R.string.chrono_records, this);
        mConfig = new Config(this);

        mainBackIcon = findViewById(R.id.main_back);
        mainBackIcon.setVisibility(View.VISIBLE);
        mainBackIcon.setOnClickListener(this);

        chronoSwitchIcon = findViewById(R.id.switch_chrono);
        chronoSwitchIcon.setOnClickListener(this);

        shareSplitImg = findViewById(R.id.update_chrono);
        shareSplitImg.setOnClickListener(this);

        chronoUserIcon = findViewById(R.id.chronoUserIcon);
        startTimeYMD = findViewById(R.id.startTimeYMD);
        startTimeHMS = findViewById(R.id.startTimeHMS);
        chronoUserName = findViewById(R.id.chronoUserName);
        chronoUserId = findViewById(R.id.chronoUserId);
        listView = findViewById(R.id.splitList);
        onlySplitListView = findViewById(R.id.onlySplitList);

        splitTitleLeft = findViewById(R.id.splitTitleLeft);
        splitTitleCenter = findViewById(R.id.splitTitleCenter);
        splitTitleRight = findViewById(R.id.splitTitleRight);
        splitTitleRightCenter = findViewById(R.id.splitTitleRightCenter);

        distanceValueBlock = findViewById(R.id.distance_value_block);
        distanceValueBlock.setOnClickListener(this);
        distanceValueTxt = findViewById(R.id.distance_value_txt);
        distanceUnitTxt = findViewById(R.id.distance_unit);
        avgTimeTxt = findViewById(R.id.avgTimeTxt);

        String[] resDistanceUnits = getResources().getStringArray(R.array.distance_units);

        for (int i = 0; i < resDistanceUnits.length; i++) {
            distanceUnitStrs.add(resDistanceUnits[i]);
        }

        Intent intent = getIntent();
        // The caller must put a ChronoInfo under "chronoInfo"; it is read here without a null
        // check and used on the next lines.
        theChrono = (ChronoInfo) intent.getSerializableExtra("chronoInfo");

        // Joins year, month and day with '-' and hour, minute and second with ':', passing every
        // part except the year through Tools.getString00FromString.
        String ymdStr = theChrono.getChronoYear() + "-"
                + Tools.getString00FromString(theChrono.getChronoMonth()) + "-"
                + Tools.getString00FromString(theChrono.getChronoDay());

        String HMSStr = Tools.getString00FromString(theChrono.getChronoHour()) + ":"
                + Tools.getString00FromString(theChrono.getChronoMin()) + ":"
                + Tools.getString00FromString(theChrono.getChronoSec());

        startTimeYMD.setText(ymdStr);
        startTimeHMS.setText(HMSStr);
        chronoIdStr = theChrono.getId();
        chronoUserId.setText(theChrono.getUserId());

        // 处理距离信息;
        System.out.println("^^^^^^^^ distanceValue from theChrono is ^^^^^:" + theChrono.getDistanceValue());
        System.out.println("^^^^^^^^ distanceUnit from theChrono is ^^^^^:" + theChrono.getDistanceUnit());
        distanceValueTxt.setText(theChrono.getDistanceValue());
        // An empty unit string maps to index 0; otherwise the string is parsed as an int and used
        // as an index into distanceUnitStrs, so it must be numeric and within the array's range.
        distanceUnitTxt.setText(distanceUnitStrs.get(TextUtils.isEmpty(theChrono.getDistanceUnit())
                ? 0 : Integer.parseInt(theChrono.getDistanceUnit())));
        // Same empty-means-0 rule as the unit label, kept in the field so the right-hand title can
        // show the matching speed unit later.
        if (TextUtils.isEmpty(theChrono.getDistanceUnit())) {
            distanceUnit = 0;
        } else {
            distanceUnit = Integer.parseInt(theChrono.getDistanceUnit());
        }

        avgTimeTxt.setText(Tools.getThisAvgStr(theChrono));

        // Binding is asynchronous: the lists stay empty and the share action does nothing until
        // serviceConnected assigns fit_service.
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);
    }

    /**
     * With only true, shows the split-only list with lap and time titles and a unit-dependent
     * right title. With false, shows the full list with no, lap and split titles. Only visibility,
     * titles and the switch icon change; the adapters are untouched.
     */
    private void updateSomeView(boolean only) {
        if (only) {
            chronoSwitchIcon.setImageResource(R.drawable.switch_only_split);
            splitTitleLeft.setText(R.string.lap);
            splitTitleCenter.setText(R.string.time);
            listView.setVisibility(View.GONE);
            onlySplitListView.setVisibility(View.VISIBLE);

            splitTitleRight.setVisibility(View.VISIBLE);
            splitTitleRightCenter.setVisibility(View.GONE);
            updateOnlyLapRightTitle();
        } else {
            splitTitleRight.setVisibility(View.GONE);
            splitTitleRightCenter.setVisibility(View.VISIBLE);
            splitTitleRightCenter.setText(R.string.split);

            splitTitleLeft.setText(R.string.no);
            splitTitleCenter.setText(R.string.lap);
            chronoSwitchIcon.setImageResource(R.drawable.switch_all);
            onlySplitListView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless onlyLap is true, so the speed title is set only while the split-only
     * list is showing. A unit change reaches it through updateSomeView(onlyLap).
     */
    private void updateOnlyLapRightTitle() {
        if (onlyLap) {
            switch (distanceUnit) {
                case 0:
                    splitTitleRight.setText(R.string.speed_m);
                    break;
                case 1:
                    splitTitleRight.setText(R.string.speed_km);
                    break;
                case 2:
                    splitTitleRight.setText(R.string.speed_mile);
                    break;
            }
        }
    }

    /**
     * get all splits of this chrono from db and collect the split-only ones;
     */
    private void initListSplit() {
        // Needs a connected fit_service, so it is called only from serviceConnected. The isSplit
        // test is case-insensitive and calls a method on the value, so each row must have a
        // non-null flag.
        splitInfoList = fit_service.getThisBlockSplitFromDataBase(chronoIdStr);
        for (SplitInfo info : splitInfoList) {
            if (info.getIsSplit().equalsIgnoreCase("1")) {
                onlySplitInfoList.add(info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                // The position the caller sent is returned unchanged (-1 if absent), so the caller
                // can find which entry to replace with the updatedChrono extra.
                int valueExtra = getIntent().getIntExtra("chronoPos", -1);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("updatedChrono", theChrono);
                intent.putExtra("chronoPos", valueExtra);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.update_chrono:
                // 将分段数据导出后跳出分享页面；
                PermissionGen.with(this).addRequestCode(util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE).permissions(Manifest.permission.READ_EXTERNAL_STORAGE).request();
                break;

            case R.id.switch_chrono:
                // Flips the mode and redraws titles and list visibility; both adapters already
                // hold their data.
                onlyLap = !onlyLap;
                updateSomeView(onlyLap);
                break;

            case R.id.distance_value_block:
                alertInputDistance();
                break;

            default:
                break;
        }
    }

    /**
     * PermissionGen calls this by matching the request code.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
    public void fileReadPermissionSucceed() {
        System.out.println("^^^^^^^^^ fileReadPermissionSucceed ^^^^^^^^");
        // Export and sharing start only after the permission is granted; on failure nothing
        // happens beyond the log line.
        sendFile();
    }

    @PermissionFail(requestCode = util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
    private void fileReadPermissionFailed() {
        System.out.println("^^^^^^^^ fileReadPermissionFailed ^^^^^^^^");
    }

    private void sendFile(){
        // Before the service connects, tapping share does nothing.
        if (fit_service == null) return;
        // A null result from the export skips sharing entirely.
        File file = fit_service.exportThisBlockRecordsToCSV(theChrono);   //将文件导出得到file;
        if(file != null){
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
            share_intent.setType("application/vnd.ms-excel");//设置分享内容的类型
            if (file != null && file.exists() && file.isFile()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.briviro.leap.fileprovider", file));
                }else{
                    share_intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }
            share_intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            share_intent.putExtra(Intent.EXTRA_TEXT, "I have successfully share my message through my app");
            // NEW_TASK lets the chosen app open in its own task.
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Wrapping in a chooser makes the system ask which app to share with every time,
            // instead of using a saved default.
            share_intent = Intent.createChooser(share_intent, "Share");
            startActivity(share_intent);//启动分享
        }
    }

    /**
     * Builds a dialog with the distance field prefilled from the current label, a cancel button
     * and a list of units. Only tapping a unit saves; cancel discards any edit.
     */
    private void alertInputDistance() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View distanceLayout = LayoutInflater.from(this).inflate(R.layout.distance_list, null);
        final EditText distanceValueEdt = distanceLayout.findViewById(R.id.distance_input_edt);

        distanceValueEdt.setText(distanceValueTxt.getText());
        Button cancelBtn = distanceLayout.findViewById(R.id.input_cancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        ListView unitList = distanceLayout.findViewById(R.id.unit_list);
        unitList.setAdapter(new UnitAdapter(this, R.layout.distance_unit_item, distanceUnitStrs));
        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The typed text is trimmed and stored as is. With it, the unit is stored as its
                // list position in string form, e.g. picking the second row stores "1".
                theChrono.setDistanceValue(distanceValueEdt.getText().toString().trim());
                theChrono.setDistanceUnit(Integer.toString(position));
                System.out.println("^^^^^^^ distanceValue of theChrono is ^^^^:" + theChrono.getDistanceValue());
                System.out.println("^^^^^^^ distanceUnit of theChrono is ^^^^:" + theChrono.getDistanceUnit());
                // Saves the new distance and unit for this chrono id, so the change outlives this
                // screen, and the edited theChrono is also handed back on exit.
                ChronoLog.updateChronoDistance(SplitDetailActivity.this, chronoIdStr, theChrono.getDistanceValue(), theChrono.getDistanceUnit());
                // The field is set before updateSomeView so the speed title, if shown, uses the
                // new unit.
                distanceUnit = position;
                updateSomeView(onlyLap);
                distanceValueTxt.setText(distanceValueEdt.getText().toString().trim());
                distanceUnitTxt.setText(distanceUnitStrs.get(position));
                // The split-only rows use the distance and unit to compute speed, so they are
                // redrawn with the new values.
                // Before the service connects there is no adapter yet; it is built from theChrono.
                if (onlySplitAdapter != null) {
                    // The split-only rows use the distance and unit to compute speed, so they are
                    // redrawn with the new values.
                    onlySplitAdapter.updateDistance(theChrono.getDistanceValue(), position);
                    onlySplitAdapter.notifyDataSetChanged();
                }
                alert.dismiss();
            }
        });

        // The custom layout is set after show(), replacing the dialog's own content.
        alert = builder.create();
        alert.show();
        alert.setContentView(distanceLayout);
        // let the soft keyboard show up for the distance input
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * These device callbacks are empty; the activity registers as a ServiceCallBack but ignores
     * device events on this screen.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
    }

    @Override
    public void onDeviceInfoGot() {

    }

    @Override
    public void onDeviceStatusChanged(boolean isConnected) {
    }

    @Override
    public void onceDataReceived(byte[] data) {

    }

    /**
     * Receives the bind result; everything that needs the service happens in serviceConnected.
     */
    private class FitService extends FitServiceBindWrapper {
        @Override
        public void serviceConnected(FitManagerService fit_service) {
            SplitDetailActivity.this.fit_service = fit_service;
            // Registered here and unregistered in onDestroy, which checks fit_service first.
            SplitDetailActivity.this.fit_service.registerServiceCallBack(SplitDetailActivity.this);

            // Without a linked user, shows "user" plus the user id and the default small icon;
            // otherwise the user's name and stored image.
            if (theChrono.getUser() == null) {
                chronoUserName.setText("user" + theChrono.getUserId());
                chronoUserIcon.setImageResource(R.drawable.user_icon_small);
            } else {
                chronoUserName.setText(theChrono.getUser().getUserName());
                chronoUserIcon.setImageDrawable(Tools.getDrawableFromBytes(theChrono.getUser().getImg()));
            }

            // Must run before the adapters are built, since both take these lists.
            initListSplit();

            mAdapter = new SplitAdapter(SplitDetailActivity.this, splitInfoList, theChrono.getFsNo(), theChrono.getSlNo(), theChrono.getLapsCount());
            long distance;
            int unit;
            String distanceValue = theChrono.getDistanceValue();
            // This local shadows the distanceUnit field.
            String distanceUnit = theChrono.getDistanceUnit();
            // Empty strings become 0; otherwise the distance is parsed as a long and the unit as
            // an int, e.g. "400" and "1" give 400 and 1.
            distance = distanceValue.equalsIgnoreCase("") ? 0 : Long.parseLong(distanceValue);
            unit = distanceUnit.equalsIgnoreCase("") ? 0 : Integer.parseInt(distanceUnit);
            onlySplitAdapter = new OnlySplitAdapter(SplitDetailActivity.this, onlySplitInfoList, distance, unit,
                    theChrono.getFsNo(), theChrono.getSlNo());
            listView.setAdapter(mAdapter);
            onlySplitListView.setAdapter(onlySplitAdapter);
            // Reapplies the current mode now that both lists have adapters.
            updateSomeView(onlyLap);
        }

        @Override
        public void serviceDisconnected() {
            SplitDetailActivity.this.fit_service = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("^^^^^ onDestroy of SplitDetailActivity ^^^^^^");
        // Unregisters only if the service ever connected, but always unbinds, since binding was
        // started in onCreate.
        if (fit_service != null) {
            fit_service.UnRegisterServiceCallBack(this);
        }
        /*
         *取消绑定
         */
        service_wapper.unbindManagerService();
    }

    /**
     * Unit rows for the distance dialog. getView reads the text from distanceUnitStrs by position
     * instead of getItem, which matches because the adapter is built from that same list.
     */
    private class UnitAdapter extends ArrayAdapter<String> {
        private int resourceId;
        private LayoutInflater inflater;

        public UnitAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses the recycled row when the list offers one and inflates a new row only when it
            // does not.
            if (convertView == null) {
                view = inflater.inflate(resourceId, parent, false);
            } else {
                view = convertView;
            }

            TextView view_item = view.findViewById(R.id.distance_unit_item);
            view_item.setText(distanceUnitStrs.get(position));

            return view;
        }
    }


}

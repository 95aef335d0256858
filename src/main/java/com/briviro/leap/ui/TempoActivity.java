/*
 * Shows the stored stroke records as a list, with edit-mode deletion, a user and year/month search
 * filter, and CSV export through the system share sheet. Nothing works until the bound
 * FitManagerService connects: the inner FitService callback stores the service, loads every record
 * into tempoInfoList and only then creates mAdapter over that list. Handlers that touch the
 * service or the adapter therefore assume the connection has happened. The list, the adapter and
 * item positions stay in step because the filter search hands the same new list to both the field
 * and the adapter.
 */
package com.briviro.leap.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.briviro.leap.util.TempoAdapter;
import com.briviro.leap.util.TempoInfo;
import com.briviro.leap.util.Tools;
import com.briviro.leap.util.UserInfo;
import com.briviro.leap.view.ArrayWheelAdapter;
import com.briviro.leap.view.OnWheelChangedListener;
import com.briviro.leap.view.OnWheelScrollListener;
import com.briviro.leap.view.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class TempoActivity extends TitleActivity implements  View.OnClickListener, AdapterView.OnItemClickListener, FitManagerService.ServiceCallBack {

    private TextView rightTitle;
    private ImageView updateImg;
    private ImageView searchImg, deleteImg;
    private TempoAdapter mAdapter;
    private ListView listView;
    /**
     * True while in edit mode, where taps toggle a record's checked flag instead of opening its
     * detail screen.
     */
    private boolean itemCheckable = false;
    private String[] yearStrs = Tools.getYearStrs(), monthStrs;
    /**
     * Shared by the adapter, item clicks and deletion; replaced wholesale on connect and on each
     * filter search.
     */
    private ArrayList<TempoInfo> tempoInfoList = new ArrayList<TempoInfo>();
    /**
     * Bundle key under which the tapped record is passed, serialized, to TempoDetailActivity.
     */
    private static final String KEY_TEMPO_INFO = "tempoInfo";
    /**
     * Null until serviceConnected and again after serviceDisconnected.
     */
    private FitManagerService fit_service = null;
    private ImageView mainBackIcon;
    private FitService service_wapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempo);
        setTitle(R.string.stroke_records, this);
        mainBackIcon = (ImageView)findViewById(R.id.main_back);
        mainBackIcon.setVisibility(View.VISIBLE);
        mainBackIcon.setOnClickListener(this);
        rightTitle = (TextView)findViewById(R.id.right_title);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setOnClickListener(this);
        searchImg = (ImageView)findViewById(R.id.search_tempo);
        searchImg.setOnClickListener(this);
        searchImg.setVisibility(View.VISIBLE);

        updateImg = (ImageView)findViewById(R.id.update_tempo);
        updateImg.setOnClickListener(this);
        updateImg.setVisibility(View.VISIBLE);

        deleteImg = (ImageView) findViewById(R.id.delete_tempo);
        deleteImg.setOnClickListener(this);

        listView = (ListView)findViewById(R.id.tempoList);
        listView.setOnItemClickListener(this);

        // Binding is asynchronous, so the adapter and record list are filled later in
        // FitService.serviceConnected, not here.
        this.service_wapper = new FitService();
        this.service_wapper.bindManagerService(this);
        // Month labels are indexed from zero, matching Calendar.MONTH, so January is monthStrs[0].
        monthStrs = getResources().getStringArray(R.array.months);
    }

    /**
     * Runs when the read permission is denied; it only logs, so no export or share happens.
     */
    @PermissionFail(requestCode = util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
    private void fileReadPermissionFailed() {
        System.out.println("^^^^^^^^ fileReadPermissionFailed ^^^^^^^^");
    }


    /**
     * This runs when the read permission is granted, and it shares the exported CSV.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
    //读取文件权限通过
    public void fileReadPermissionSucceed() {
        System.out.println("^^^^^^^^^ fileReadPermissionSucceed ^^^^^^^^");
        sendFile();
    }


    private void initListView(){
        // Replaces the field with a new list rather than filling the old one, which is why
        // serviceConnected calls this before building mAdapter on that reference.
        tempoInfoList = fit_service.getAllTemposFromDataBase();
    }

    private void updateSomeView(boolean itemCheckable){
        // Entering edit mode shows the delete icon and turns the title button into cancel.
        if(itemCheckable){
            rightTitle.setText(R.string.cancel);
            deleteImg.setVisibility(View.VISIBLE);
        }else{
            rightTitle.setText(R.string.edit);
            deleteImg.setVisibility(View.GONE);
            // Leaving edit mode clears every checked flag so a later delete cannot act on
            // selections made in an earlier edit session.
            for (TempoInfo tempoInfo : tempoInfoList) {
                tempoInfo.setChecked(false);
            }
        }
        mAdapter.setItemCheckable(itemCheckable);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.main_back:
                finish();
                break;
            case R.id.right_title:
                // Toggles edit mode. Both this handler and updateSomeView need mAdapter, which
                // exists only after the service connects; until then the tap does nothing.
                if (mAdapter == null) break;
                itemCheckable = !itemCheckable;
                updateSomeView(itemCheckable);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.search_tempo:
                alertSearch();
                break;
            case R.id.update_tempo:
                // The request code ties this request to fileReadPermissionSucceed and
                // fileReadPermissionFailed. Sharing only starts from the success callback.
                PermissionGen.with(TempoActivity.this).addRequestCode(util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE).permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).request();
                break;
            case R.id.delete_tempo:
                deleteTempo();
                break;
        }
    }


    private void sendFile() {
        if (fit_service == null) return;
        // The service writes all records to a CSV file; a null result means there is nothing to
        // share and the method returns silently.
        File csvFile = fit_service.exportAllTemposToCSV();
        if(csvFile != null){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/vnd.ms-excel");
            // The stream is attached only when the path is an existing regular file; otherwise the
            // chooser still opens with just the subject and text.
            if(csvFile!=null&&csvFile.exists()&&csvFile.isFile()){
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.briviro.leap.fileprovider", csvFile));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csvFile));
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            intent.putExtra(Intent.EXTRA_TEXT, "I have successfully share my message through my app");
            // NEW_TASK lets the chooser start as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "Share"));
        }
    }



    @SuppressLint("InflateParams")
    private void alertSearch(){
        // Builds the search dialog. Each year and month field opens its own wheel picker, the
        // user-id field opens a wheel of known ids, and OK runs the filtered query.
        View searchView = LayoutInflater.from(this).inflate(R.layout.layout_search_2, null);
        final EditText userIdEdt = (EditText)searchView.findViewById(R.id.userIdEdt);
        final TextView userNameTxt  = (TextView)searchView.findViewById(R.id.userNameTxt);
        final EditText startYearEdt = (EditText)searchView.findViewById(R.id.startYearEdt), startMonthEdt = (EditText)searchView.findViewById(R.id.startMonthEdt);
        final EditText endYearEdt = (EditText)searchView.findViewById(R.id.endYearEdt), endMonthEdt = (EditText)searchView.findViewById(R.id.endMonthEdt);
        // Each call attaches a click listener that opens a wheel over the given labels and writes
        // the picked label, and its index as the tag, into the field.
        alertYearMonthWheal(startYearEdt, Tools.getYearStrs());
        alertYearMonthWheal(startMonthEdt, monthStrs);
        alertYearMonthWheal(endYearEdt, Tools.getYearStrs());
        alertYearMonthWheal(endMonthEdt, monthStrs);
        userIdEdt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                System.out.println("^^^^^^^ userIdEdt ^^^^^^onClick ^^^^^^^^");
                final View selectView = LayoutInflater.from(TempoActivity.this).inflate(R.layout.layout_user_id_wheel, null);
                final WheelView wheel = (WheelView)selectView.findViewById(R.id.userWheelView);
                final AlertDialog.Builder builder = new AlertDialog.Builder(TempoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setView(selectView);
                final AlertDialog alertDialog = builder.create();
                Button confirmBtn = (Button)selectView.findViewById(R.id.userWheelButton);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wheel index maps straight into Tools.getUserIds(), the same array
                        // the wheel adapter shows, so the two must stay the same list.
                        int currentItem = wheel.getCurrentItem();
                        System.out.println("^^^^^ currentItem is ^^^^:" +  currentItem);
                        String userId = Tools.getUserIds()[currentItem];
                        userIdEdt.setText(userId);
                        UserInfo userInfo = fit_service.getUserInfoFromDataBase(userId);
                        // The name is shown only when a stored user matches the id; otherwise the
                        // label keeps whatever it showed before.
                        if(userInfo != null){
                            userNameTxt.setText(userInfo.getUserName());
                        }
                        alertDialog.dismiss();
                    }
                });
                System.out.println("^^^^^^\ufffd\ufffdshowSelectDialog\ufffd\ufffd^^^^^^");
                wheel.setVisibleItems(5);
                wheel.setCyclic(false);
                wheel.setAdapter(new ArrayWheelAdapter<String>(Tools.getUserIds()));
                wheel.setCurrentItem(0);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {}
                });
                wheel.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {}
                    @Override
                    public void onScrollingFinished(WheelView wheel) {}
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {}
                });
                // The window attributes are read and changed after show(), once the dialog window
                // exists.
                alertDialog.show();
                alertDialog.getWindow().setGravity(Gravity.END);
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                // Integer arithmetic truncates: on a 1080 by 1920 screen the dialog becomes 2160/7
                // = 308 pixels wide and 7680/7 = 1097 pixels high, pinned to the end edge.
                params.width= getScreenWidth() * 2 / 7;
                params.height= getScreenHeight() * 4 / 7;
                System.out.println("^^^^^ getScreenWidth and getScreenHeight is ^^^^^:" + getScreenWidth() + "  ,  " + getScreenHeight());
                System.out.println("^^^^^ the selected dialog width and height is ^^^^^:" + params.width + "  ,  " + params.height);
                alertDialog.getWindow().setAttributes(params);
            }
        });
        Calendar calendar = Calendar.getInstance();
        // Default range runs from a fixed start year in January to the current year and month.
        startYearEdt.setText(Integer.toString(2017));
        startMonthEdt.setTag(0);
        startMonthEdt.setText(monthStrs[0]);
        endYearEdt.setText(Integer.toString(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, so the tag is the index into monthStrs; for March, MONTH
        // is 2 and the field shows monthStrs[2].
        endMonthEdt.setTag(calendar.get(Calendar.MONTH));
        endMonthEdt.setText(monthStrs[calendar.get(Calendar.MONTH)]);
        final AlertDialog alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
        // setContentView is called after show(), replacing the dialog's own content with the
        // search layout.
        alert.show();
        alert.setContentView(searchView);
        // Clearing ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText fields inside
        // this dialog.
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button cancelBtn = (Button)searchView.findViewById(R.id.cancelBtn), conBtn = (Button)searchView.findViewById(R.id.okBtn);
        conBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start and end dates come from the year and month fields via Tools helpers.
                Calendar startDate = Tools.getStartDateFromYearMontEdt(startYearEdt, startMonthEdt);
                Calendar endDate = Tools.getEndDateFromYearMontEdt(endYearEdt, endMonthEdt);
                tempoInfoList.clear();
                // The trimmed user-id text goes to the database filter with the dates; field and
                // adapter then share the new list, so item positions in onItemClick still index
                // the right record.
                tempoInfoList = fit_service.getTemposWithFilterFromDataBase(userIdEdt.getText().toString().trim(), startDate, endDate);
                mAdapter.updateList(tempoInfoList);
                alert.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked Button is passed on; alertDatePickerView returns at once for any
                // view that is not an EditText.
                alertDatePickerView(v);
                alert.dismiss();
            }
        });
    }

   /**
    * Turns an EditText into a tap-to-pick field over strs; views of any other type are left
    * unchanged.
    */
   private void alertYearMonthWheal(View view, String[] strs){
       final String[] resultStrs  = strs;
       if(!(view instanceof  EditText))
           return;
       final EditText editView = (EditText)view;
       editView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               final View selectView = LayoutInflater.from(TempoActivity.this).inflate(R.layout.layout_user_id_wheel, null);
               final WheelView wheel = (WheelView)selectView.findViewById(R.id.userWheelView);
               WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
               int width = manager.getDefaultDisplay().getWidth();
               ViewGroup.LayoutParams params = wheel.getLayoutParams();
               // The wheel takes a third of the display width, for example 360 pixels on a
               // 1080-pixel screen.
               params.width = width / 3;
               wheel.setLayoutParams(params);
               final AlertDialog.Builder builder = new AlertDialog.Builder(TempoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
               builder.setView(selectView);
               final AlertDialog alertDialog = builder.create();
               Button confirmBtn = (Button)selectView.findViewById(R.id.userWheelButton);
               confirmBtn.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       int currentItem = wheel.getCurrentItem();
                       System.out.println("^^^^^ currentItem is ^^^^:" +  currentItem);
                       // The tag records the picked index, so a month field keeps both the label
                       // and its zero-based month number.
                       String result = resultStrs[currentItem];
                       editView.setText(result);
                       editView.setTag(currentItem);
                       alertDialog.dismiss();
                   }
               });
               System.out.println("^^^^^^\ufffd\ufffdshowSelectDialog\ufffd\ufffd^^^^^^");
               wheel.setVisibleItems(5);
               wheel.setCyclic(false);
               wheel.setAdapter(new ArrayWheelAdapter<String>(resultStrs));
               // Every opening starts the wheel at the first entry, whatever the field currently
               // holds.
               wheel.setCurrentItem(0);
               wheel.addChangingListener(new OnWheelChangedListener() {
                   @Override
                   public void onChanged(WheelView wheel, int oldValue, int newValue) {}
               });
               wheel.addScrollingListener(new OnWheelScrollListener() {
                   @Override
                   public void onScrollingStarted(WheelView wheel) {}
                   @Override
                   public void onScrollingFinished(WheelView wheel) {}
               });
               alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                   @Override
                   public void onDismiss(DialogInterface dialog) {}
               });
               alertDialog.show();
               alertDialog.getWindow();
               WindowManager.LayoutParams params_1 = alertDialog.getWindow().getAttributes();
               // Three sevenths of the width, such as 3240/7 = 462 pixels on a 1080-pixel screen
               // after truncation.
               params_1.width= getScreenWidth() *3 / 7;
               params_1.height= getScreenHeight() * 4 / 7;
               System.out.println("^^^^^ getScreenWidth and getScreenHeight is ^^^^^:" + getScreenWidth() + "  ,  " + getScreenHeight());
               System.out.println("^^^^^ the selected dialog width and height is ^^^^^:" + params_1.width + "  ,  " + params_1.height);
               alertDialog.getWindow().setAttributes(params_1);
           }
       });

   }


    @SuppressLint("InflateParams")
    private void alertDatePickerView(final View view){
        // Only an EditText can receive the picked date; for any other view no dialog is shown.
        if(!(view instanceof EditText) )
            return;
        final EditText timeEdit = (EditText)view;
        View dateView = LayoutInflater.from(TempoActivity.this).inflate(R.layout.layout_date_picker, null);
        final DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.datePicker);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);//设置键盘不弹出
        System.out.println("^^^^^ year of datePicker is ^^^" + datePicker.getYear() + " ^^^^ month is ^^^^:" +  datePicker.getMonth() + "^^^^^^ day of month is ^^^^:" + datePicker.getDayOfMonth());
        AlertDialog.Builder builder = new AlertDialog.Builder(TempoActivity.this,AlertDialog.THEME_HOLO_LIGHT );
        builder.setView(dateView);
        //按了OK键后，datePicker界面消失
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String year = Integer.toString(datePicker.getYear());
                // DatePicker months are zero-based, so December, index 11, is written as "12".
                String month = Integer.toString(datePicker.getMonth()+1);
                String day = Integer.toString(datePicker.getDayOfMonth());
                // Tools.getStringFromDate builds the text written into the field from the year,
                // month and day strings.
                timeEdit.setText(Tools.getStringFromDate(year, month, day));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void deleteTempo(){
        // The Iterator's own remove is needed; removing through the list while a for-each loop
        // walks it would throw ConcurrentModificationException.
        for(Iterator<TempoInfo> it = tempoInfoList.iterator();it.hasNext();) {
            TempoInfo tempoInfo = it.next();
            if(tempoInfo.isChecked()){
                it.remove();
                mAdapter.notifyDataSetChanged();
                // Each checked record is dropped both from the shown list and, by its id, from the
                // database.
                fit_service.deleteTempoFromDataBase(tempoInfo.getId());
            }
        }
        System.out.println("^^^^^^ userInfoList size is ^^^" + tempoInfoList.size());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback was registered only if the service connected, so unregistering is guarded
        // the same way; unbinding runs in both cases.
        if (fit_service != null) {
            fit_service.UnRegisterServiceCallBack(TempoActivity.this);
        }
        this.service_wapper.unbindManagerService();
    }

    private int getScreenWidth() {
        // Both size helpers read the full default-display metrics in pixels and feed the dialog
        // sizing above.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


    /**
     * These ServiceCallBack methods do nothing; this screen reacts to none of these device or data
     * events.
     */
    @Override
    public void onDeviceStatusChanged(boolean connected) {}

    @Override
    public void onceDataReceived(byte[] data) {}

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {}

    @Override
    public void onDeviceInfoGot() {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes tempoInfoList directly, which holds the same list the adapter displays.
        TempoInfo selectTempoInfo = tempoInfoList.get(position);
        if(itemCheckable){
            // In edit mode a tap flips the checked flag and redraws; outside it the record opens
            // in TempoDetailActivity.
            selectTempoInfo.setChecked(!selectTempoInfo.isChecked());
            mAdapter.notifyDataSetChanged();
        }else {
            Intent intent = new Intent(TempoActivity.this, TempoDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_TEMPO_INFO, selectTempoInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Receives the bind result from FitServiceBindWrapper and finishes the setup that onCreate
     * cannot do before the service exists.
     */
    private class FitService extends FitServiceBindWrapper {
        @Override
        public void serviceConnected(FitManagerService service) {
            fit_service = service;
            fit_service.registerServiceCallBack(TempoActivity.this);
            // Order matters: the list must be loaded before the adapter is built on it, and
            // updateSomeView needs mAdapter to exist.
            initListView();
            mAdapter = new TempoAdapter(TempoActivity.this, tempoInfoList);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(TempoActivity.this);
            updateSomeView(itemCheckable);
        }

        @Override
        public void serviceDisconnected() {
            // Only the service reference is cleared; the adapter and list keep showing the last
            // loaded records.
            fit_service = null;
        }
    }
}

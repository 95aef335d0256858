/*
 * Shows stored result records that come from a bound FitManagerService, and lets the user browse
 * them, filter them by user id and a year-month range, open one in a detail screen, delete checked
 * ones, or export all of them to a CSV file and share it. onCreate only wires up the views and
 * starts the bind; the list is first filled when the FitService wrapper's serviceConnected runs,
 * so fit_service and mAdapter stay null until then. chronoInfoList and itemCheckable are shared by
 * the click handlers, the adapter and the delete and search paths. Export runs as two steps: the
 * share icon asks for storage permission, and the permission library's success callback then calls
 * sendFile.
 */
package com.briviro.leap.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.briviro.leap.util.ChronoAdapter;
import com.briviro.leap.util.ChronoInfo;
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

/**
 * 成绩管理界面
 */

public class ChronoActivity extends TitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FitManagerService.ServiceCallBack {
    /**
     * Rows come from mAdapter; onItemClick turns a row position back into an entry of
     * chronoInfoList, so the list and the adapter must hold their entries in the same order.
     */
    private ListView listView;//列表视图
    private ChronoAdapter mAdapter;
    private TextView rightTitle;
    /**
     * Binding helper created in onCreate and unbound in onDestroy; its serviceConnected callback
     * fills fit_service.
     */
    private FitService service_wapper;
    /**
     * Stays null until the service connects and is set back to null on disconnect; sendFile and
     * onDestroy check for null before using it.
     */
    private FitManagerService fit_service = null;

    /**
     * true while in edit mode: a row tap then toggles its check mark instead of opening the detail
     * screen.
     */
    private boolean itemCheckable = false;//当点击编辑，每条项目都显示出CheckBox。
    private ImageView searchImg;
    private String[] yearStrs = Tools.getYearStrs();//得到日期字符串
    private String[] monthStrs;
    private ImageView updateImg;
    private ImageView deleteImg;


    /**
     * Starts empty and is replaced by whole lists from the service, both on connect and after each
     * search, rather than filled in place.
     */
    private ArrayList<ChronoInfo> chronoInfoList = new ArrayList<ChronoInfo>();

    /**
     * Request code for the detail screen; onActivityResult handles only results that carry this
     * code together with RESULT_OK.
     */
    private static final int UPDATE_CHRONO_REQUEST = 1;//修改成绩界面的请求代码

    /**
     * Extra key used both to send the row position to the detail screen and to read it back from
     * the result, so that screen must return the position under the same key.
     */
    private static final String UPDATE_CHRONO_POSITION = "chronoPos";
    private static final String KEY_CHRONO_INFO = "chronoInfo";
    private ImageView mainBackIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chrono);
        setTitle(R.string.chrono_records,this);

		/* 开启服务service */
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);

		/* 初始化视图 */
        mainBackIcon = (ImageView) findViewById(R.id.main_back);
        mainBackIcon.setVisibility(View.VISIBLE);
        mainBackIcon.setOnClickListener(this);
        rightTitle = (TextView) findViewById(R.id.right_title);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setOnClickListener(this);

        searchImg = (ImageView) findViewById(R.id.search_chrono);
        searchImg.setOnClickListener(this);
        searchImg.setVisibility(View.VISIBLE);

        updateImg = (ImageView) findViewById(R.id.update_chrono);
        updateImg.setOnClickListener(this);
        updateImg.setVisibility(View.VISIBLE);


        deleteImg = (ImageView) findViewById(R.id.delete_chrono);
        deleteImg.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.chronoList);
        listView.setOnItemClickListener(this);


        monthStrs = getResources().getStringArray(R.array.months);
    }


    private void initListView() {
        System.out.println("^^^^^^ initListView ^^^^^^^^");
        // The list from the database becomes the shared list; serviceConnected hands it to the new
        // adapter, so this must run before the adapter is built.
        chronoInfoList = fit_service.getAllBlocksFormDatatBase();


    }

    private void updateSomeView(boolean isCheckable) {
        // Entering edit mode shows the delete icon and relabels the title button as "cancel";
        // leaving edit mode hides the icon again.
        if (isCheckable) {
            //当前为可点击状态
            rightTitle.setText(R.string.cancel);
            deleteImg.setVisibility(View.VISIBLE);
        } else {
            //当前为不可点击状态
            rightTitle.setText(R.string.edit);
            deleteImg.setVisibility(View.GONE);
            // Clears every check mark when edit mode ends, so the next edit session starts with
            // nothing selected and deleteChrono cannot act on stale selections.
            for (ChronoInfo entity : chronoInfoList) {
                entity.setChecked(false);
            }
        }
        // The adapter needs the flag as well so it knows whether to draw the check boxes, then
        // refreshes.
        mAdapter.setItemCheckable(isCheckable);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.main_back:
                //返回主页
                ChronoActivity.this.finish();
                break;
            case R.id.right_title:
                //“编辑”按钮
                if (mAdapter == null) break;
                // Each tap flips the mode; a second tap leaves edit mode and clears all checks
                // through updateSomeView.
                itemCheckable = !itemCheckable;//点击后反转标记
                updateSomeView(itemCheckable);
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.search_chrono:
                //搜索成绩
                alertSearch();
                break;
            case R.id.update_chrono:
                //导出并分享
                PermissionGen.with(this).addRequestCode(util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).request();

                break;
            case R.id.delete_chrono:
                //删除
                deleteChrono();
                break;

            default:
                break;
        }
    }

    /**
     * requestCode must match the code passed in onClick. Only then does the library route the
     * grant or denial to these methods.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
    public void fileReadPermissionSucceed() {
        System.out.println("^^^^^^^^^ fileReadPermissionSucceed ^^^^^^^^");
        sendFile();
    }


    @PermissionFail(requestCode = util.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
    private void fileReadPermissionFailed() {
        System.out.println("^^^^^^^^ fileReadPermissionFailed ^^^^^^^^");
    }

    /**
     * The service writes every time record to a CSV file; when it returns null nothing is shared
     * and the user sees nothing happen.
     */
    private void sendFile() {
        if (fit_service == null) return;
        File file = fit_service.exportAllTimeRecordsToCSV();

        if (file != null) {


        /* Create the Intent */
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        /* Fill it with Data */
            emailIntent.setType("application/vnd.ms-excel");



            if (file != null && file.exists() && file.isFile()) {
                // This contains the file URI to attach to the mail.
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri uri = FileProvider.getUriForFile(this, "com.briviro.leap.fileprovider", file);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }

            }
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "I have successfully share my message through my app");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Wrapping the send intent in a chooser makes the user pick the target app every time
            // instead of using a saved default.
            startActivity(Intent.createChooser(emailIntent, "Share"));
        }
    }


    /**
     * Builds the filter dialog. Each year and month field opens its own wheel picker, the user id
     * field opens a wheel of known ids, and OK replaces the shown list with the matching records.
     */
    private void alertSearch() {
        //设置自定义视图
        View view = LayoutInflater.from(this).inflate(R.layout.layout_search_2, null);

        final EditText userIdEdt = (EditText) view.findViewById(R.id.userIdEdt);
        final TextView userNameTxt = (TextView) view.findViewById(R.id.userNameTxt);
        final EditText startYearEdt = (EditText) view.findViewById(R.id.startYearEdt);
        final EditText startMonthEdt = (EditText) view.findViewById(R.id.startMonthEdt);
        final EditText endYearEdt = (EditText) view.findViewById(R.id.endYearEdt);
        final EditText endMonthEdt = (EditText) view.findViewById(R.id.endMonthEdt);

        //为各编辑框设置监听器
        alertYearMonthWheal(startYearEdt, Tools.getYearStrs());
        alertYearMonthWheal(startMonthEdt, monthStrs);
        alertYearMonthWheal(endYearEdt, Tools.getYearStrs());
        alertYearMonthWheal(endMonthEdt, monthStrs);


        //为用户Id输入编辑框设置监听器，由于用户Id条目较多，所以需要特别处理
        userIdEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("^^^^^^^ userIdEdt ^^^^^^onClick ^^^^^^^^");
                //设置对话框视图
                View wheelSelectView = LayoutInflater.from(ChronoActivity.this).inflate(R.layout.layout_user_id_wheel, null);
                //获取滑轮视图
                final WheelView wheelView = (WheelView) wheelSelectView.findViewById(R.id.userWheelView);
                //创建AlertDialog.Builder
                AlertDialog.Builder wheelBuilder = new AlertDialog.Builder(ChronoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                //设置视图
                wheelBuilder.setView(wheelSelectView);
                //创建对话框
                final AlertDialog wheelViewDialog = wheelBuilder.create();

                //获取“确定”按钮
                final Button okBtn = (Button) wheelSelectView.findViewById(R.id.userWheelButton);

                //对“确定”按钮设置监听器
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取滑轮当前条目
                        int currentIndex = wheelView.getCurrentItem();
                        System.out.println("^^^^^ currentItem is ^^^^:" + currentIndex);
                        // The index from the wheel is applied to a new call of Tools.getUserIds(),
                        // so it only points at the shown id if that call returns the same entries
                        // as the array given to the wheel adapter below.
                        String userId = Tools.getUserIds()[currentIndex];
                        //设置Id编辑框文本
                        userIdEdt.setText(userId);
                        //如果存在该用户，则需要设置用户名
                        UserInfo userInfo = fit_service.getUserInfoFromDataBase(userId);
                        // If no user has that id, the name label keeps whatever it showed before.
                        if (userInfo != null) {
                            String userName = userInfo.getUserName();
                            //设置用户名文本
                            userNameTxt.setText(userName);
                        }

                        //消失
                        wheelViewDialog.dismiss();

                    }
                });

                System.out.println("^^^^^^\ufffd\ufffdshowSelectDialog\ufffd\ufffd^^^^^^");
                //设置可见滑轮条目数量为5
                wheelView.setVisibleItems(5);
                //设置滑轮不为循环结构
                wheelView.setCyclic(false);
                //设置滑轮控件的适配器
                wheelView.setAdapter(new ArrayWheelAdapter<String>(Tools.getUserIds()));
                //设置wheelView的第一条目
                wheelView.setCurrentItem(0);

                //为之设置OnWheelChangedListener监听器
                wheelView.addChangingListener(new OnWheelChangedListener() {

                    public void onChanged(WheelView wheel, int oldValue, int newValue) {

                    }
                });


                //为wheelView设置滑轮监听器
                wheelView.addScrollingListener(new OnWheelScrollListener() {

                    public void onScrollingStarted(WheelView wheel) {

                    }

                    public void onScrollingFinished(WheelView wheel) {

                    }
                });


                wheelViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                wheelViewDialog.show();
                Window dialogWindow = wheelViewDialog.getWindow();
                WindowManager.LayoutParams lp = wheelViewDialog.getWindow().getAttributes();
                // Multiplying before dividing keeps integer division from giving zero (2 / 7 alone
                // is 0); on a 1080 × 1920 screen the dialog becomes 2160 / 7 = 308 by 7680 / 7 =
                // 1097 pixels.
                lp.width = getScreenWidth() * 2 / 7; // 宽度为屏幕的百分比
                lp.height = getScreenHeight() * 4 / 7; //高度为屏幕高度的百分比
                System.out.println("^^^^^ getScreenWidth and getScreenHeight is ^^^^^:" + getScreenWidth() + "  ,  " + getScreenHeight());
                System.out.println("^^^^^ the selected dialog width and height is ^^^^^:" + lp.width + "  ,  " + lp.height);
                // The size is set after show(), once the dialog's window has been created.
                dialogWindow.setAttributes(lp);

            }
        });

        Calendar calendar = Calendar.getInstance();


        //设置开始年编辑框文本
        startYearEdt.setText(Integer.toString(2017));
        // The tag stores the month as a 0-based index into monthStrs, the same form the wheel's OK
        // button stores, so a field keeps the same shape whether it was filled by default or by
        // the user.
        startMonthEdt.setTag(0);
        startMonthEdt.setText(monthStrs[0]);

        endYearEdt.setText(Integer.toString(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is 0-based, so in March it yields 2 and the field shows monthStrs[2] with
        // tag 2, which means the default range ends at the current month.
        endMonthEdt.setTag(calendar.get(Calendar.MONTH));
        endMonthEdt.setText(monthStrs[calendar.get(Calendar.MONTH)]);


        final AlertDialog alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();

        // AlertDialog installs its own layout when it is first shown, so the custom view is set
        // only after show(); set before that, it would be replaced.
        alert.show();
        alert.setContentView(view);

        // AlertDialog sets this flag when its content has no text input, which keeps the soft
        // keyboard from appearing; clearing it lets the keyboard serve the EditTexts in the custom
        // view.
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //获取按钮并设置监听器

        //取消按钮
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);


        //“确定”按钮
        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //读取用户编辑的数据

                //获取开始日期Calendar

                Calendar startDate = Tools.getStartDateFromYearMontEdt(startYearEdt, startMonthEdt);

                //获取结束日期Calendar

                Calendar endDate = Tools.getEndDateFromYearMontEdt(endYearEdt, endMonthEdt);


                //清空当前的列表,更新后再设置
                chronoInfoList.clear();


                //获取符合条件的信息
                chronoInfoList = fit_service.getBlocksWithFilterFromDataBase(userIdEdt.getText().toString().trim(), startDate, endDate);

                //更新适配器数据
                mAdapter.updateList(chronoInfoList);
                //dismiss
                alert.dismiss();


            }
        });

        // The cancel button also closes the filter dialog; alertDatePickerView goes on only when
        // its argument is an EditText.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //显示日期选择对话框
                alertDatePickerView(v);
                alert.dismiss();

            }
        });

    }


    /**
     * 为年月编辑框设置滑轮选择监听器
     *
     * @param view
     * @param wheelStrs
     */
    private void alertYearMonthWheal(View view, final String[] wheelStrs) {
        // Only EditText fields get a picker; any other view passed in is left unchanged.
        if (!(view instanceof EditText)) {
            return;
        }

        final EditText editText = (EditText) view;
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置对话框视图
                View wheelSelectView = LayoutInflater.from(ChronoActivity.this).inflate(R.layout.layout_user_id_wheel, null);
                //获取滑轮视图
                final WheelView wheelView = (WheelView) wheelSelectView.findViewById(R.id.userWheelView);

                int width;

                final WindowManager windowManager = (WindowManager) ChronoActivity.this
                        .getSystemService(Context.WINDOW_SERVICE);
                final Display display = windowManager.getDefaultDisplay();
                // Display.getWidth() gives the default display's width in pixels; a third of it,
                // for example 1080 / 3 = 360, becomes the wheel's width.
                width = display.getWidth();


                //三等分宽度
                ViewGroup.LayoutParams wheelViewBoard = wheelView.getLayoutParams();
                wheelViewBoard.width = width / 3;
                wheelView.setLayoutParams(wheelViewBoard);


                //创建AlertDialog.Builder
                AlertDialog.Builder wheelBuilder = new AlertDialog.Builder(ChronoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                //设置视图
                wheelBuilder.setView(wheelSelectView);
                //创建对话框
                final AlertDialog wheelViewDialog = wheelBuilder.create();

                //获取“确定”按钮
                final Button okBtn = (Button) wheelSelectView.findViewById(R.id.userWheelButton);

                //对“确定”按钮设置监听器
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取滑轮当前条目
                        int currentIndex = wheelView.getCurrentItem();
                        System.out.println("^^^^^ currentItem is ^^^^:" + currentIndex);
                        // The index is applied to the same array the wheel adapter shows, so it
                        // always names the row the user sees.
                        String wheelStr = wheelStrs[currentIndex];
                        //设置编辑框文本
                        editText.setText(wheelStr);
                        //设置Tag为滑轮条目的索引
                        editText.setTag(currentIndex);

                        //消失
                        wheelViewDialog.dismiss();

                    }
                });

                System.out.println("^^^^^^\ufffd\ufffdshowSelectDialog\ufffd\ufffd^^^^^^");

                //设置可见滑轮条目数量为5
                wheelView.setVisibleItems(5);
                //设置滑轮不为循环结构
                wheelView.setCyclic(false);
                //设置滑轮控件的适配器
                wheelView.setAdapter(new ArrayWheelAdapter<String>(wheelStrs));

                //设置wheelView的第一条目
                wheelView.setCurrentItem(0);

                //为之设置OnWheelChangedListener监听器
                wheelView.addChangingListener(new OnWheelChangedListener() {

                    // The listeners are left empty because the OK button reads the wheel position
                    // directly when it is pressed.
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {

                    }
                });


                //为wheelView设置滑轮监听器
                wheelView.addScrollingListener(new OnWheelScrollListener() {

                    public void onScrollingStarted(WheelView wheel) {

                    }

                    public void onScrollingFinished(WheelView wheel) {

                    }
                });


                wheelViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                wheelViewDialog.show();
                Window dialogWindow = wheelViewDialog.getWindow();
                WindowManager.LayoutParams lp = wheelViewDialog.getWindow().getAttributes();
                // Same sizing rule as the id dialog but wider: on a 1080-pixel-wide screen, 3240 /
                // 7 = 462 pixels.
                lp.width = getScreenWidth() * 3 / 7; // 宽度为屏幕的百分比
                lp.height = getScreenHeight() * 4 / 7; //高度为屏幕高度的百分比
                System.out.println("^^^^^ getScreenWidth and getScreenHeight is ^^^^^:" + getScreenWidth() + "  ,  " + getScreenHeight());
                System.out.println("^^^^^ the selected dialog width and height is ^^^^^:" + lp.width + "  ,  " + lp.height);
                dialogWindow.setAttributes(lp);
            }
        });


    }


    /**
     * 显示日期选择对话框
     *
     * @param view
     */
    private void alertDatePickerView(View view) {
        if (!(view instanceof EditText)) {
            return;
        }

        final EditText timeEdit = (EditText) view;

        //获取日期选择视图并创建对话框
        View datePickerView = LayoutInflater.from(this).inflate(R.layout.layout_date_picker, null);

        final DatePicker datePicker = (DatePicker) datePickerView.findViewById(R.id.datePicker);
        // Blocking descendant focus keeps the picker's inner text fields from taking focus and
        // bringing up the keyboard, so the date is changed only by its spinners or calendar.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        System.out.println("^^^^^ year of datePicker is ^^^" + datePicker.getYear() +
                " ^^^^ month is ^^^^:" + datePicker.getMonth() + "^^^^^^ day of month is ^^^^:" + datePicker.getDayOfMonth());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);


        builder.setView(datePickerView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //获取用户选择的年、月、日
                String year = Integer.toString(datePicker.getYear());
                // DatePicker months are 0-based, so March comes back as 2 and is written as "3".
                String month = Integer.toString(datePicker.getMonth() + 1);
                String day = Integer.toString(datePicker.getDayOfMonth());

                //格式化为日期字符串
                String dateStr = Tools.getStringFromDate(year, month, day);


                //设置时间编辑框
                timeEdit.setText(dateStr);

            }
        });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create().show();

    }


    /**
     * 删除选中的成绩记录
     */
    private void deleteChrono() {
        //遍历整个列表
        for (Iterator<ChronoInfo> it = chronoInfoList.iterator(); it.hasNext(); ) {
            ChronoInfo chronoInfo = it.next();
            if (chronoInfo.isChecked()) {
                it.remove();

                //添加刷新适配器
                mAdapter.notifyDataSetChanged();
                //同时需要从数据库中删除
                fit_service.deleteChronoFromDataBase(chronoInfo.getId());
            }
        }
        System.out.println("^^^^^^ userInfoList size is ^^^" + chronoInfoList.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //根据可点击性决定是否启动SplitDetailActivity

        ChronoInfo chronoInfo = chronoInfoList.get(position);
        // In edit mode a tap only flips that row's check mark; deleteChrono later acts on the
        // marked rows.
        if (itemCheckable) {
            //在当前可点击状态，则需要针对复选框动作
            chronoInfo.setChecked(!chronoInfo.isChecked());//反置
            mAdapter.notifyDataSetChanged();
        } else {
            //非编辑状态，则需要启动成绩详细信息界面
            Intent intent = new Intent(this, SplitDetailActivity.class);
            Bundle bundle = new Bundle();
            // The position travels out and back with the result, so onActivityResult can update
            // the same row without searching for it.
            intent.putExtra(UPDATE_CHRONO_POSITION, position);
            // ChronoInfo goes through the Bundle as a Serializable, so the detail screen gets it
            // in serialized form.
            bundle.putSerializable(KEY_CHRONO_INFO, chronoInfo);//放置实体类实现序列化，即实现Serializable接口
            intent.putExtras(bundle);
            startActivityForResult(intent, UPDATE_CHRONO_REQUEST);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UPDATE_CHRONO_REQUEST && resultCode == RESULT_OK) {
            //在修改成绩界面点击了确定按钮
            System.out.println("^^^^^^ UPDATE_CHRONO_REQUEST  RESULT_OK^^^");
            // The position defaults to -1 when the extra is missing, and it is passed on to
            // updateItem unchanged.
            int position = data.getIntExtra(UPDATE_CHRONO_POSITION, -1);
            ChronoInfo updatedUserInfo = (ChronoInfo) data.getSerializableExtra("updatedChrono");
            //更新原ChronoInfo
            if (mAdapter != null) mAdapter.updateItem(position, updatedUserInfo);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("^^^^^ onDestroy of ChronoActivity ^^^^^^");
        // The callback was registered only when the service connected, so unregistering needs a
        // live reference; the unbind below runs in every case.
        if (fit_service != null) {
            fit_service.UnRegisterServiceCallBack(this);
        }
        service_wapper.unbindManagerService();
    }

    /**
     * 获取屏幕的宽度
     *
     * @return 宽度像素
     */
    private int getScreenWidth() {
        // Measures the default display's current pixel size each time it is called, so the dialog
        // sizes follow the display's metrics at the moment a dialog opens.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    /**
     * 获取屏幕的高度
     *
     * @return 高度像素
     */
    private int getScreenHeight() {
        // Same measurement as getScreenWidth, but it returns the height in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return height;
    }


    /**
     * Links the service's connect and disconnect events to the activity's state; all list loading
     * and adapter setup wait for the connect event.
     */
    private class FitService extends FitServiceBindWrapper {
        @Override
        public void serviceConnected(FitManagerService service) {
            // fit_service must be set before initListView, which reads records through it, and the
            // adapter must exist before updateSomeView, which uses mAdapter.
            fit_service = service;
            fit_service.registerServiceCallBack(ChronoActivity.this);
            //初始化界面和数据

            initListView();

            //构造适配器

            mAdapter = new ChronoAdapter(ChronoActivity.this, chronoInfoList);

            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(ChronoActivity.this);
            // Applies the current mode, which is browse mode on first connect, so the title reads
            // "edit" and the delete icon is hidden.
            updateSomeView(itemCheckable);

        }

        @Override
        public void serviceDisconnected() {
            // The adapter and the rows already shown stay in place; only the service reference is
            // cleared.
            fit_service = null;
        }
    }


    /**
     * This screen implements the service callbacks only to register for them; the device and data
     * events are left empty here.
     */
    @Override
    public void onDeviceInfoGot() {


    }


    @Override
    public void onceDataReceived(final byte[] bodyBuffer) {
    }


    @Override
    public void onDeviceStatusChanged(boolean status) {
    }


    @Override
    public void onDeviceFound(BluetoothDevice device, int flag) {

    }
}

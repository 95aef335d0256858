/*
 * Bound Android service that holds one BLE link to a watch, passes link events to registered
 * listeners, and stores the records the watch uploads in content-provider tables. Connection work
 * runs through mHandler messages: MSG_CONNECT_DEVICE builds an AnywayWatch for target_address, and
 * the BLE callbacks onConnectionChanged and onNotify drive is_connected and data intake. Incoming
 * packets are routed by their first and third bytes into tempo, chrono block and split rows. A
 * first block-info packet must come before that block's second info packet and its splits, because
 * it sets isNewBlock and re_chrono_id, which gate and key those writes. Outgoing commands pass
 * through sendCmd, which drops them unless connected, and the pacer upload walks pacerDetailSends
 * with delayed messages while the pack counters track progress. The public query, delete and CSV
 * export methods read the same tables the packet handlers write.
 */
package com.briviro.leap.bluetooth;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.pripheral.AnywayEventWatch;
import com.lannevel.pripheral.AnywayWatch;
import com.briviro.leap.R;
import com.briviro.leap.app.FitApplication;
import com.briviro.leap.data.ChronoLog;
import com.briviro.leap.data.PacerDetailLog;
import com.briviro.leap.data.PacerLog;
import com.briviro.leap.data.SplitLog;
import com.briviro.leap.data.TempoLog;
import com.briviro.leap.data.UserLog;
import com.briviro.leap.ui2.MainActivity;
import com.briviro.leap.util.ChronoInfo;
import com.briviro.leap.util.FileSDCardUtil;
import com.briviro.leap.util.PacerDetailInfo;
import com.briviro.leap.util.PacerInfo;
import com.briviro.leap.util.SplitInfo;
import com.briviro.leap.util.TempoInfo;
import com.briviro.leap.util.Tools;
import com.briviro.leap.util.UserInfo;
import com.ixdenix.bleapi.BleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Implements the BleManager and AnywayWatch callback interfaces, so the service passes itself as
 * the callback when it creates the BleManager in onCreate and when it connects the watch in
 * MSG_CONNECT_DEVICE.
 */
public class FitManagerService extends Service implements BleManager.BleCallback, AnywayWatch.AnywayCallback,
        AnywayWatch.TestAnywayCallback {

    private static final String TAG = "FitManagerService";

    /**
     * Adding 1 to each column makes every sort key a numeric expression, so values compare as
     * numbers even if stored as text (month 10 sorts after month 9 rather than before it); with
     * desc on every key, the newest chrono comes first.
     */
    private static final String CHRONO_ORDER = "(chrono_year+1) desc,(chrono_month +1) desc,(chrono_day+1) desc,(chrono_hour+1) desc,(chrono_min+1) desc,(chrono_sec+1) desc";

    private static final String USER_ORDER = "";

    /**
     * Same numeric, newest-first ordering as CHRONO_ORDER, applied to the tempo time columns.
     */
    private static final String TEMPO_ORDER = "(tempo_year+1) desc,(tempo_month+1) desc,(tempo_day+1) desc,(tempo_hour+1) desc,(tempo_min+1) desc,(tempo_sec+1) desc";

    /**
     * Orders a pacer's detail rows by mul_mode as a number, ascending; this is also the order in
     * which MSG_SEND_PACER_PARAM sends them to the watch.
     */
    private static final String PACERDETAIL_ORDER = "(mul_mode+1) asc";

    /**
     * Two-element pattern of long values in milliseconds, in the form Vibrator methods accept.
     */
    private static final long[] sVibratePattern = new long[] { 1000, 1000 };
    /**
     * Columns read back by name into UserInfo; user_pic is read with getBlob, the others with
     * getString.
     */
    private static final String[] USER_PROJECTION =
            new String[] {
                    "_id",
                    "user_id",
                    "user_name",
                    "user_pic"
            };
    /**
     * Every column named here is read by name when building a TempoInfo, so a column dropped from
     * this array would make getColumnIndex return -1 for it.
     */
    private static final String[] TEMPO_PROJECTION =
            new String[] {
                    "_id",
                    "tempo_user_id",
                    "tempo_year",
                    "tempo_month",
                    "tempo_day",
                    "tempo_hour",
                    "tempo_min",
                    "tempo_sec",
                    "tempo_number",
                    "tempo_point",
                    "tempo_date_time"
            };
    /**
     * Each name here is read by getColumnIndex when a ChronoInfo is built, so this list and the
     * constructor calls in getAllBlocksFormDatatBase and getBlocksWithFilterFromDataBase have to
     * change together.
     */
    private static final String[] CHRONO_PROJECTION =
            new String[] {
                    "_id",
                    "chrono_count",
                    "chrono_lap_count",
                    "chrono_user_id",
                    "chrono_year",
                    "chrono_month",
                    "chrono_day",
                    "chrono_hour",
                    "chrono_min",
                    "chrono_sec",
                    "chrono_fs_no",
                    "chrono_sl_no",
                    "chrono_hour_fs",
                    "chrono_min_fs",
                    "chrono_sec_fs",
                    "chrono_msec_fs",
                    "chrono_rmsec_fs",
                    "chrono_hour_sl",
                    "chrono_min_sl",
                    "chrono_sec_sl",
                    "chrono_msec_sl",
                    "chrono_rmsec_sl",
                    "chrono_hour_avg",
                    "chrono_min_avg",
                    "chrono_sec_avg",
                    "chrono_msec_avg",
                    "chrono_rmsec_avg",
                    "chrono_distance_value",
                    "chrono_distance_unit",
                    "chrono_date_time"
            };
    /**
     * Contains no _id column: split rows are found and deleted only through split_chrono_id, the
     * _id of their chrono row.
     */
    private static final String[] SPLIT_PROJECTION =
            new String[] {
                    "split_chrono_id",
                    "split_chrono_number",
                    "split_lap_number",
                    "chrono_is_split",
                    "split_hour",
                    "split_min",
                    "split_sec",
                    "split_msec",
                    "split_rmsec",
            };
    /**
     * Returns splits in numeric order of their chrono number, which is the row order of the split
     * section in both CSV exports.
     */
    private static String SPLIT_ORDER = "(split_chrono_number+1) asc";

    private static final String[] PACER_PROJECTION =
            new String[] {
                    "_id",
                    "pacer_name"
            };

    /**
     * pacer_id links each detail row to a PacerInfo row; getAllPacerDetailsFromDataBase selects on
     * it.
     */
    private static final String[] PACERDETAIL_PROJECTION =
            new String[] {
                    "_id",
                    "mul_mode",
                    "freq_index",
                    "param_min",
                    "param_sec",
                    "pacer_id"
            };
    /**
     * mBleManager lives from onCreate to onDestroy; mAnywayWatch and connectedBluetoothDevice are
     * set in MSG_CONNECT_DEVICE and set back to null by both disconnect paths.
     */
    private BleManager mBleManager;
    private AnywayWatch mAnywayWatch = null;
    private BluetoothDevice connectedBluetoothDevice = null;


    /**
     * Set by the first block-info packet: true when that block was inserted as a new row, false
     * when it matched an existing row. The second info packet and the split packets only write
     * while it is true.
     */
    private boolean isNewBlock = false;
    /**
     * String form of the _id of the chrono row inserted most recently; the second info packet and
     * the split rows of that block are stored against it.
     */
    private String re_chrono_id;
    /**
     * Set back to zero when a pacer parameter is sent, when cancelConnectCommand runs and on
     * disconnect.
     */
    private int failedCount = 0;


    /**
     * Number of packets in the current pacer upload, one on/off command plus one per detail row;
     * holds 10 until sendMulPacerOnOffParam or sendTimeToMCU first sets it.
     */
    private int wholeSendPackCount = 10;
    /**
     * Count of pacer packets already sent, starting at 1 once the on/off command goes out; it is
     * also one more than the index of the next detail row to send.
     */
    private int sendPackCount = 0;
    /**
     * Total packets the watch says it will upload, taken from its pack-count packet; holds 500
     * until that packet arrives.
     */
    private int wholeReceiveDataPackCount = 500;
    /**
     * Counts large-data and block-complete packets; set back to zero by the pack-count packet and
     * by updateDataFromMCURequest.
     */
    private int receivedPackCount = 0;


    /**
     * Address of the chosen watch; an empty string means none is chosen, which hasConnectHistory
     * reports and which stops the lost-watch notification.
     */
    private String target_address = "";
    /**
     * Becomes true only after a connection whose info setup succeeded, and gates every command
     * sendCmd passes on.
     */
    private boolean is_connected = false;
    private final ServerBinder m_service = new ServerBinder();
    private boolean enterSleep = false;
    /**
     * Keeps the remembered watch address through its mAddress field and saveDevice; onCreate
     * reconnects to it when it is not empty.
     */
    private WatchDeviceManager mWatchDeviceManager;
    /**
     * Result lists shared by the query methods: each query clears and refills its list and returns
     * that same instance, so a list a caller got earlier changes when that query runs again.
     */
    private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
    private ArrayList<TempoInfo> tempoInfos = new ArrayList<TempoInfo>();
    private ArrayList<ChronoInfo> chronoInfos = new ArrayList<ChronoInfo>();
    private ArrayList<SplitInfo> splitInfos = new ArrayList<SplitInfo>();


    private ArrayList<PacerInfo> pacerInfos = new ArrayList<PacerInfo>();
    private ArrayList<PacerDetailInfo> pacerDetailInfos = new ArrayList<PacerDetailInfo>();
    /**
     * Separate copy of the details being uploaded, so later calls to
     * getAllPacerDetailsFromDataBase, which clear pacerDetailInfos, cannot change the list while
     * MSG_SEND_PACER_PARAM is walking it.
     */
    private ArrayList<PacerDetailInfo> pacerDetailSends = new ArrayList<PacerDetailInfo>();


    /**
     * Turns target_address into a BluetoothDevice in MSG_CONNECT_DEVICE.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Supplies the alarm-on-disconnect flag, the pacer enable flag and the id of the pacer to
     * send, and stores the zone value that both disconnect methods set.
     */
    private Config mConfig;

    /**
     * Listeners for raw sent and received bytes, fed by onDataSend and onDataReceived.
     */
    private ArrayList<TestServiceCallBack> mTestCallbacks = new ArrayList<TestServiceCallBack>();
    /**
     * Listeners for link state and scan results; registerServiceCallBack keeps each one at most
     * once.
     */
    private ArrayList<ServiceCallBack> mCallbacks = new ArrayList<ServiceCallBack>();

    /**
     * The four counter getters expose the pacer upload counters and the watch upload counters to
     * callers.
     */
    public int getWholeSendPackCount() {
        System.out.println("^^^^^ wholeSendPackCount in service is ^^^:" + wholeSendPackCount);
        return wholeSendPackCount;
    }

    public int getWholeReceiveDataPackCount() {
        System.out.println("^^^^^ wholeReceiveDataPackCount in service is ^^:" + wholeReceiveDataPackCount);
        return wholeReceiveDataPackCount;
    }

    public int getSendPackCount() {
        System.out.println("^^^^^ sendPackCount in servcie is ^^^^:" + sendPackCount);
        return sendPackCount;
    }

    public int getReceivedPackCount() {
        return receivedPackCount;
    }

    /**
     * onDeviceStatusChanged is called with true from onBleDeviceConnected and with false from
     * onBleDeviceDisConnect; onDeviceFound is called from onFoundDevice for each scan result.
     */
    public static interface ServiceCallBack {
        void onDeviceStatusChanged(boolean isConnected);
        void onceDataReceived(byte[] values);
        void onDeviceFound(BluetoothDevice device, int rssi);
        void onDeviceInfoGot();
    }


    /**
     * Clients get the ServerBinder and call getServiceInterface on it to reach this instance
     * directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return m_service;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * WatchDeviceManager is created first because its saved address is read at the end of this
     * method, and initNotify runs before any connection so that lostNotification exists before a
     * disconnect event can use it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mWatchDeviceManager = new WatchDeviceManager(this);
        mBleManager = BleManager.createBleManager(this, this);
        initNotify();
        mConfig = new Config(this);

        ringPlayer = RingtoneManager.getRingtone(this, RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_ALARM));
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Schedule an alarm that will fire when the day changes
        Calendar endOfDayCalendar = Calendar.getInstance();
        // Moves the calendar to 23:59:59.000 of the current day, the first time the day-change
        // broadcast goes out.
        endOfDayCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endOfDayCalendar.set(Calendar.MINUTE, 59);
        endOfDayCalendar.set(Calendar.SECOND, 59);
        endOfDayCalendar.set(Calendar.MILLISECOND, 0);

        // Broadcast sent at that time and then every AlarmManager.INTERVAL_DAY; both alarm calls
        // use this same PendingIntent, and AlarmManager.RTC does not wake the device when it is
        // asleep.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(
                util.NEWDAY_UPDATE), 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC, endOfDayCalendar.getTimeInMillis(), pi);
        alarmMgr.setRepeating(AlarmManager.RTC, endOfDayCalendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);


        // A watch saved by a past session is reconnected as soon as the service starts, through
        // the same handler message connectDevice uses.
        if (!"".equals(mWatchDeviceManager.mAddress)) {
            target_address = mWatchDeviceManager.mAddress;
            mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The saved watch is kept, so the next start reconnects to it.
        String address = mWatchDeviceManager.mAddress;
        // disconnectFromUserDirectly blanks mAddress and saves it, so the address is read into a
        // local first and then written back and saved again.
        disconnectFromUserDirectly();
        mWatchDeviceManager.mAddress = address;
        mWatchDeviceManager.saveDevice();
        mBleManager.unregisterReceiverBle();

        System.out.println("^^^^^^ onDestroy of service ^^^^^^");
    }

    /**
     * Created while the service is constructed, so its messages run on that thread's looper one at
     * a time; connect, disconnect and the pacer steps are therefore serialized with each other.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_DEVICE:
                    // Cleared first so that a device lookup that returns no device leaves no watch
                    // from an earlier link in place.
                    mAnywayWatch = null;
                    // target_address must hold a valid Bluetooth address here, since
                    // BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for an
                    // invalid one.
                    BluetoothDevice device = adapter.getRemoteDevice(target_address);
                    connectedBluetoothDevice = device;
                    if (connectedBluetoothDevice != null) {
                        mAnywayWatch = AnywayWatch.connectAnywayBracelet(mBleManager, device, FitManagerService.this, FitManagerService.this);
                    }
                    break;

                case MSG_DISCONNECT_DEVICE:
                    // arg1 is 1 only when disconnectDevice was called with need_clear true: the
                    // watch is then forgotten and its notification removed, while arg1 0 keeps the
                    // saved address so the next service start reconnects.
                    if (msg.arg1 == 1) {
                        notificationManager.cancel(2);
                        target_address = "";
                        mWatchDeviceManager.mAddress = "";
                        mWatchDeviceManager.saveDevice();
                    }
                    Log.v("www", "service disconnect " + mBleManager);
                    if (mBleManager != null)
                        mBleManager.disconnect();
                    is_connected = false;
                    mAnywayWatch = null;
                    connectedBluetoothDevice = null;
                    break;


                // One step of the pacer upload: sends detail sendPackCount - 1, then either queues
                // the next step 500 ms later or ends the upload. With three details and
                // sendPackCount starting at 1, the steps send indexes 0, 1 and 2, sendPackCount
                // reaches 4, and 4 > 3 calls cancelConnectCommand; four packets went out, matching
                // wholeSendPackCount of 3 + 1.
                case MSG_SEND_PACER_PARAM:
                    failedCount = 0;
                    // Each field is parsed from its stored string by Tools.getValidIntFromString
                    // before it is narrowed to a byte below.
                    int mulMode = Tools.getValidIntFromString(pacerDetailSends.get(sendPackCount - 1).getMulMode());
                    int freqIndex = Tools.getValidIntFromString(pacerDetailSends.get(sendPackCount - 1).getFreqIndex());
                    int paramMin = Tools.getValidIntFromString(pacerDetailSends.get(sendPackCount - 1).getParamMin());
                    int paramSec = Tools.getValidIntFromString(pacerDetailSends.get(sendPackCount - 1).getParamSec());

                    // The casts keep only the low eight bits of each value, so 300 would go out as
                    // 44; each stored field has to fit in a byte to arrive unchanged.
                    sendCmd(AnywayEventWatch.createPacerParamSendData(new byte[] {(byte)mulMode, (byte)freqIndex,
                            (byte)paramMin, (byte)paramSec}));
                    sendPackCount++;
                    if (sendPackCount > pacerDetailSends.size()) {
                        cancelConnectCommand();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_PACER_PARAM, 500);
                    }
                    break;

            }
        }
    };


    /**
     * Values of msg.what; MSG_STOP_ALARM is posted by onBleDeviceConnected.
     */
    private static final int MSG_CONNECT_DEVICE = 0;
    private static final int MSG_DISCONNECT_DEVICE = 1;

    private static final int MSG_STOP_ALARM = 3;
    private static final int MSG_SEND_PACER_PARAM = 4;

    /**
     * Fetched once in onCreate, as is ringPlayer.
     */
    private Vibrator mVibrator;

    /**
     * lostNotification is posted under id 2 when a remembered watch drops, and id 2 is cancelled
     * on connect and on user disconnect.
     */
    NotificationManager notificationManager;
    Notification lostNotification;

    private Ringtone ringPlayer;

    /**
     * Builds the lost-watch notification once; tapping it opens MainActivity through a
     * PendingIntent with request code 0 and no flags.
     */
    private void initNotify() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setShowWhen(false);
        builder.setContentTitle(getString(R.string.watch_lost));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setTicker(getString(R.string.watch_lost));
        builder.setContentIntent(pendingIntent);
        lostNotification = builder.build();
    }

    /**
     * 注册监听ServiceCallBack的实现类
     */
    public void registerServiceCallBack(ServiceCallBack callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
            System.out.println("------one of ServiceCallback registered in FitManagerService -------size is-----:" + mCallbacks.size());
        }
    }
    public void registerTestServiceCallBack(TestServiceCallBack callback) {
        if (!mTestCallbacks.contains(callback)) {
            mTestCallbacks.add(callback);
            System.out.println("------one of TestServiceCallback registered in FitManagerService -------size is-----:" + mTestCallbacks.size());
        }
    }


    public void UnRegisterTestServiceCallBack(TestServiceCallBack callback) {
        // Removing a listener that was never added leaves the list unchanged.
        mTestCallbacks.remove(callback);
    }

    /**
     * 注销监听ServiceCallBack的实现类
     */
    public void UnRegisterServiceCallBack(ServiceCallBack callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Hands the service instance itself to bound clients, so they call its public methods in the
     * same process.
     */
    public class ServerBinder extends Binder {
        public FitManagerService getServiceInterface() {
            return FitManagerService.this;
        }
    }

    /**
     * Returns whatever BleManager.scanBleDevice reports; each device found arrives later through
     * onFoundDevice and is passed to the listeners.
     */
    public boolean startScan() {
        return mBleManager.scanBleDevice();
    }

    public boolean judgeBluetoothAdapterEnabled() {
        // Reads the default adapter afresh on each call instead of using the adapter field.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            System.out.println("^^^^^^ adapter is not enabled in judge, will return false ^^^^^");
            return false;
        } else {
            System.out.println("^^^^^^ adapter is enabled in judge, will return true ^^^^^");
            return true;
        }
    }

    public void stopScan() {
        mBleManager.stopScan();
    }

    public void connectDevice(String address) {
        // A connect still queued is dropped, so only the address from the latest call is used;
        // target_address is read when the message is handled, not when it is posted.
        if (mHandler.hasMessages(MSG_CONNECT_DEVICE))
            mHandler.removeMessages(MSG_CONNECT_DEVICE);
        target_address = address;
        mHandler.sendEmptyMessage(MSG_CONNECT_DEVICE);

    }

    public void disconnectDevice(boolean need_clear) {
        // Stores -100 as the zone, as disconnectFromUserDirectly also does.
        mConfig.saveZone(-100);

        // Clearing target_address before posting the message means a disconnect event that arrives
        // in between does not post the lost-watch notification, because onBleDeviceDisConnect
        // checks that address.
        if (need_clear) {
            target_address = "";
        }
        mHandler.obtainMessage(MSG_DISCONNECT_DEVICE, need_clear ? 1 : 0, 0).sendToTarget();
    }

    /**
     * Runs at once on the calling thread rather than through mHandler, and always forgets the
     * watch, both in memory and in the saved address.
     */
    public void disconnectFromUserDirectly() {
        mConfig.saveZone(-100);
        target_address = "";
        notificationManager.cancel(2);
        mWatchDeviceManager.mAddress = "";
        mWatchDeviceManager.saveDevice();
        Log.v("www", "service disconnect " + mBleManager);
        if (mBleManager != null)
            mBleManager.disconnect();
        is_connected = false;
        mAnywayWatch = null;
        connectedBluetoothDevice = null;
    }

    public boolean isDeviceConnected() {
        return is_connected;
    }

    /**
     * True once any address has been chosen or restored, even while the link is down.
     */
    public boolean hasConnectHistory() {
        if (!"".equals(target_address)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an empty list when the provider gives no cursor or no rows; otherwise one UserInfo
     * per row, in the order the provider returns for USER_ORDER.
     */
    public ArrayList<UserInfo> getAllUsersFromDataBase() {
        userInfos.clear();
        Cursor cursor = getContentResolver().query(UserLog.User.CONTENT_URI, USER_PROJECTION,
                null, null, USER_ORDER);

        if (cursor == null) {
            return userInfos;
        }
        if (cursor.getCount() == 0) {
            System.out.println("***** \u00fb\ufffd\ufffd\ufffd\u04b5\ufffd  user ********");
            cursor.close();
            return userInfos;
        }

        // Walks every row from the first; each column is looked up by name, so its position in
        // USER_PROJECTION does not matter.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserInfo userInfo = new UserInfo(
                    cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("user_id")),
                    cursor.getString(cursor.getColumnIndex("user_name")),
                    cursor.getBlob(cursor.getColumnIndex("user_pic")));
            userInfos.add(userInfo);
            cursor.moveToNext();
        }
        cursor.close();
        System.out.println("^^^^^^ some daySportInfos got from the database ^^^^^");
        return userInfos;
    }

    /**
     * Matches on user_id and builds a UserInfo from the first matching row only; the result is
     * null when there is no cursor or no match.
     */
    public UserInfo getUserInfoFromDataBase(String userId) {
        String USER_SELECTION = "user_id = ? ";
        String[] USER_SELECTION_ARGS = new String[]{userId};

        UserInfo theUserInfo = null;
        Cursor cursor = getContentResolver().query(UserLog.User.CONTENT_URI,
                USER_PROJECTION, USER_SELECTION, USER_SELECTION_ARGS, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            System.out.println("***** \u00fb\ufffd\ufffd\ufffd\u04b5\ufffd  user ********");
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            theUserInfo = new UserInfo();
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String userName = cursor.getString(cursor.getColumnIndex("user_name"));
            byte[] img = cursor.getBlob(cursor.getColumnIndex("user_pic"));

            theUserInfo.setId(id);
            // The userId argument is stored as given rather than read back from the row; the
            // select made them equal.
            theUserInfo.setUserId(userId);
            theUserInfo.setUserName(userName);
            theUserInfo.setImg(img);

        }
        cursor.close();
        System.out.println("^^^^^^ user name got from  database ^^^^^:" + theUserInfo.getUserName());
        return theUserInfo;
    }

    /**
     * Reads every pacer with no ordering argument, so the row order is the provider's default; the
     * result is the shared pacerInfos list.
     */
    public ArrayList<PacerInfo> getAllPacersFromDataBase() {
        System.out.println("^^^^^ getAllPacersFromDataBase ^^^^^^^^^^^^");
        pacerInfos.clear();
        Cursor cursor = getContentResolver().query(PacerLog.Pacer.CONTENT_URI, PACER_PROJECTION,
                null, null, null);

        if (cursor == null) {
            return pacerInfos;
        }
        if (cursor.getCount() == 0) {
            System.out.println("***** \u00fb\ufffd\ufffd\ufffd\u04b5\ufffd  pacer ********");
            cursor.close();
            return pacerInfos;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PacerInfo pacerInfo = new PacerInfo(
                    cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("pacer_name"))
            );
            System.out.println("^^^^ pacer id is ^^^:" + pacerInfo.getId() +
                    "  ^^^ pacerName is ^^:" + pacerInfo.getPacerName());
            pacerInfos.add(pacerInfo);
            cursor.moveToNext();
        }
        cursor.close();
        System.out.println("^^^^^^ some pacerInfos got from the database ^^^^^");
        return pacerInfos;
    }

    /**
     * Only the detail rows whose pacer_id equals pacerId, ordered by PACERDETAIL_ORDER; an empty
     * list when none match.
     */
    public ArrayList<PacerDetailInfo> getAllPacerDetailsFromDataBase(String pacerId) {
        pacerDetailInfos.clear();
        Cursor cursor = null;
        String selectPacer = "pacer_id = ? ";
        String[] selectPacerArgs = new String[] {pacerId};
        cursor = getContentResolver().query(PacerDetailLog.PacerDetail.CONTENT_URI, PACERDETAIL_PROJECTION,
                selectPacer, selectPacerArgs, PACERDETAIL_ORDER);

        if (cursor == null) {
            return pacerDetailInfos;
        }
        if (cursor.getCount() == 0) {
            System.out.println("***** \u00fb\ufffd\ufffd\ufffd\u04b5\ufffd  pacerDetail ********");
            cursor.close();
            return pacerDetailInfos;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PacerDetailInfo pacerDetailInfo = new PacerDetailInfo(
                    cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("mul_mode")),
                    cursor.getString(cursor.getColumnIndex("freq_index")),
                    cursor.getString(cursor.getColumnIndex("param_min")),
                    cursor.getString(cursor.getColumnIndex("param_sec")),
                    cursor.getString(cursor.getColumnIndex("pacer_id"))
            );
            System.out.println("^^^^ pacerDetail id from data is ^^^:" + pacerDetailInfo.getId());
            pacerDetailInfos.add(pacerDetailInfo);
            cursor.moveToNext();
        }
        cursor.close();
        System.out.println("^^^^^^ some pacerDetailInfos got from the database ^^^^^");
        return pacerDetailInfos;
    }

    /**
     * Copies the rows into pacerDetailSends, the list MSG_SEND_PACER_PARAM reads, so the send
     * order is the mul_mode order of the query.
     */
    private void initPacerDetailSends(String pacerId) {
        pacerDetailSends.clear();
        pacerDetailSends.addAll(getAllPacerDetailsFromDataBase(pacerId));
    }


    /**
     * Every tempo row, newest first, each with its UserInfo attached; this runs one extra user
     * query per row, so the cost grows with the number of tempos.
     */
    public ArrayList<TempoInfo> getAllTemposFromDataBase() {
        tempoInfos.clear();
        Cursor cursor = getContentResolver().query(TempoLog.Tempo.CONTENT_URI, TEMPO_PROJECTION,
                null, null, TEMPO_ORDER);
        if (cursor == null) {
            return tempoInfos;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return tempoInfos;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TempoInfo tempoInfo = new TempoInfo(
                    cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("tempo_user_id")),
                    cursor.getString(cursor.getColumnIndex("tempo_year")),
                    cursor.getString(cursor.getColumnIndex("tempo_month")),
                    cursor.getString(cursor.getColumnIndex("tempo_day")),
                    cursor.getString(cursor.getColumnIndex("tempo_hour")),
                    cursor.getString(cursor.getColumnIndex("tempo_min")),
                    cursor.getString(cursor.getColumnIndex("tempo_sec")),
                    cursor.getString(cursor.getColumnIndex("tempo_number")),
                    cursor.getString(cursor.getColumnIndex("tempo_point")),
                    cursor.getString(cursor.getColumnIndex("tempo_date_time"))
            );
            // A null UserInfo is kept when the user row is missing; the CSV exports then write a
            // fallback name.
            UserInfo userInfo = getUserInfoFromDataBase(tempoInfo.getUserId());
            tempoInfo.setUser(userInfo);
            tempoInfos.add(tempoInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return tempoInfos;
    }

    /**
     * Returns a new list, unlike the shared lists of the other tempo query, so callers can keep it
     * across later queries.
     */
    public ArrayList<TempoInfo> getTemposWithFilterFromDataBase(String userName,
                                                                Calendar calendarFrom, Calendar calendarTo) {
        ArrayList<TempoInfo> filteredTempos = new ArrayList<TempoInfo>();
        Cursor filterTempoCursor = null;
        // Both ends of the range are inclusive, and each bound is a Calendar converted to epoch
        // milliseconds and passed as a string.
        String filterTempoSelection = "tempo_date_time >= ? and tempo_date_time <= ?";
        String timeFrom = Long.toString(calendarFrom.getTimeInMillis());
        String timeTo = Long.toString(calendarTo.getTimeInMillis());
        String[] filterTempoArgs = new String[]{timeFrom, timeTo};
        filterTempoCursor = getContentResolver().query(TempoLog.Tempo.CONTENT_URI, TEMPO_PROJECTION,
                filterTempoSelection, filterTempoArgs, TEMPO_ORDER);

        if (filterTempoCursor == null) {
            return filteredTempos;
        }
        if (filterTempoCursor.getCount() == 0) {
            filterTempoCursor.close();
            return filteredTempos;
        }
        filterTempoCursor.moveToFirst();
        while (!filterTempoCursor.isAfterLast()) {
            TempoInfo tempoInfo = new TempoInfo(
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("_id")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_user_id")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_year")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_month")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_day")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_hour")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_min")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_sec")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_number")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_point")),
                    filterTempoCursor.getString(filterTempoCursor.getColumnIndex("tempo_date_time"))
            );
            UserInfo userInfo = getUserInfoFromDataBase(tempoInfo.getUserId());
            tempoInfo.setUser(userInfo);
            filteredTempos.add(tempoInfo);
            filterTempoCursor.moveToNext();
        }
        filterTempoCursor.close();
        //filter with userId in filteredTempos
        if (!TextUtils.isEmpty(userName)) {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // list.remove would raise inside a for-each loop.
            Iterator<TempoInfo> it = filteredTempos.iterator();
            while (it.hasNext()) {
                TempoInfo tempoInfo = it.next();
                //here userId, not user name in this
                if (!tempoInfo.getUserId().equalsIgnoreCase(userName)) {
                    it.remove();
                }
            }
            System.out.println("^^^^^^^ after userName filtered, size of filteredTempos is ^^^^^" + filteredTempos.size());
        } else {
            System.out.println("^^^^^^userName is empty^^^^^^");
        }
        return filteredTempos;
    }

    /**
     * Writes every stored tempo to Leap_all_strokes.csv in the directory FileSDCardUtil gives and
     * returns that file, or null when any step throws.
     */
    public File exportAllTemposToCSV() {
        ArrayList<TempoInfo> allTempos = getAllTemposFromDataBase();

        StringBuffer csvInfo = new StringBuffer();


        // Header of four comma-separated columns; every row ends in CRLF.
        csvInfo.append("User Id,User Name," + "Play Time, Stroke Value" + "\r\n");
        for(TempoInfo tempo : allTempos) {
            UserInfo userInfo = tempo.getUser();
            String userName = null;
            // A tempo whose user row is missing is named "user" plus its user id, so user 3 shows
            // as user3.
            if(userInfo == null) {
                userName = "user" + tempo.getUserId();
            } else {
                userName = userInfo.getUserName();
            }
            // Start time as the year, then month and day, hour, minute and second, each formatted
            // by Tools.getString00FromString.
            String playTime = tempo.getTempoYear() + "-" + Tools.getString00FromString(tempo.getTempoMonth())
                    +"-" + Tools.getString00FromString(tempo.getTempoDay()) + " " + Tools.getString00FromString(tempo.getTempoHour())
                    +":" + Tools.getString00FromString(tempo.getTempoMin()) + ":" + Tools.getString00FromString(tempo.getTempoSec());
            // The stroke value joins tempo_number and tempo_point with a dot, so number 12 and
            // point 5 give 12.5.
            csvInfo.append("" + tempo.getUserId() + ","
                    + "" + userName + ","
                    + "" + playTime + ","
                    + "" + tempo.getTempoNumber() + "." + tempo.getTempoPoint() + "\r\n" );
        }
        try {

            String data = csvInfo.toString();
            System.out.println("^^^^^ data in csv is ^^^^^:" + data);
            // The directory is created with mkdirs when missing before the file is opened.
            String strokeFilePath = FileSDCardUtil.getInstance().saveDownAppToSDcarPrivateFiles(FitApplication.getBaseApplication());
            System.out.println("%%%%%%%% stroke file pateh is %%%%%:" + strokeFilePath);
            File filePath = new File(strokeFilePath);

            if(!filePath.exists()) {
               filePath.mkdirs();
            }
            File file = new File(strokeFilePath, "Leap_all_strokes.csv");

            // An existing file is deleted and created again, so each export replaces the previous
            // one rather than adding to it.
            if(file.exists()) {
                System.out.println("^^^^^^ file is already exists ^^^^^^will delete and create new ^^^^^");
                file.delete();
                file.createNewFile();
            }
            OutputStream fout= new FileOutputStream(file);
            byte [] bytes = data.getBytes();
            fout.write(bytes);
            fout.close();
            System.out.println("^^^^^^^ Leap_all_strokes.csv maded ^^^^^^");
            return file;

        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Same row format as exportAllTemposToCSV for a single tempo, written to Leap_stroke.csv; the
     * user name comes from the UserInfo already set on the tempo, so a tempo without one gets the
     * "user" fallback.
     */
    public File exportThisTempoToCSV(TempoInfo tempo) {
        StringBuffer csvInfo = new StringBuffer();

        csvInfo.append("User Id,User Name," + "Play Time, Stroke Value" + "\r\n");

        UserInfo userInfo = tempo.getUser();
        String userName = null;
        if(userInfo == null) {
            userName = "user" + tempo.getUserId();
        } else {
            userName = userInfo.getUserName();
        }
        String playTime = tempo.getTempoYear() + "-" + Tools.getString00FromString(tempo.getTempoMonth())
                +"-" + Tools.getString00FromString(tempo.getTempoDay()) + " " + Tools.getString00FromString(tempo.getTempoHour())
                +":" + Tools.getString00FromString(tempo.getTempoMin()) + ":" + Tools.getString00FromString(tempo.getTempoSec());
        csvInfo.append("" + tempo.getUserId() + ","
                + "" + userName + ","
                + "" + playTime + ","
                + "" + tempo.getTempoNumber() + "." + tempo.getTempoPoint() + "\r\n" );
        try {

            String data = csvInfo.toString();
            System.out.println("^^^^^ data in csv is ^^^^^:" + data);

            String strokeFilePath = FileSDCardUtil.getInstance().saveDownAppToSDcarPrivateFiles(FitApplication.getBaseApplication());
            System.out.println("%%%%%%%% stroke file pateh is %%%%%:" + strokeFilePath);
            File filePath = new File(strokeFilePath);
            if(!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(strokeFilePath, "Leap_stroke.csv");
            if(file.exists()) {
                System.out.println("^^^^^^ file is already exists ^^^^^^will delete and create new ^^^^^");
                file.delete();
                file.createNewFile();
            }
            OutputStream fout= new FileOutputStream(file);
            byte [] bytes = data.getBytes();
            fout.write(bytes);
            fout.close();
            System.out.println("^^^^^^^ Leap_stroke.csv maded ^^^^^^");
            return file;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Writes every chrono block to Leap_all_time_records.csv: for each block, a summary section, a
     * blank line, a split header, one row per split and another blank line. Blocks come newest
     * first, as getAllBlocksFormDatatBase orders them.
     */
    public File exportAllTimeRecordsToCSV() {
        ArrayList<ChronoInfo> allChronos = getAllBlocksFormDatatBase();
        StringBuffer csvInfo = new StringBuffer();
        for(ChronoInfo chrono : allChronos) {
            // Read inside the loop for each block; the shared splitInfos list is refilled each
            // time and is only used within this iteration.
            ArrayList<SplitInfo> splits = getThisBlockSplitFromDataBase(chrono.getId());
            UserInfo userInfo = chrono.getUser();
            String userName = null;
            if(userInfo == null) {
                userName = "user" + chrono.getUserId();
            } else {
                userName = userInfo.getUserName();
            }

            String startTime = chrono.getChronoYear() + "-" + Tools.getString00FromString(chrono.getChronoMonth())
                    +"-" + Tools.getString00FromString(chrono.getChronoDay()) + " " + Tools.getString00FromString(chrono.getChronoHour())
                    +":" + Tools.getString00FromString(chrono.getChronoMin()) + ":" + Tools.getString00FromString(chrono.getChronoSec());
            String fsTime = "";
            String slTime = "";
            String avgTime = "";

            // A stored hour_fs of -1 leaves the fs, sl and avg times blank in the summary.
            int hour_fs = Integer.parseInt(chrono.getHour_fs());
            if(hour_fs == -1) {
                fsTime = "";
                slTime = "";
                avgTime = "";

            } else {
                // Each time reads as hour, colon, minute, apostrophe, second, double quote, msec,
                // with the rmsec value added last without Tools formatting.
                fsTime = Tools.getString00FromString(chrono.getHour_fs()) + ":" +
                        Tools.getString00FromString(chrono.getMin_fs()) + "'" +
                        Tools.getString00FromString(chrono.getSec_fs()) + "\"" +
                        Tools.getString00FromString(chrono.getMsec_fs()) + chrono.getRmsec_fs();
                slTime = Tools.getString00FromString(chrono.getHour_sl()) + ":" +
                        Tools.getString00FromString(chrono.getMin_sl()) + "'" +
                        Tools.getString00FromString(chrono.getSec_sl()) + "\"" +
                        Tools.getString00FromString(chrono.getMsec_sl()) + chrono.getRmsec_sl();
                avgTime= Tools.getString00FromString(chrono.getHour_avg()) + ":" +
                        Tools.getString00FromString(chrono.getMin_avg()) + "'" +
                        Tools.getString00FromString(chrono.getSec_avg()) + "\"" +
                        Tools.getString00FromString(chrono.getMsec_avg()) + chrono.getRmsec_avg();
            }
            // The fs and sl lines start with the block's fs and sl numbers in the first column,
            // ahead of their labels.
            csvInfo.append("User Id" + "," + chrono.getUserId() + "\r\n"
                    + "User Name" + "," + userName + "\r\n"
                    + "Start Time" + "," + startTime + "\r\n"
                    + chrono.getFsNo() + "," +"Fast Lap Time" + "," + fsTime + "\r\n"
                    + chrono.getSlNo() + "," + "Slow Lap Time"+ "," + slTime + "\r\n"
                    + "Average Lap Time" + "," + avgTime + "\r\n");
            csvInfo.append("\n");
            // Five columns: Chrono No., Lap No., Lap Time, Pause Time and Split Time.
            csvInfo.append("Chrono No." + "," + "Lap No." + "," + "Lap Time" + "," + " Pause Time" + "," + " Split Time" + "\r\n");

            for(SplitInfo split : splits) {
                // Rows flagged "1" get their lap number and the lap time from Tools.getThisLapStr,
                // with the pause column left as a space.
                if(split.getIsSplit().equalsIgnoreCase("1")) {
                    String lapNumber = split.getLapNumber();
                    String lapTime = Tools.getThisLapStr(split, splits, 0L, 0).getLapStr();
                    String splitTime = Tools.getThisSplitStr(split);
                    csvInfo.append(split.getChronoNumber() + "," + lapNumber + ","+ lapTime +","+ " " + "," + splitTime + "\r\n");
                } else {
                    String splitTime = Tools.getThisSplitStr(split);
                    // Other rows have four fields, so their split time sits in the fourth column,
                    // under "Pause Time".
                    csvInfo.append(split.getChronoNumber() + "," +" " + "," +" " + "," +  splitTime + "\r\n" );
                }
            }
            csvInfo.append("\n");
        }

        try {

            String data = csvInfo.toString();
            System.out.println("^^^^^ data in csv is ^^^^^:" + data);
            String strokeFilePath = FileSDCardUtil.getInstance().saveDownAppToSDcarPrivateFiles(FitApplication.getBaseApplication());
            System.out.println("%%%%%%%% all time records file path is %%%%%:" + strokeFilePath);
            File filePath = new File(strokeFilePath);
            if(!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(strokeFilePath, "Leap_all_time_records.csv");
            if(file.exists()) {
                System.out.println("^^^^^^ file is already exists ^^^^^^will delete and create new ^^^^^");
                file.delete();
                file.createNewFile();
            }
            // Opening with append false writes the file from the start.
            OutputStream fout= new FileOutputStream(file,false);
            byte [] bytes = data.getBytes();
            fout.write(bytes);
            fout.close();
            System.out.println("^^^^^^^ Leap_all_time_records.csv maded ^^^^^^");
            return file;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same layout as one block of exportAllTimeRecordsToCSV for the given block only, written to
     * Leap_split.csv without a trailing blank line; the user name comes from the UserInfo set on
     * that block.
     */
    public File exportThisBlockRecordsToCSV(ChronoInfo selectedChronoInfo) {
        ArrayList<SplitInfo> splits = getThisBlockSplitFromDataBase(selectedChronoInfo.getId());
        StringBuffer csvInfo = new StringBuffer();

        UserInfo userInfo = selectedChronoInfo.getUser();
        String userName = null;
        if(userInfo == null) {
            userName = "user" + selectedChronoInfo.getUserId();
        } else {
            userName = userInfo.getUserName();
        }

        String startTime = selectedChronoInfo.getChronoYear() + "-" + Tools.getString00FromString(selectedChronoInfo.getChronoMonth())
                +"-" + Tools.getString00FromString(selectedChronoInfo.getChronoDay()) + " " + Tools.getString00FromString(selectedChronoInfo.getChronoHour())
                +":" + Tools.getString00FromString(selectedChronoInfo.getChronoMin()) + ":" + Tools.getString00FromString(selectedChronoInfo.getChronoSec());
        String fsTime = "";
        String slTime = "";
        String avgTime = "";
        int hour_fs = Integer.parseInt(selectedChronoInfo.getHour_fs());
        if(hour_fs == -1) {
            fsTime = "";
            slTime = "";
            avgTime = "";

        } else {
            fsTime = Tools.getString00FromString(selectedChronoInfo.getHour_fs()) + ":" +
                    Tools.getString00FromString(selectedChronoInfo.getMin_fs()) + "'" +
                    Tools.getString00FromString(selectedChronoInfo.getSec_fs()) + "\"" +
                    Tools.getString00FromString(selectedChronoInfo.getMsec_fs()) + selectedChronoInfo.getRmsec_fs();
            slTime = Tools.getString00FromString(selectedChronoInfo.getHour_sl()) + ":" +
                    Tools.getString00FromString(selectedChronoInfo.getMin_sl()) + "'" +
                    Tools.getString00FromString(selectedChronoInfo.getSec_sl()) + "\"" +
                    Tools.getString00FromString(selectedChronoInfo.getMsec_sl()) + selectedChronoInfo.getRmsec_sl();
            avgTime= Tools.getString00FromString(selectedChronoInfo.getHour_avg()) + ":" +
                    Tools.getString00FromString(selectedChronoInfo.getMin_avg()) + "'" +
                    Tools.getString00FromString(selectedChronoInfo.getSec_avg()) + "\"" +
                    Tools.getString00FromString(selectedChronoInfo.getMsec_avg()) + selectedChronoInfo.getRmsec_avg();
        }
        csvInfo.append("User Id" + "," + selectedChronoInfo.getUserId() + "\r\n"
                + "User Name" + "," + userName + "\r\n"
                + "Start Time" + "," + startTime + "\r\n"
                + selectedChronoInfo.getFsNo() + "," +"Fast Lap Time" + "," + fsTime + "\r\n"
                + selectedChronoInfo.getSlNo() + "," + "Slow Lap Time"+ "," + slTime + "\r\n"
                + "Average Lap Time" + "," + avgTime + "\r\n");
        csvInfo.append("\n");
        csvInfo.append("Chrono No." + "," + "Lap No." + "," + "Lap Time" + "," + " Pause Time" + "," + " Split Time" + "\r\n");

        for(SplitInfo split : splits) {
            if(split.getIsSplit().equalsIgnoreCase("1")) {
                String lapNumber = split.getLapNumber();
                String lapTime = Tools.getThisLapStr(split, splits, 0L, 0).getLapStr();
                String splitTime = Tools.getThisSplitStr(split);
                csvInfo.append(split.getChronoNumber() + "," + lapNumber + ","+ lapTime +","+ " " + "," + splitTime + "\r\n");
            } else {
                String splitTime = Tools.getThisSplitStr(split);
                csvInfo.append(split.getChronoNumber() + "," +" " + "," +" " + "," +  splitTime + "\r\n" );
            }
        }
        try {

            String data = csvInfo.toString();
            System.out.println("^^^^^ data in csv is ^^^^^:" + data);

            String strokeFilePath = FileSDCardUtil.getInstance().saveDownAppToSDcarPrivateFiles(FitApplication.getBaseApplication());
            System.out.println("%%%%%%%% stroke file pateh is %%%%%:" + strokeFilePath);
            File filePath = new File(strokeFilePath);
            if(!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(strokeFilePath, "Leap_split.csv");
            if(file.exists()) {
                System.out.println("^^^^^^ file is already exists ^^^^^^will delete and create new ^^^^^");
                file.delete();
                file.createNewFile();
            }
            OutputStream fout= new FileOutputStream(file);
            byte [] bytes = data.getBytes();
            fout.write(bytes);
            fout.close();
            System.out.println("^^^^^^^ Leap_split.csv maded ^^^^^^");
            return file;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }





    /**
     * Returns a new list of chronos whose chrono_date_time falls within both bounds inclusive,
     * newest first, each with its UserInfo, then narrowed by user when userName is not empty.
     */
    public ArrayList<ChronoInfo> getBlocksWithFilterFromDataBase(String userName,
                                                                 Calendar calendarFrom, Calendar calendarTo) {
        System.out.println("^^^^^^ getBlocksWithFilterFromDataBase ^^^^^^^^^^userName is :" + userName);
        ArrayList<ChronoInfo> filteredChronos = new ArrayList<ChronoInfo>();
        Cursor chronoFilterCursor = null;
        String chronoFilterSelection = "chrono_date_time >= ?  and chrono_date_time <= ? ";
        String timeFrom = Long.toString(calendarFrom.getTimeInMillis());
        String timeTo = Long.toString(calendarTo.getTimeInMillis());
        String[] chronoFilterArgs = new String[]{timeFrom, timeTo};
        System.out.println("^^^^^^ startTime is ^^^:" + timeFrom + " ^^^^^^ endTime is ^^^^^:" + timeTo);

        chronoFilterCursor = getContentResolver().query(ChronoLog.Chrono.CONTENT_URI, CHRONO_PROJECTION,
                chronoFilterSelection, chronoFilterArgs, CHRONO_ORDER);

        if (chronoFilterCursor == null) {
            System.out.println("^^^^^^^ chronoFilterCursor is null ^^^^^^^^");
            return filteredChronos;
        }
        // With no rows the cursor is closed and the empty list is returned after the else branch
        // is skipped.
        if (chronoFilterCursor.getCount() == 0) {
            System.out.println("^^^^^^^^ chronoFilterCursor count is 0 ^^^^^^");
            chronoFilterCursor.close();
        } else {
            chronoFilterCursor.moveToFirst();
            while (!chronoFilterCursor.isAfterLast()) {
                ChronoInfo chronoInfo = new ChronoInfo(
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("_id")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_count")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_lap_count")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_user_id")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_year")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_month")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_day")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_hour")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_min")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_sec")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_fs_no")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_sl_no")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_hour_fs")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_min_fs")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_sec_fs")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_msec_fs")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_rmsec_fs")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_hour_sl")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_min_sl")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_sec_sl")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_msec_sl")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_rmsec_sl")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_hour_avg")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_min_avg")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_sec_avg")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_msec_avg")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_rmsec_avg")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_distance_value")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_distance_unit")),
                        chronoFilterCursor.getString(chronoFilterCursor.getColumnIndex("chrono_date_time"))
                );
                UserInfo userInfo = getUserInfoFromDataBase(chronoInfo.getUserId());
                chronoInfo.setUser(userInfo);
                filteredChronos.add(chronoInfo);
                chronoFilterCursor.moveToNext();
            }
            chronoFilterCursor.close();
            System.out.println("^^^^^^ filteredChronos size matched date is ^^^^^^:" + filteredChronos.size());
            //filter with userId in filteredChronos
            if (!TextUtils.isEmpty(userName)) {
                Iterator<ChronoInfo> it = filteredChronos.iterator();
                while (it.hasNext()) {
                    ChronoInfo chronoInfo = it.next();
                    //here userId, not user name in this
                    if (!chronoInfo.getUserId().equalsIgnoreCase(userName)) {
                        it.remove();
                    }
                }
                System.out.println("^^^^^^^ after userName filtered, size of filteredChronos is ^^^^^" + filteredChronos.size());
            } else {
                System.out.println("^^^^^^userName is empty^^^^^^");
            }
        }
        return filteredChronos;
    }

    /**
     * Every chrono block, newest first, with one user query per block to attach its UserInfo;
     * returns the shared chronoInfos list.
     */
    public ArrayList<ChronoInfo> getAllBlocksFormDatatBase() {
        chronoInfos.clear();
        Cursor cursor = getContentResolver().query(ChronoLog.Chrono.CONTENT_URI, CHRONO_PROJECTION,
                null, null, CHRONO_ORDER);
        if (cursor == null) {
            return chronoInfos;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return chronoInfos;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChronoInfo chronoInfo = new ChronoInfo(
                    cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("chrono_count")),
                    cursor.getString(cursor.getColumnIndex("chrono_lap_count")),
                    cursor.getString(cursor.getColumnIndex("chrono_user_id")),
                    cursor.getString(cursor.getColumnIndex("chrono_year")),
                    cursor.getString(cursor.getColumnIndex("chrono_month")),
                    cursor.getString(cursor.getColumnIndex("chrono_day")),
                    cursor.getString(cursor.getColumnIndex("chrono_hour")),
                    cursor.getString(cursor.getColumnIndex("chrono_min")),
                    cursor.getString(cursor.getColumnIndex("chrono_sec")),
                    cursor.getString(cursor.getColumnIndex("chrono_fs_no")),
                    cursor.getString(cursor.getColumnIndex("chrono_sl_no")),
                    cursor.getString(cursor.getColumnIndex("chrono_hour_fs")),
                    cursor.getString(cursor.getColumnIndex("chrono_min_fs")),
                    cursor.getString(cursor.getColumnIndex("chrono_sec_fs")),
                    cursor.getString(cursor.getColumnIndex("chrono_msec_fs")),
                    cursor.getString(cursor.getColumnIndex("chrono_rmsec_fs")),
                    cursor.getString(cursor.getColumnIndex("chrono_hour_sl")),
                    cursor.getString(cursor.getColumnIndex("chrono_min_sl")),
                    cursor.getString(cursor.getColumnIndex("chrono_sec_sl")),
                    cursor.getString(cursor.getColumnIndex("chrono_msec_sl")),
                    cursor.getString(cursor.getColumnIndex("chrono_rmsec_sl")),
                    cursor.getString(cursor.getColumnIndex("chrono_hour_avg")),
                    cursor.getString(cursor.getColumnIndex("chrono_min_avg")),
                    cursor.getString(cursor.getColumnIndex("chrono_sec_avg")),
                    cursor.getString(cursor.getColumnIndex("chrono_msec_avg")),
                    cursor.getString(cursor.getColumnIndex("chrono_rmsec_avg")),
                    cursor.getString(cursor.getColumnIndex("chrono_distance_value")),
                    cursor.getString(cursor.getColumnIndex("chrono_distance_unit")),
                    cursor.getString(cursor.getColumnIndex("chrono_date_time"))
            );
            UserInfo userInfo = getUserInfoFromDataBase(chronoInfo.getUserId());
            chronoInfo.setUser(userInfo);
            chronoInfos.add(chronoInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return chronoInfos;
    }

    /**
     * Splits of one chrono id in numeric chrono-number order; returns the shared splitInfos list,
     * which the next call clears.
     */
    public ArrayList<SplitInfo> getThisBlockSplitFromDataBase(String chrono_id_str) {
        splitInfos.clear();
        Cursor cursor = null;
        String SPLIT_SELECTION = "split_chrono_id = ? ";
        String[] SPLIT_SELECTION_ARGS = new String[]{chrono_id_str};
        cursor = getContentResolver().query(SplitLog.Split.CONTENT_URI, SPLIT_PROJECTION,
                SPLIT_SELECTION, SPLIT_SELECTION_ARGS, SPLIT_ORDER);

        if (cursor == null) {
            return splitInfos;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return splitInfos;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SplitInfo splitInfo = new SplitInfo(
                    cursor.getString(cursor.getColumnIndex("split_chrono_id")),
                    cursor.getString(cursor.getColumnIndex("split_chrono_number")),
                    cursor.getString(cursor.getColumnIndex("split_lap_number")),
                    cursor.getString(cursor.getColumnIndex("chrono_is_split")),
                    cursor.getString(cursor.getColumnIndex("split_hour")),
                    cursor.getString(cursor.getColumnIndex("split_min")),
                    cursor.getString(cursor.getColumnIndex("split_sec")),
                    cursor.getString(cursor.getColumnIndex("split_msec")),
                    cursor.getString(cursor.getColumnIndex("split_rmsec"))
            );
            splitInfos.add(splitInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return splitInfos;
    }




    /**
     * Adding and removing users go straight to UserLog static methods with this service as the
     * context.
     */
    public void addUserToDataBase(String userId, String userName, byte[] userImg) {
        UserLog.addUser(this, userId, userName, userImg);
    }

    public void deleteUserFromDataBase(String userId) {
        UserLog.removeUser(this, userId);
    }

    public void deleteTempoFromDataBase(String tempoId) {
        TempoLog.removeTempo(this, tempoId);
    }

    /**
     * Both the chrono row and every split stored against that chrono id are removed, so no splits
     * are left without their block.
     */
    public void deleteChronoFromDataBase(String chronoId) {
        ChronoLog.removeChrono(this, chronoId);
        SplitLog.removeSplit(this, chronoId);
    }

    /**
     * reason is not used; a true state with a failed info setup is handed to onBleDeviceConnected,
     * which then changes nothing.
     */
    @Override
    public void onConnectionChanged(boolean state,int reason, boolean isInfoInitialeSucceed) {
        if (state)
            onBleDeviceConnected(isInfoInitialeSucceed);
        else
            onBleDeviceDisConnect();
    }

    /**
     * When isAllSucceed is false the link stays marked as down, so sendCmd keeps dropping commands
     * and listeners hear nothing.
     */
    private void onBleDeviceConnected(boolean isAllSucceed) {
        if (isAllSucceed) {
            System.out.println("^^^^^^^ onBleDeviceConnected and registered ^^^^^^^^^^");

            is_connected = true;
            System.out.println("^^^^^^^ onBleDeviceConnected and registered ^^^^^^^^^^");

            // Removes the lost-watch notification, which onBleDeviceDisConnect may have posted.
            notificationManager.cancel(2);
            mHandler.sendEmptyMessage(MSG_STOP_ALARM);
            // The address just connected becomes the saved watch, which onCreate reconnects to on
            // the next start.
            mWatchDeviceManager.mAddress = target_address;
            mWatchDeviceManager.saveDevice();
            System.out.println("^^^^^^^^ is_connected is ^^^^^:" + is_connected);
            if (mCallbacks != null) {
                for (ServiceCallBack callBack : mCallbacks) {
                    callBack.onDeviceStatusChanged(true);
                }
            }
        }

    }

    /**
     * Acts only on a change from connected, so repeated disconnect events notify listeners once
     * and post the notification at most once.
     */
    private void onBleDeviceDisConnect() {
        Log.v("ddd", "service isBleConnected " + is_connected);
        if (is_connected) {
            is_connected = false;

            for (ServiceCallBack callBack : mCallbacks) {
                callBack.onDeviceStatusChanged(false);
            }
            // The notification needs both a remembered address and the config flag, so a
            // disconnect the user asked for, which clears target_address first, does not post it.
            if ((!"".equals(target_address)) && (mConfig.getAlarmWhenDisconnect())) {
                notificationManager.notify(2, lostNotification);
            }
            // Resets the pacer counters and drops any queued MSG_SEND_PACER_PARAM, so an upload in
            // progress stops when the link drops.
            sendPackCount = 0;
            failedCount = 0;
            mHandler.removeMessages(MSG_SEND_PACER_PARAM);
        }
    }

    /**
     * Byte 2 selects the kind of record: a tempo, a split, or otherwise one of the two block-info
     * packets, which receiveBlockData tells apart.
     */
    private void receiveLargeData(byte[] values) {
        if(values[0] == AnywayEventWatch.TEMPO_CHRONO_LARGE_DATA_RECEIVED) {
            if(values[2] == AnywayEventWatch.EVT_TEMPO_DATA_RECEIVED) {
                receiveTempoData(values);

            } else if(values[2] == AnywayEventWatch.EVT_CHRONO_SPLIT_INFO_RECEIVED) {
                receiveSplitData(values);
            } else {//block data
                receiveBlockData(values);
            }
        }
    }


    /**
     * Packet layout as read here: byte 3 is the user id, bytes 4 to 9 are year, month, day, hour,
     * minute and second, byte 10 is the number and byte 11 the point. A tempo with the same time
     * and user updates its row; otherwise a new row is added.
     */
    private void receiveTempoData(byte[] values) {
        System.out.println("^^^^^^ receiveTempoData ^^^^^^^^");
        // look up by time and user whether this tempo is already stored
        String userId = Integer.toString(values[3] & 0xff);
        // The year is "20" followed by the byte as formatted by Tools.getString00FromInt.
        String tempoYear =  "20" + Tools.getString00FromInt(values[4] & 0xff);
        String tempoMonth = Integer.toString(values[5] & 0xff);
        String tempoDay = Integer.toString(values[6] & 0xff);
        String tempoHour = Integer.toString(values[7] & 0xff);
        String tempoMin = Integer.toString(values[8] & 0xff);
        String tempoSec = Integer.toString(values[9] & 0xff);
        String tempoNumber = Integer.toString(values[10] & 0xff);
        String tempoPoint = Integer.toString(values[11] & 0xff);

        String SELECTION = "tempo_year = ? and tempo_month = ? and tempo_day = ? and tempo_hour = ? and tempo_min = ? and tempo_sec = ? and tempo_user_id = ?";

        String[] SELECTION_ARGS = new String[] {tempoYear, tempoMonth, tempoDay,
                tempoHour, tempoMin, tempoSec, userId };

        Cursor cursor = getContentResolver().query(TempoLog.Tempo.CONTENT_URI, TEMPO_PROJECTION,
                SELECTION, SELECTION_ARGS, null);
        if (cursor == null) {
            return;
        }

        // The first matching row is updated in place, so a tempo the watch sends again does not
        // create a duplicate row.
        if(cursor.getCount() > 0)  {

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                String _id = cursor.getString(cursor.getColumnIndex("_id"));
                cursor.close();
                TempoLog.updateTempo(this, _id, userId, tempoYear, tempoMonth,
                        tempoDay, tempoHour, tempoMin, tempoSec, tempoNumber, tempoPoint);
            }
            cursor.close();

        } else {
            cursor.close();
            TempoLog.addTempo(this, userId, tempoYear, tempoMonth,
                    tempoDay, tempoHour, tempoMin, tempoSec, tempoNumber, tempoPoint);
        }
    }

    /**
     * Writes up to two split rows per packet against re_chrono_id, and only while isNewBlock is
     * true, so splits for a block that was already stored are not added again.
     */
    private void receiveSplitData(byte[] values) {
        System.out.println("^^^^^^^^ receive split data ^^^^^^");
        if(isNewBlock) {
            System.out.println("^^^^^ they are new block");
            String chrono_number =  Integer.toString(Tools.get2CharToIntFromBytes(values, 5));
            // The lap number is the low four bits of byte 3 as the high part and byte 4 as the low
            // part; byte 3 = 0x12 and byte 4 = 0x05 give lap (2 << 8) | 5 = 517, and the high four
            // bits, 1, become is_split.
            String lap_number =  Integer.toString(((values[3] & 0x0f) <<8) |(values[4] &0xff));
            String is_split =  Integer.toString((values[3] & 0xf0) >>4);
            // Byte 7 holds two values: its high four bits are the hour and its low four bits the
            // rmsec value.
            String hour =  Integer.toString((values[7] & 0xf0) >>4);
            // These bytes are not masked, so they are read as signed values from -128 to 127.
            String min =  Integer.toString(values[8]);
            String sec =  Integer.toString(values[9]);
            String msec =  Integer.toString(values[10]);
            String rmsec =  Integer.toString(values[7] & 0x0f);

            SplitLog.addSplit(this, re_chrono_id, chrono_number, lap_number, is_split,
                    hour, min, sec, msec, rmsec);
            //one packet can carry a second split
            if(values[11] + values[12] + values[13] + values[14] + values[15] + values[16] + values[17]
                    + values[18] != 0) {
                // Runs when bytes 11 to 18 do not add up to zero; the second split uses the first
                // split's layout moved by eight bytes, with flag and lap in 11 and 12, chrono
                // number from 13, and time in 15 to 18.
                String chrono_number_1 =  Integer.toString(Tools.get2CharToIntFromBytes(values, 13));
                String lap_number_1 =  Integer.toString(((values[11] & 0x0f) <<8) |(values[12] &0xff));
                String is_split_1 =  Integer.toString((values[11] & 0xf0) >>4);
                String hour_1 =  Integer.toString((values[15] & 0xf0) >>4);
                String min_1=  Integer.toString(values[16]);
                String sec_1 =  Integer.toString(values[17]);
                String msec_1 =  Integer.toString(values[18]);
                String rmsec_1=  Integer.toString(values[15] & 0x0f);
                SplitLog.addSplit(this, re_chrono_id, chrono_number_1, lap_number_1, is_split_1,
                        hour_1, min_1, sec_1, msec_1, rmsec_1);
            }
        } else {
            System.out.println("^^^^ split data got, but they are not new block ,will not add to database^^^");
        }
    }



    /**
     * The first info packet finds or creates the block row and sets isNewBlock; the second info
     * packet fills in fs, sl and avg times only for a block created by a first packet.
     */
    private void receiveBlockData(byte[] values) {
        System.out.println("^^^^^^^^^ receive block data ^^^^^^^");
        if(values[2] == AnywayEventWatch.EVT_CHRONO_BLOCK_INFO_1_RECEIVED) {//block no.1
            // The count comes from bytes 4 and 5 and the lap count from bytes 6 and 7 through
            // Tools.get2CharToIntFromBytes; byte 8 is the user id and bytes 9 to 14 the start
            // time.
            String chrono_count =  Integer.toString(Tools.get2CharToIntFromBytes(values, 4));
            String chrono_lap_count =  Integer.toString(Tools.get2CharToIntFromBytes(values, 6));
            String user_id =  Integer.toString(values[8] & 0xff);
            String year = "20" + Tools.getString00FromInt(values[9]);
            // Month through second are unmasked signed bytes turned into text, the same text forms
            // the lookup below compares against stored rows.
            String month = values[10]+"";
            String day = values[11]+"";
            String hour = values[12]+"";
            String min = values[13]+"";
            String sec = values[14]+"";

            // fs_no and sl_no are read from bytes 15 and 17 through the same two-byte helper.
            String fs_no = Integer.toString(Tools.get2CharToIntFromBytes(values, 15));
            String sl_no = Integer.toString(Tools.get2CharToIntFromBytes(values, 17));
            System.out.println("" + fs_no +"" + sl_no);

            // A block is identified by its start time together with its user, the same key used
            // for tempos.
            String SELECTION = "chrono_year = ? and chrono_month = ? and chrono_day =? and chrono_hour = ? and chrono_min = ? and chrono_sec = ? and chrono_user_id = ?";

            String[] SELECTION_ARGS = new String[] {year, month, day,
                    hour, min, sec, user_id };

            Cursor cursor = getContentResolver().query(ChronoLog.Chrono.CONTENT_URI, CHRONO_PROJECTION,
                    SELECTION, SELECTION_ARGS, null);
            if (cursor == null) {

                return;
            }
            // An existing block is updated and isNewBlock is cleared, so its second info packet
            // and its splits that follow are skipped instead of being stored twice.
            if(cursor.getCount() > 0) {//exist in data need to update
                isNewBlock = false;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    String _id = cursor.getString(cursor.getColumnIndex("_id"));
                    cursor.close();
                    ChronoLog.updateChrono(this, _id, chrono_count, chrono_lap_count,
                            user_id, year, month,day,hour,min,sec,fs_no,sl_no);
                }
                cursor.close();

            } else {
                cursor.close();
                // ContentUris.parseId takes the new row id from the end of the returned URI; that
                // id then keys the block's second info packet and splits.
                Uri re_uri = ChronoLog.addChrono(this, chrono_count, chrono_lap_count,
                        user_id, year, month,day,hour,min,sec,fs_no,sl_no);
                re_chrono_id = Long.toString(ContentUris.parseId(re_uri));
                isNewBlock = true;
            }

        } else if(values[2] == AnywayEventWatch.EVT_CHRONO_BLOCK_INFO_2_RECEIVED) {//block no.2
            // Layout: bytes 4 to 8 are the fs time, 9 to 13 the sl time and 14 to 18 the avg time,
            // each as hour, minute, second, msec and rmsec.
            if(isNewBlock) {//update block this data
                String hour_fs =  Integer.toString(values[4]);
                String min_fs =  Integer.toString(values[5]);
                String sec_fs =  Integer.toString(values[6]);
                String msec_fs =  Integer.toString(values[7]);
                String rmsec_fs =  Integer.toString(values[8]);

                String hour_sl =  Integer.toString(values[9]);
                String min_sl =  Integer.toString(values[10]);
                String sec_sl =  Integer.toString(values[11]);
                String msec_sl =  Integer.toString(values[12]);
                String rmsec_sl =  Integer.toString(values[13]);

                String hour_avg =  Integer.toString(values[14]);
                String min_avg =  Integer.toString(values[15]);
                String sec_avg =  Integer.toString(values[16]);
                String msec_avg =  Integer.toString(values[17]);
                String rmsec_avg =  Integer.toString(values[18]);
                ChronoLog.updateChronoFsSlAvg(this, re_chrono_id, hour_fs, min_fs, sec_fs, msec_fs, rmsec_fs,
                        hour_sl, min_sl, sec_sl, msec_sl, rmsec_sl, hour_avg, min_avg, sec_avg, msec_avg, rmsec_avg);


            } else {
                System.out.println("^^^^^^^^ it is not new block ,will not update fs sl avg ^^^^^^");
            }
        }
    }


    /**
     * Dispatches on byte 0; packets of any other type are only logged.
     */
    @Override
    public void onNotify(byte[] values) {
        Log.i("watch", "Fitservice value is byte " +  Arrays.toString(values));
        if(values[0] == AnywayEventWatch.TEMPO_CHRONO_LARGE_DATA_RECEIVED) {
            // Large-data and block-complete packets both count toward receivedPackCount, the
            // number compared with wholeReceiveDataPackCount.
            receivedPackCount++;
            receiveLargeData(values);
        } else if(values[0] == AnywayEventWatch.EVT_THIS_BLOCK_SPLIT_COMPLETE) {//this means is last block pack, will be asked for next block
            receivedPackCount++;
            sendNextBlockRequest();
        } else if(values[0] == AnywayEventWatch.EVT_PACK_COUNTS_RECEIVED) {//received EVT_PACK_COUNTS_RECEIVED 0x0b/11
            // Bytes 1 and 2 form a 16-bit big-endian total: 0x01 and 0xF4 give 256 + 244 = 500.
            wholeReceiveDataPackCount = ((values[1] & 0xff)) << 8 | (values[2] & 0xff);
            // Counting starts again from zero each time a total is announced, before the reply is
            // sent.
            receivedPackCount = 0;
            System.out.println("^^^ EVT_PACK_COUNTS_RECEIVED ^^^^^wholeReceiveDataPackCount is ^:" + wholeReceiveDataPackCount);
            hasReceivedPackCounts();
        } else if(values[0] == 12) {//watch asks for the pacer settings
            sendMulPacerOnOffParam();
        }

    }

    /**
     * The scan record bytes in value are not passed on; listeners get the device and its RSSI.
     */
    @Override
    public void onFoundDevice(BluetoothDevice device, int rssi, byte[] value) {
        for (ServiceCallBack callBack : mCallbacks) {
            callBack.onDeviceFound(device, rssi);
        }
    }

    /**
     * Commands sent while disconnected return false and are dropped, not queued; mAnywayWatch has
     * to be set whenever is_connected is true.
     */
    private boolean sendCmd(byte[] buffer) {
        System.out.println("&&&&&& sendCmd &&&&&& in FitManagerService &&&&&& cmd is ^^^^:" + Arrays.toString(buffer));
        if (is_connected) {
            Log.v("www", "protol start send");
            return mAnywayWatch.sendCommand(buffer);
        } else {
            return false;
        }
    }

    /**
     * Sets receivedPackCount back to zero before requesting a new upload, so progress starts from
     * zero.
     */
    public void updateDataFromMCURequest() {
        System.out.println("^^^^^^^^^^^ updateDataFromMCU ^^^^^^");
        receivedPackCount = 0;
        sendCmd(new byte[]{});
    }

    /**
     * Called when the last pacer detail has been sent, and sets failedCount back to zero.
     */
    public void cancelConnectCommand() {
        System.out.println("^^^^^^^ cancelConnectCommand ^^^^^^^^");
        failedCount = 0;
        sendCmd(new byte[]{});
    }

    /**
     * Sent from onNotify each time a block-complete packet arrives.
     */
    public void sendNextBlockRequest() {
        sendCmd(new byte[]{});
    }

    /**
     * Sent from onNotify right after the pack-count total has been stored.
     */
    private void hasReceivedPackCounts() {
        sendCmd(new byte[]{});
    }

    /**
     * Also ends any pacer upload: both send counters go to zero and a queued MSG_SEND_PACER_PARAM
     * is dropped, so no further details follow.
     */
    public void sendTimeToMCU() {
        sendCmd(AnywayEventWatch.createTimeSyncCommand());
        sendPackCount = 0;
        wholeSendPackCount = 0;
        mHandler.removeMessages(MSG_SEND_PACER_PARAM);
    }

    /**
     * Sends a three-byte command: the id 0x04, an on/off flag, and a last byte that is the sum of
     * the first two, so on is {0x04, 0x01, 0x05} and off is {0x04, 0x00, 0x04}. When the pacer is
     * enabled and has details, the details follow one per handler step.
     */
    public void sendMulPacerOnOffParam() {
        byte cmdId = 0x04;
        byte onOff = 0x01;
        byte[] finalBytes = new byte[3];
        finalBytes[0] = cmdId;
        if( mConfig.getPacerMulEnable() ) {
            sendPackCount = 1;
            initPacerDetailSends(mConfig.getPacerIdNeedToSend());
            // One packet for the on/off command plus one per detail; three details give 4.
            wholeSendPackCount = pacerDetailSends.size() + 1;//plus the step need to send turn on or off 1
            if(pacerDetailSends.size() > 0) {
                onOff = 0x01;
                finalBytes[1] = onOff;
                finalBytes[2] = (byte)(finalBytes[0] + finalBytes[1]);
                sendCmd(finalBytes);

                // The first detail goes out 1000 ms after the on command, and each later one 500
                // ms after the one before.
                mHandler.sendEmptyMessageDelayed(MSG_SEND_PACER_PARAM, 1000);
            } else {
                // An enabled pacer with no stored details is sent as off; wholeSendPackCount is
                // then 1 and sendPackCount 1, so the counters show the upload as finished.
                onOff = 0x00;
                finalBytes[1] = onOff;
                finalBytes[2] = (byte)(finalBytes[0] + finalBytes[1]);
                sendCmd(finalBytes);
            }
        } else {//off
            // Disabled pacer: a single off command, with both counters at 1.
            wholeSendPackCount = 1;
            sendPackCount = 1;
            onOff = 0x00;
            finalBytes[1] = onOff;
            finalBytes[2] = (byte)(finalBytes[0] + finalBytes[1]);
            sendCmd(finalBytes);
        }

    }

    /**
     * Listeners for the raw bytes the watch link sends and receives, fed by onDataSend and
     * onDataReceived.
     */
    public static interface TestServiceCallBack {
        void onDataSend(byte[] value);
        void onDataReceived(byte[] value);
    }

    /**
     * Passes each sent buffer on to every test listener in the order they registered.
     */
    @Override
    public void onDataSend(byte[] value) {
        for (TestServiceCallBack callBack : mTestCallbacks) {
            callBack.onDataSend(value);
        }
    }

    /**
     * Passes each received buffer on to every test listener, in registration order, without
     * parsing it.
     */
    @Override
    public void onDataReceived(byte[] value) {
        System.out.println("^^^^^^^ onDataReceived in Service ^^^^^^^" + mTestCallbacks.size());
        for (TestServiceCallBack callBack : mTestCallbacks) {
            callBack.onDataReceived(value);
        }
    }
}

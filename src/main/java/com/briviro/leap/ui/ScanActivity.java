/*
 * Lists Bluetooth devices found by a bound FitManagerService and connects to the one the user
 * taps. Once connected, it offers three choices: send the time to the device, sync data from the
 * device, or cancel. onCreate binds the service through the inner FitService wrapper, and
 * serviceConnected registers this activity as the callback and starts the scan. Service callbacks
 * and timer threads do not touch views themselves; they post messages to mHandler, which updates
 * the list and dialogs. During a transfer, a Timer polls the service's pack counters every 100 ms
 * until they reach 100%, then the dialog closes and the activity finishes.
 */
package com.briviro.leap.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviro.leap.R;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.bluetooth.FitServiceBindWrapper;
import com.briviro.leap.ui2.TitleActivity;
import com.briviro.leap.util.ScanAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends TitleActivity 
		implements View.OnClickListener, AdapterView.OnItemClickListener, FitManagerService.ServiceCallBack {

	/**
	 * Set in serviceConnected and cleared in serviceDisconnected, so it stays null until binding
	 * completes; stopScan and onDestroy check for that.
	 */
	private FitManagerService fit_service = null;
	private FitService service_wapper;
	private ImageView mainBackIcon;
	/**
	 * Also acts as a guard: while it is non-null, onItemClick ignores taps, so only one connection
	 * attempt runs at a time. It is reset to null only when a connection fails.
	 */
	private AlertDialog connectAlertDialog = null;
	/**
	 * 设备列表
	 */
	private ListView listView;
	/**
	 * 列表适配器
	 */
	private ScanAdapter mAdapter;
	/**
	 * Backing list handed to ScanAdapter; the found-device case searches it by address to skip
	 * devices already listed.
	 */
	private ArrayList<BluetoothDevice> listData = new ArrayList<BluetoothDevice>();
	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发现设备
			case MSG_DEVICE_FOUND:
				BluetoothDevice tmp = (BluetoothDevice) msg.obj;
				// 从列表中查找是否已经含有此设备
				boolean isExist = false;
				// Devices are matched by address string rather than by object, so repeated reports
				// of one device add a single row.
				for (BluetoothDevice device : listData) {
					if (device.getAddress().equals(tmp.getAddress())) {
						isExist = true;
						break;
					}
				}
				// 不存在则加入列表
				if (!isExist) {
					mAdapter.addItem(tmp);
				}
				break;
			case MSG_STATUS_CHANGED:
				// arg1 carries the state as encoded by onDeviceStatusChanged: 1 for connected, 0
				// otherwise.
				boolean connect = msg.arg1 == 1;
				if (connectAlertDialog != null) {
					connectAlertDialog.dismiss();
				}
				// On success connectAlertDialog stays non-null, so later list taps are ignored
				// while the function chooser is in use.
				if (connect) {
					selectTheFunction();
				} else {
					// Cleared, so that after Try again the next tap connects.
					connectAlertDialog = null;
					operationFailed(R.string.connect_fail);
				}
				break;
			case CAN_NOT_SCAN_BLE:
				System.out.println("^^^CAN_NOT_SCAN_BLE, after 10S the hardware still cannot scan");
				break;
			case UPDATE_PROGRESS:
				System.out.println("^^^^^^ UPDATE_PROGRESS ^^^^^^");
				// The progress dialog's dismiss listener sets proValueTxt to null, so ticks still
				// queued after dismissal are dropped. For example, pro 37 shows "37" and moves the
				// bar to 37.
				if(proValueTxt!=null){
					int pro = (Integer) msg.obj;
					proValueTxt.setText(Integer.toString(pro));
					progressBar.setProgress(pro);
					System.out.println("^^^^^ pro is ^^^^^:" + pro);
				}
				break;
			case UPDATE_OVER:
				// Arrives 1000 ms after the final 100% update, so the full bar stays visible
				// briefly before the dialog closes and the activity finishes.
				if(dataDialog!=null){
					dataDialog.dismiss();
				}
				finish();
				break;			
			default:
				break;
			}
		}
	};
	/**
	 * 发现设备
	 */
	private static final int MSG_DEVICE_FOUND = 0;
	/**
	 * 连接状态发生变化
	 */
	private static final int MSG_STATUS_CHANGED = 1;

	private static final int CAN_NOT_SCAN_BLE = 3;

	/**
	 * Shared by the send and receive flows; each flow overwrites these fields when it opens its
	 * own dialog.
	 */
	private AlertDialog dataDialog;
	private TextView proValueTxt;
	private ProgressBar progressBar;
	private static final int UPDATE_PROGRESS = 4;
	private static final int UPDATE_OVER = 5;
	/**
	 * Kept as fields so onDestroy can cancel whichever transfer is still polling.
	 */
	private Timer sendTimer;
	private Timer receiveTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		setTitle(R.string.connect, this);
		// Binding completes asynchronously; scanning starts only when serviceConnected arrives.
		service_wapper = new FitService();
		service_wapper.bindManagerService(this);
		mainBackIcon = (ImageView) findViewById(R.id.main_back);
		mainBackIcon.setVisibility(View.VISIBLE);
		mainBackIcon.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.device_list);
		mAdapter = new ScanAdapter(this, listData);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {
		// The rssi value is not used; the device is handed to the main thread for the duplicate
		// check.
		mHandler.obtainMessage(MSG_DEVICE_FOUND, device).sendToTarget();
	}

	@Override
	public void onDeviceInfoGot() {
	}

	@Override
	public void onDeviceStatusChanged(boolean connected) {
		// The state travels as arg1, so no object is attached to the message.
		mHandler.obtainMessage(MSG_STATUS_CHANGED, connected ? 1 : 0, 0)
				.sendToTarget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScan();
		// Cancelling stops further polls of the service after destruction; calling Timer.cancel a
		// second time has no effect.
		if(receiveTimer != null){
			receiveTimer.cancel();
		}
		if(sendTimer != null){
			sendTimer.cancel();
		}
		// The device is disconnected and the callback removed before unbinding, so the service no
		// longer calls into this activity. Without a bound service there is neither.
		if (fit_service != null) {
			fit_service.disconnectFromUserDirectly();
			fit_service.UnRegisterServiceCallBack(this);
		}
		service_wapper.unbindManagerService();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		if (connectAlertDialog != null) {
			return;
		}
		// 停止扫描
		stopScan();
		// 连接设备
		BluetoothDevice device = listData.get(position);
		// The list only fills from a scan started in serviceConnected, so fit_service has been set
		// by the time a row exists.
		fit_service.connectDevice(device.getAddress());
		// 显示等待对话框
		View alertView = LayoutInflater.from(ScanActivity.this).inflate(
				R.layout.layout_connect_alert, null);
		TextView alertTxt = (TextView) alertView.findViewById(R.id.alertTxt);
		alertTxt.setText(R.string.connecting);
		connectAlertDialog = new AlertDialog.Builder(ScanActivity.this,
				AlertDialog.THEME_HOLO_LIGHT).create();
		// show() comes before setContentView so the custom view replaces the dialog's default
		// content instead of being overwritten by it.
		connectAlertDialog.show();
		connectAlertDialog.setContentView(alertView);
		Window window = connectAlertDialog.getWindow();
		window.getDecorView().setPadding(10, 10, 10, 10);
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.main_back:
			finish();
			break;
		case R.id.right_title:
			stopScan();
			break;
		default:
			break;
		}
	}

	@Override
	public void onceDataReceived(byte[] data) {
	}

	/**
	 * 服务绑定类
	 */
	private class FitService extends FitServiceBindWrapper {

		@Override
		public void serviceConnected(FitManagerService service) {
			// The callback is registered before the scan starts, so no found device is reported
			// without a listener.
			fit_service = service;
			fit_service.registerServiceCallBack(ScanActivity.this);
			startScan();
		}

		@Override
		public void serviceDisconnected() {
			fit_service = null;
		}
	}

	/**
	 * 开始扫描
	 */
	private void startScan() {
		// -- 判断设备是否支持蓝牙，是否蓝牙被打开
		if (!fit_service.judgeBluetoothAdapterEnabled()) {
			findViewById(R.id.no_bluetooth_alert).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.no_bluetooth_alert).setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		// The scan is started on a worker thread; a false result is reported to the handler as
		// CAN_NOT_SCAN_BLE, which only logs it.
		new Thread() {
			@Override
			public void run() {
				if (!fit_service.startScan()) {
					mHandler.sendEmptyMessage(CAN_NOT_SCAN_BLE);
				}
			}
		}.start();
	}

	/**
	 * 停止扫描
	 */
	private void stopScan() {
		if (fit_service != null)
			fit_service.stopScan();
	}

	/**
	 * 连接成功以后，选择功能对话框
	 */
	private void selectTheFunction() {
		View view = LayoutInflater.from(ScanActivity.this).inflate(
				R.layout.select_function, null);
		// Chooser dialog with three options; each one dismisses it after issuing its command.
		final AlertDialog dialog = new AlertDialog.Builder(ScanActivity.this).create();

		RelativeLayout updateParamLayout = (RelativeLayout) view.findViewById(R.id.updateParam);
		RelativeLayout dataSyncLayout = (RelativeLayout) view.findViewById(R.id.dataSync);
		RelativeLayout cancelUpdateLayout = (RelativeLayout) view.findViewById(R.id.cancelUpdate);
		updateParamLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the time and then opens the send-progress dialog, which polls the send
				// counters.
				fit_service.sendTimeToMCU();
				dialog.dismiss();
				initSendAlertPro();
				
			}
		});
		
		dataSyncLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fit_service.updateDataFromMCURequest();
				dialog.dismiss();
				initReceivedAlertPro();
			}
		});
		cancelUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling also closes the activity, because nothing else remains to do on this
				// screen.
				fit_service.cancelConnectCommand();
				dialog.dismiss();
				// 关闭当前页面
				finish();
			}
		});
		
		dialog.show();
		dialog.setContentView(view);
	}
	
	/**
	 * 参数发送进度对话框
	 */
	private void initSendAlertPro(){
		LayoutInflater inflater = LayoutInflater.from(ScanActivity.this);
		View view = inflater.inflate(R.layout.send_receive_pro, null);
		TextView sendReceiveTxt = (TextView) view.findViewById(R.id.sendReceiveTxt);
		sendReceiveTxt.setText(R.string.current_send_pro);
		proValueTxt = (TextView) view.findViewById(R.id.proValue);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		dataDialog = builder.create();
		dataDialog.show();
		dataDialog.setContentView(view);
		// Daemon timer, so it does not keep the process alive; it first runs after 100 ms and then
		// every 100 ms.
		sendTimer = new Timer(true);
		sendTimer.schedule(new TimerTask() {
			public void run() {
				int wholeSendPackCount = fit_service.getWholeSendPackCount();
				int sendPackCount = fit_service.getSendPackCount();
				int pro = 0;
				if(wholeSendPackCount>0){
					// Integer percent: 7 of 20 packs gives 700/20 = 35. A total of zero leaves pro
					// at 0 and avoids dividing by zero.
					pro = sendPackCount*100/wholeSendPackCount;
				}
				// At 100% the task sends a final 100, schedules UPDATE_OVER, and cancels itself,
				// so only one UPDATE_OVER is posted.
				if(pro >= 100){
					mHandler.obtainMessage(UPDATE_PROGRESS, 100).sendToTarget();
					mHandler.sendEmptyMessageDelayed(UPDATE_OVER, 1000);
					this.cancel();
				}else{
					mHandler.obtainMessage(UPDATE_PROGRESS, pro).sendToTarget();
				}
			};
		}, 100, 100);
		// Whether closed by UPDATE_OVER or by the user, dismissing stops polling and clears
		// proValueTxt so the handler stops updating views.
		dataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				sendTimer.cancel();
				proValueTxt = null;
			}
		});
	}
	
	/**
	 * 数据接收进度对话框
	 */
	private void initReceivedAlertPro(){
		LayoutInflater inflater = LayoutInflater.from(ScanActivity.this);
		View view = inflater.inflate(R.layout.send_receive_pro, null);
		TextView sendReceiveTxt = (TextView) view.findViewById(R.id.sendReceiveTxt);
		sendReceiveTxt.setText(R.string.current_received_pro);
		proValueTxt = (TextView) view.findViewById(R.id.proValue);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		dataDialog = builder.create();
		dataDialog.show();
		dataDialog.setContentView(view);
		receiveTimer = new Timer(true);
		receiveTimer.schedule(new TimerTask() {
			public void run() {
				int wholeReceivedPackCount = fit_service.getWholeReceiveDataPackCount();
				int receivedPackCount = fit_service.getReceivedPackCount();
				int pro = 0;
				if(wholeReceivedPackCount>0){
					// Same calculation as the send flow, using receive counters: 3 of 12 packs
					// gives 300/12 = 25.
					pro = receivedPackCount*100/wholeReceivedPackCount;
					System.out.println("^^^^^^ receivedPackCount in timer is ^^:" + receivedPackCount 
							+ "^^^^^ wholeReceivedPackCount in timer is ^^^:" + wholeReceivedPackCount);
				}
				System.out.println("^^^^^ receive timer is running, pro is ^^^:" + pro);
				if(pro >= 100){
					mHandler.obtainMessage(UPDATE_PROGRESS, 100).sendToTarget();
					mHandler.sendEmptyMessageDelayed(UPDATE_OVER, 1000);
					this.cancel();
				}else{
					mHandler.obtainMessage(UPDATE_PROGRESS, pro).sendToTarget();
				}
			};
		}, 100, 100);
		dataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				receiveTimer.cancel();
				proValueTxt = null;
			}
		});
	}
	
	/**
	 * 运行失败，弹出重试对话框
	 */
	private void operationFailed(int strId) {
		// Exit finishes the activity; Try again restarts the scan, and because connectAlertDialog
		// was cleared, the next tap connects.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strId)
				.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setPositiveButton(R.string.try_again,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startScan();
							}
						}).show();
	}

}

/*
 * Wraps an Android BluetoothDevice as a BleDevice: it opens a GATT client, issues reads, writes,
 * RSSI reads and notification setup on it, and reports their results from mGattCallback to
 * mDevCallback. After each characteristic read or write completes, a message to mHandler runs
 * processNextRequest, so queued requests go out one at a time. A daemon timer polls the system
 * GATT connection state every second and passes connect and disconnect edges to
 * modifyConnectionState. With auto-connect on, it also closes and reopens the GATT after repeated
 * disconnected polls. Instances come only from the two static factories, and disconnect stops both
 * the timer and reconnection.
 */
package com.ixdenix.bleapi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.briviro.leap.util.Tools;
import com.ixdenix.util.Helper;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleDeviceAndroid extends BleDevice {
	
    private static final int MSG_AUTO_CONNECT_DELAYED = 1;
    /**
     * Sent by the read and write completion callbacks so that the next queued request runs on the
     * handler's thread, not on the Bluetooth callback thread.
     */
    private static final int MSG_AUTO_CMD_EXECUTE = 2;
    /**
     * Chosen by the factory and cleared by disconnect; decides whether a lost link resets
     * mDeviceState for reconnection or drops mDevice.
     */
    private boolean needAutoConnect = true;
    private Context mContext ;

    private Timer timer ;
    private BluetoothGatt mGatt;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * processNextRequest runs on that thread.
     */
    private Handler mHandler = new Handler() 
	{
        @Override public void handleMessage(Message message) 
        {
        	// mDevice is null after disconnect or after a link loss without auto-connect, so
        	// queued requests are no longer sent out.
        	if (message.what==MSG_AUTO_CMD_EXECUTE&&(mDevice!=null))
        	{
        		    processNextRequest();	
        	}

        }
    }; 
    
    /**
     * Field initializers, mGattCallback included, run before this body, so connectGatt never
     * receives a null callback. Without auto-connect no GATT is opened here, and the timer only
     * refreshes connectionState until reConnect creates mGatt.
     */
    private BleDeviceAndroid(Context context, BluetoothDevice device, BleDeviceCallback callback, boolean autoConnect) {

        needAutoConnect = autoConnect;
        mContext = context;
        mDevice = device;
        mDevCallback = callback;

        if (needAutoConnect) {
            mGatt = device.connectGatt(context, false, mGattCallback);
            System.out.println("&&&&&&& ?????connectGatt &&&&&&& ??Gatt????????,?????mGatt???? &&&&&&:"+mGatt);
        }
        System.out.println("###### BleDeviceAndroid ####### is newed ####"+this); 
        // Timer(true) runs on a daemon thread, so it does not keep the process alive. The first
        // poll runs after 1000 ms, then every 1000 ms.
        timer = new Timer(true);
        // polls the GATT connection state once a second and reconnects after repeated disconnected polls
        timer.schedule(new TimerTask(){
            // Counts consecutive polls that find the link down; both edges reset it to zero.
            int retryCount = 0;
        	
            @Override public void run(){

               try{
            	// Kept before connectionState is overwritten so that the comparisons below can
            	// detect edges between two polls.
            	int previousState =connectionState;
            	
            	// The state comes from the system BluetoothManager, not from
            	// onConnectionStateChange, which only logs.
            	BluetoothManager bluetoothManager= (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            	connectionState = bluetoothManager.getConnectionState(mDevice,BluetoothProfile.GATT);
            
            	// While mGatt is null the poll still overwrites connectionState, so an edge that
            	// happens then is never reported later.
            	if (mGatt!=null)
            	{

            		if ((previousState != BluetoothProfile.STATE_CONNECTED) && (connectionState == BluetoothProfile.STATE_CONNECTED))// when connectionState changed from notConected to connected,let's setup the following:
            		{
            			retryCount = 0;

            			System.out.println("#### when previousState is not STATE_CONNECTED, but connectionState is STATE_CONNECTED,???????????????");
            			modifyConnectionState(true);
            		}
            		// On a connected-to-disconnected edge, pending requests are dropped because
            		// their completion callbacks will not arrive. STATE_NONE forces a new service
            		// discovery, which sets STATE_SERVICE_DISCOVERED on success.
            		if (previousState != BluetoothProfile.STATE_DISCONNECTED && (connectionState == BluetoothProfile.STATE_DISCONNECTED)) {

            			retryCount = 0;

            			System.out.println("##### when previousState is not STATE_DISCONNECTED,but connectionState is STATE_DISCONNECTED,???????????????");
            			modifyConnectionState(false);
            			clearRequest(); // all pending request need to be cleared.
            			if (needAutoConnect) {
            				mDeviceState = STATE_NONE;
            			}
            			else
            			{
            				// Without auto-connect a lost link ends this object's use: the handler
            				// stops processing requests and reConnect no longer opens a GATT.
            				mDevice = null;
            			}
            		}
            		// Steady disconnected state, reached from the second down poll onward,
            		// including at start-up if the link never came up.
            		if (previousState == BluetoothProfile.STATE_DISCONNECTED && (connectionState == BluetoothProfile.STATE_DISCONNECTED)) {
            		    if (needAutoConnect) {
            		        retryCount++;
            				mDeviceState = STATE_NONE;
            				
            				// Worked example: the link drops and the edge poll at 1 s sets the
            				// count to 0. Polls at 2, 3, 4 and 5 s raise it to 4, so the reconnect
            				// happens about 5 s after the drop, then again every 4 s while the
            				// link stays down.
            				if (retryCount == 4)
            				{
            					retryCount = 0 ;
            					if (mDevice!=null)
            					{
            						System.out.println("##### mDevice #####????????4?????????????? ######");
	            		            // The old client is closed before a new one is opened, so only
	            		            // one GATT client per object stays registered with the stack.
	            		            mGatt.close();
	            		            mGatt = null;
	            		            mGatt = mDevice.connectGatt(mContext, false, mGattCallback);
            					}
            				}
            			}
            			else
            			{

            				mDevice = null;
            			}

            		}
            	}
               }
               catch(Exception e)
               {
            	   e.printStackTrace();
               }
            }
        }, 1000, 1000);
    }
    
    
    /**
     * Closes any existing GATT and opens a fresh one whenever mDevice is still set.
     * needAutoConnect and the timer are left as they are, and after disconnect nothing is opened.
     */
    public void reConnect(){
        System.out.println("^^^^^^^^^^ reConnect in BleDeviceAndroid ^^^^^^^^^^");
        if(mGatt!=null){
            System.out.println("^^^^^^^^^^ reConnect in BleDeviceAndroid--when mGatt is not null ,mGatt will be disconnect and close^^^^^^^^^^");
            mGatt.close() ;
            mGatt = null ;
        }
        if(mGatt == null && mDevice != null){
            System.out.println("^^^^^^^^^^ reConnect in BleDeviceAndroid--when mGatt is null ,mDevice is not null ,will connectGatt and got a new mGatt^^^^^^^^^^");
            mGatt = mDevice.connectGatt(mContext, false, mGattCallback);
        }
        System.out.println("^^^^^^^^^^ reConnect in BleDeviceAndroid----when mGatt is not null ,mDevice is null ,nothing will happen^^^^^^^^^^");
    }
    
    
    /**
     * The GATT connection starts at once, and reconnection stays enabled until disconnect.
     */
    public static BleDeviceAndroid connectBleDevice(Context context, BluetoothDevice device,
            BleDeviceCallback callback) {

        BleDeviceAndroid bleDevice = new BleDeviceAndroid(context, device, callback, true);
        return bleDevice;
    }

    /**
     * No GATT is opened; call reConnect to open one. A later link loss clears mDevice instead of
     * retrying.
     */
    public static BleDeviceAndroid createBleDevice(Context context, BluetoothDevice device,
            BleDeviceCallback callback) {

        BleDeviceAndroid bleDevice = new BleDeviceAndroid(context, device, callback, false);
        return bleDevice;
    }

    /**
     * Returns only whether discovery started. The result arrives in onServicesDiscovered, which
     * sets STATE_SERVICE_DISCOVERED only on GATT_SUCCESS.
     */
    @Override protected boolean discoverServices() {
        System.out.println("^^^^^discoverServices ^^^^^in BleDeviceAndroid ^^^^^");
        return mGatt.discoverServices();

    }

    /**
     * Clearing needAutoConnect and mDevice, then cancelling the timer, ends both polling and
     * reconnection. A cancelled java.util.Timer cannot be rescheduled, so this object cannot be
     * used again afterwards.
     */
    @Override public void disconnect() {
        System.out.println("@@@@@@@@@@@---disconnect() in BleDeviceAndroid--------App?????????Ble?\u8c78??????----mGatt is####:"+mGatt);
        needAutoConnect = false;
        Log.v("www", "manager disconnect " + mGatt);
        if (mGatt != null) {
            System.out.println("^^^^^ ????? mGatt.disconnect  ^^^^^^^^");
            mGatt.close();
        }
        mDevice = null;
        mGatt = null;
        timer.cancel();
    }

    /**
     * Returns false without a GATT client; the value arrives later in onReadRssi, which does not
     * trigger the next queued request.
     */
    @Override public boolean readRssi() {
        if (mGatt == null)
            return false;
        return mGatt.readRemoteRssi();
    }

    /**
     * Writes the enable-notification value to the client configuration descriptor. Local delivery
     * is switched on only when onDescriptorWrite runs. A missing service, characteristic or
     * descriptor raises an exception, which is caught and returned as false.
     */
    @Override public boolean registerNotification(UUID srv_uuid, UUID ch_uuid) {
    	
    	System.out.println("^^^^registerNotification ^^^^^ ch_uuid is ^^^^^:"+ch_uuid);
    	try{
	        BluetoothGattService service = mGatt.getService(srv_uuid);
	        BluetoothGattCharacteristic ch = service.getCharacteristic(ch_uuid);
	        System.out.println("^^^^^^^ the ch is ^^^^^^:"+ch);
	        BluetoothGattDescriptor desc = ch.getDescriptor(CLIENT_CHAR_CONFIG_UUID);
	        System.out.println("^^^^^^ the desc is ^^^^^:"+desc);
	        desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			return mGatt.writeDescriptor(desc); // setting callback will be
												// executed: onDescriptorWrite()
         } catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
    }

    /**
     * Unlike write, nothing here is caught, so a null mGatt or a missing service raises an
     * exception to the caller.
     */
    @Override public boolean read(UUID srv_uuid, UUID ch_uuid) {
    	
    	System.out.println("^^^^^^^read(srv_uuid,ch_uuid) in BleDeviceAndroid ^^^^^^srv_uuid is:"+srv_uuid.toString()+"^^^^ ch_uuid ^^^^is :"+ch_uuid.toString());
        BluetoothGattCharacteristic ch = mGatt.getService(srv_uuid).getCharacteristic(ch_uuid);
        return mGatt.readCharacteristic(ch); // setting callback will be
                                             // executed: onCharacteristicRead()
    }

    /**
     * Returns whether the write was queued by the stack; completion is reported in
     * onCharacteristicWrite, which then triggers the next request.
     */
    @Override public boolean write(UUID srv_uuid, UUID ch_uuid, byte[] data) {
        Helper.logBytes("bletrace","OUT2",data);
        try {
        	System.out.println("^^^^^^ start to write(srv_uuid,ch_uuid) in BleDeviceAndroid ^^^^^^ srv_uuid is ^^^:"+srv_uuid.toString()+"^^^^ ch_uuid is ^^^^:"+ch_uuid.toString()+"^^^^^ data is ^^^^^"+Arrays.toString(data));
            BluetoothGattCharacteristic ch = mGatt.getService(srv_uuid).getCharacteristic(ch_uuid);
            ch.setValue(data);
            return mGatt.writeCharacteristic(ch);
            // execute setting callback: onCharacteristicWrite()
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

    }
    
    /**
     * Reports the link as down and drops pending requests, but leaves the timer and
     * needAutoConnect as they are. With mGatt null the timer's reconnect logic stays idle until
     * reConnect.
     */
    @Override
	public void disableBT() {
    	System.out.println("^^^^ disableBT ^^^^in BleDeviceAndroid^^^^,when mGatt is not null,mGatt will be ");
		if (mGatt != null) {
			System.out.println("mGatt is not null,mGatt will be disconnected and closed and made null^^^^ ");
			Log.v("www", "disableBT-----");
			mGatt.close();
			modifyConnectionState(false);
			clearRequest(); // all pending request need to be cleared
			mGatt = null;
		}
	}
    
    /**
     * Checks only the client's cached discovery results: true only when both the service and the
     * characteristic are found. A null mGatt or a missing service throws, which is caught and
     * returned as false.
     */
    @Override public boolean isServiceDiscoveryed(UUID srv_uuid, UUID ch_uuid) {

		try {
			System.out.println("###### isServiceDiscoveryed ####, mGatt is #####:"+mGatt+"#### srv_uuid ### is:"+srv_uuid.toString()+"#### ch_uuid #### is :"+ch_uuid.toString());
			BluetoothGattService service = mGatt.getService(srv_uuid);
			// if service is not exists,then NullPointer will be thrown out ,and
			// discoverServices() will be called in upper layer.

			BluetoothGattCharacteristic ch = service.getCharacteristic(ch_uuid);
			if (ch == null) {
				return false;
			}
			return true;
			// only both if and ch is exists,then isServiceDiscoveryed() will return true.
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    /**
     * Written by the timer thread. Starting at DISCONNECTED makes the first poll that finds the
     * link up count as a connect edge.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * These callbacks run on a Bluetooth binder thread, which is why request chaining goes through
     * mHandler.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic ch) {
        	System.out.println("^^^^^^^ onCharacteristicChanged^^^^^^^????mGattCallback??????????\u4eef^^^^ uuid is^^^:"+ch.getUuid().toString()+"^^^ch is^^^:"+Arrays.toString(ch.getValue()));
        	System.out.println("^^^^^^^ onCharacteristicChanged^^^^^^^????mGattCallback??????????\u4eef^^^^ uuid is^^^:"+ch.getUuid().toString()+"^^^bytes to hex String  is^^^:"+Tools.bytesToHexString(ch.getValue()));
            // Notifications are forwarded without touching the request queue, since they are not
            // replies to a queued request.
            mDevCallback.onCharacteristicChange(ch.getService().getUuid(), ch.getUuid(),
                    ch.getValue());
            
        }

        @Override public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic ch, int status) {
        	System.out.println("^^^^^^^ onCharacteristicRead^^^^^^^????mGattCallback?????????^^^^ uuid is^^^:"+ch.getUuid().toString()+"^^^ch is^^^:"+Arrays.toString(ch.getValue()));
            mDevCallback.onReadComplete(ch.getService().getUuid(),
                    ch.getUuid(), ch.getValue(), status == BluetoothGatt.GATT_SUCCESS);
            // The next request is sent only after this completion, so at most one read or write is
            // outstanding at a time.
            mHandler.sendEmptyMessage(MSG_AUTO_CMD_EXECUTE);
        }

        @Override public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic ch, int status) {
        	System.out.println("^^^^^^^ onCharacteristicWrite^^^^^^^????mGattCallback???????\u0434^^^^ uuid is^^^:"+ch.getUuid().toString()+"^^^ch is^^^:"+Arrays.toString(ch.getValue()));
        	mDevCallback.onWriteComplete(ch.getService().getUuid(),
                    ch.getUuid(), status == BluetoothGatt.GATT_SUCCESS);
            mHandler.sendEmptyMessage(MSG_AUTO_CMD_EXECUTE);
        }

        // Connection changes are only logged here; the timer detects and reports them by polling.
        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            System.out.println("^^^^^^^ onConnectionStateChange^^^^^^^????mGattCallback?? gatt???????????\u4eef^^^^ gatt is^^^:"+gatt+"^^^ status is ^^^:"+status+"^^^ newState is ^^^"+newState);
            System.out.println("^^^^^^^ onConnectionStateChange^^^^^^^????mGattCallback?? gatt???????????\u4eef^^^^ gatt is^^^:"+gatt+"^^^ status is ^^^:"+status+"^^^ newState is ^^^"+newState);
        }

        @Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
        	BluetoothGattCharacteristic chara = descriptor.getCharacteristic();
        	// Local notification is enabled whatever the write status was; only the reported
        	// success flag reflects the status.
        	mGatt.setCharacteristicNotification(chara, true);
			mDevCallback.onNotificationRegistered(chara.getService().getUuid(), chara.getUuid(), status == BluetoothGatt.GATT_SUCCESS);

        }
        
        @Override public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            mDevCallback.onReadRssi(rssi, status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	System.out.println("^^^^ onServicesDiscovered ^^^^ in BleDeviceAndroid ^^^^status is ^^^"+status);
            // On failure mDeviceState stays as it was and the callback is not told, so any retry
            // of discovery depends on the caller.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                System.out.println("^^^^ status is same as GATT_SUCCESS,mDeviceState will changed to SERVICE_DISCOVERED^^^,mDevCallback.onConnectionChanged(true) will be called");
            	mDeviceState = STATE_SERVICE_DISCOVERED;
                mDevCallback.onConnectionChanged(true);
                
            }
        }


    };


}

/*
 * Drives one bracelet over either a BLE link or an audio-jack channel, first through a connection
 * handshake and then through pedometer data syncs. Bytes from either channel are unpacked and
 * passed to processCommand, which moves the handshake on (notification registered or audio sync
 * byte, then time sync, then id read). Once the peripheral id arrives, it reports a working
 * connection to the AnywayCallback. One Handler, bound to the looper of the creating thread, runs
 * every retry and timeout. A sync starts in syncPedometerData, asks for the stored range, requests
 * packs covering it, and joins them in index order for onPedometerData.
 */
package com.lannevel.pripheral;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.bleapi.BleManager;
import com.ixdenix.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class AnywayBracelet implements BleDevice.BleDeviceCallback, AudioJackChannel.DataCallback {
	/**
	 * Pedometer sync phases: idle, waiting for the range reply, then receiving data packs;
	 * processCommand and processPedometerData ignore range and pack replies unless the matching
	 * phase is set.
	 */
	private static final int SYNC_NONE = 0;
	private static final int SYNC_RANGE = 1;
	private static final int SYNC_DATA = 2;

	/**
	 * Delays in milliseconds, each used with the Handler message of the matching name below.
	 */
	private static final int AUDIO_TIMEOUT = 4000;
	private static final int SPORT_TIMEOUT = 4000;
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int SYNC_LONG_TIMEOUT = 5000;

	private static final int MSG_AUDIO_TIMEOUT = 1;
	private static final int MSG_SPORT_TIMEOUT = 2;
	private static final int MSG_CONNECT_TIMEOUT = 3;
	private static final int MSG_SYNC_TIMEOUT = 4;

	public static final int USE_BLE = 0;
	public static final int USE_AUDIO = 1;

	/**
	 * Values passed as the type argument of onPedometerData; DATA_SYNC_DATA is not sent anywhere
	 * in this class.
	 */
	public static final int DATA_SYNC_ERROR = -1;
	public static final int DATA_SYNC_FINISHED = 0;
	public static final int DATA_SYNC_DATA = 1;
	public static final int DATA_SYNC_EMPTY = 10;

	/**
	 * Handshake steps in the order they are reached; both channels end at OK, which is set only
	 * when the peripheral id is received in TIME_SYNCED.
	 */
	private enum ConnectionState {
		NONE, CONNECTED, NOTIFICATION_REGISTERED, TIME_SYNCING, TIME_SYNCED, OK
	}

	@Override
	public void onReadRssi(int rssi, boolean success) {
	}

	/**
	 * A failed BLE write cancels the running pedometer sync, so later range or pack replies are
	 * ignored until syncPedometerData is called again.
	 */
	@Override
	public void onWriteComplete(UUID serviceUuid, UUID characteristicUuid, boolean success) {
	    if (!success) {
	        mSyncMode = SYNC_NONE;
        }
	}

	public static interface AnywayCallback {
		public void onConnectionChanged(boolean connected, int channel, boolean isOK);

		public void onPedometerData(int type, long date, final int data[]);

		public void onNotify(final byte[] data);
	}

	@Override
	public void onReadComplete(UUID serviceUuid, UUID characteristicUuid, byte[] data, boolean success) {
	}

	/**
	 * On connect, only the notification on BLE_UUID_20 is requested; the handshake goes on in
	 * onNotificationRegistered. A disconnect is always reported and drops any partly received
	 * pedometer packs.
	 */
	@Override
	public void onConnectionChanged(boolean connected) {
		if (connected) {
			mConnectionState = ConnectionState.CONNECTED;
			mBleChannel.registerNotification(AnywayEvent.BLE_SERVICE_UUID, AnywayEvent.BLE_UUID_20);
		} else {
			mConnectionState = ConnectionState.NONE;
			mDataCallback.onConnectionChanged(false, USE_BLE, false);
			mSyncMode = SYNC_NONE;
			mPedometerData.clear();
		}
	}

	/**
	 * Payloads that unpackBleData turns into null are dropped without reaching processCommand.
	 */
	@Override
	public void onCharacteristicChange(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
		Helper.logBytes("braceletdev", "IN", data);
		data = AnywayEvent.unpackBleData(data);
		if (data != null) {
			processCommand(data);
		}
	}

	/**
	 * Registrations for other characteristics are ignored; the connect timeout keeps resending the
	 * connected command until the bracelet asks for a time sync.
	 */
	@Override
	public void onNotificationRegistered(UUID serviceUuid, UUID characteristicUuid, boolean success) {
		if (characteristicUuid.equals(AnywayEvent.BLE_UUID_20)) {
			mConnectionState = ConnectionState.NOTIFICATION_REGISTERED;
			sendCommand(AnywayEvent.createPeripheralConnectedCommand());
			mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
		}
	}

    /**
     * Audio input comes in raw chunks; every chunk, including the lone sync byte, rearms the audio
     * timeout, so the link ends only after AUDIO_TIMEOUT of silence.
     */
    @Override
	public void onData(byte data[]) {
		// The single 0x7e byte starts the audio handshake only from NONE, going straight to
		// TIME_SYNCING; repeats while later in the handshake just keep the link alive.
		if (data.length == 1 && data[0] == 0x7e) {
			if (mConnectionState == ConnectionState.NONE) {
				mConnectionState = ConnectionState.TIME_SYNCING;
				sendCommand(AnywayEvent.syncTime());
				mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
			}

			mHandler.removeMessages(MSG_AUDIO_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(MSG_AUDIO_TIMEOUT, AUDIO_TIMEOUT);
			return;
		}

		// The coder splits the stream into whole frames; a chunk with no complete frame returns
		// here before the audio timeout is rearmed.
		ArrayList<byte[]> commands = mCoder.decode(data, data.length);
		if (commands.isEmpty()) {
			return;
		}

		for (byte command[] : commands) {
			command = AnywayEvent.unpackAudioData(command);
			if (command != null) {
				processCommand(command);
			}
		}

		mHandler.removeMessages(MSG_AUDIO_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(MSG_AUDIO_TIMEOUT, AUDIO_TIMEOUT);
	}

	private AnywayCallback mDataCallback;
	private int mUseChannel;
	private BleDevice mBleChannel;
	private AudioJackChannel mAudioChannel;

	private long mId = 0;
	private ConnectionState mConnectionState = ConnectionState.NONE;
	private PppCoder mCoder = new PppCoder();

	/**
	 * Handles all delayed work on the creating thread's looper, so timeouts and command handling
	 * run one at a time if the channel callbacks arrive on that same thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_AUDIO_TIMEOUT:
				mAudioChannel.stopListening();
				if (mConnectionState != ConnectionState.NONE) {
					mConnectionState = ConnectionState.NONE;
					mDataCallback.onConnectionChanged(false, USE_AUDIO, false);
				}
				break;
			case MSG_SPORT_TIMEOUT:
				checkPedometerData();
				break;
			// Resends the command for the current handshake step every CONNECT_TIMEOUT until the
			// state changes; in CONNECTED or OK nothing is sent and the retry loop stops.
			case MSG_CONNECT_TIMEOUT:
				if (mConnectionState == ConnectionState.NOTIFICATION_REGISTERED) {
					sendCommand(AnywayEvent.createPeripheralConnectedCommand());
					sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
				} else if (mConnectionState == ConnectionState.TIME_SYNCING) {
					sendCommand(AnywayEvent.syncTime());
					sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
				} else if (mConnectionState == ConnectionState.TIME_SYNCED) {
					readId();
					sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
				}
				break;
			// Fires when no range reply arrives within SYNC_LONG_TIMEOUT after syncPedometerData;
			// it is removed only when a range reply is handled.
			case MSG_SYNC_TIMEOUT:
				mSyncMode = SYNC_NONE;
				mDataCallback.onPedometerData(DATA_SYNC_ERROR, 0, new int[] {DATA_SYNC_ERROR});
				break;
			}
		}
	};


    /**
     * Listening starts at once and the audio timeout is armed, so without a sync byte or frame
     * within AUDIO_TIMEOUT the channel stops listening again.
     */
    private AnywayBracelet(AudioJackChannel channel, AnywayCallback callback) {
        mDataCallback = callback;
        mAudioChannel = channel;
        channel.registerDataCallback(this);
        mUseChannel = USE_AUDIO;
        mAudioChannel.startListening();
        mHandler.sendEmptyMessageDelayed(MSG_AUDIO_TIMEOUT, AUDIO_TIMEOUT);
    }

    /**
     * The BLE handshake starts from the BleDeviceCallback methods above once the link reports
     * connected.
     */
    private AnywayBracelet(BleManager manager, BluetoothDevice target, AnywayCallback callback) {
        mDataCallback = callback;
        mBleChannel = manager.connectBleDevice(target, this);
        mUseChannel = USE_BLE;
    }

    /**
     * @return ID of this Anyway Bracelet. </br>0 indicates that this Anyway Bracelet has not received ID yet.
     */
    public long getId() {
        return mId;
    }

    /**
     * An id of 0 means not yet known, so two bracelets that have not finished the handshake never
     * count as the same.
     */
    public static boolean isSameBracelet(AnywayBracelet b1, AnywayBracelet b2) {
        return (b1.mId != 0 && b2.mId != 0) && (b1.mId == b2.mId);
    }

    public static AnywayBracelet connectAnywayBracelet(BleManager manager, BluetoothDevice target, AnywayCallback callback) {
        return new AnywayBracelet(manager, target, callback);
    }

    public static AnywayBracelet connectAnywayBracelet(AudioJackChannel channel, AnywayCallback callback) {
        return new AnywayBracelet(channel, callback);
    }

    /**
     * Only changes which channel sendCommand and disconnect use; no connection is opened or closed
     * here.
     */
    public void setChannel(int channel) {
        mUseChannel = channel;
    }

    /**
     * Returns whether the command was handed to the chosen channel: false on BLE when not
     * connected, and false for any channel value other than USE_BLE or USE_AUDIO.
     */
    public boolean sendCommand(byte[] command) {
		Log.v("www", "AnywayBracelet sendCommand " + mUseChannel + "  "
				+ (mBleChannel != null && mBleChannel.isConnected()));
        switch (mUseChannel) {
            case USE_BLE:
                if (mBleChannel.isConnected()) {
                    AnywayEvent.sendCommandOnBle(mBleChannel, command);
                    return true;
                } else {
                    return false;
                }
            case USE_AUDIO:
                return AnywayEvent.sendCommandOnAudio(mAudioChannel, command);
        }
        return false;
    }

    /**
     * For BLE the disconnect report comes later through onConnectionChanged; for audio it is
     * reported here, and only if the handshake had started.
     */
    public void disconnect() {
        switch (mUseChannel) {
            case USE_BLE:
                mBleChannel.disconnect();
                break;
            case USE_AUDIO:
                mAudioChannel.stopListening();
                if (mConnectionState != ConnectionState.NONE) {
                    mConnectionState = ConnectionState.NONE;
                    mDataCallback.onConnectionChanged(false, USE_AUDIO, false);
                }
                break;
        }
    }

	/**
	 * The first byte, read unsigned, picks the message type; the rest of the layout is read by the
	 * AnywayEvent helpers.
	 */
	private void processCommand(byte data[]) {
		int type = data[0] & 0xff;
		switch (type) {
			// An ACK advances the handshake only while waiting for the time sync reply; ACKs at
			// other times are dropped without being forwarded.
			case AnywayEvent.ACK:
				if (mConnectionState == ConnectionState.TIME_SYNCING) {
					mConnectionState = ConnectionState.TIME_SYNCED;
					mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
					readId();
					mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
				}
				break;
			case AnywayEvent.PEDOMETER_DATA:
			case AnywayEvent.PEDOMETER_DATA2:
				processPedometerData(data);
				break;
			// The id is stored only when it completes the handshake; id replies in any other state
			// are ignored.
			case AnywayEvent.PERIPHERAL_ID:
				if (mConnectionState == ConnectionState.TIME_SYNCED) {
					mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
					mConnectionState = ConnectionState.OK;
					mId = AnywayEvent.retrieveId(data);
					mDataCallback.onConnectionChanged(true, mUseChannel, true);
				}
				break;
			case AnywayEvent.PEDOMETER_DATA_RANGE:
				if (mSyncMode == SYNC_RANGE) {
					mHandler.removeMessages(MSG_SYNC_TIMEOUT);

					// The range reply carries two dates, read at byte offsets 1 and 7; the end is
					// rounded down to a 5-minute mark.
					mFromDate = AnywayEvent.retrieveDate(data, 1).getTimeInMillis();
					long toDate = before5Date(AnywayEvent.retrieveDate(data, 7).getTimeInMillis());

                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

					calendar.setTimeInMillis(mFromDate);
					String fromTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
					calendar.setTimeInMillis(toDate);
					String toTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
					Log.v("zzz", "receive syn time is " + fromTime + "      " + toTime);

					// Records already fetched by an earlier sync are skipped by starting at the
					// later of the stored start and the caller's last sync time.
					if (lastSyncDate > mFromDate) {
						mFromDate = lastSyncDate;
					}

					mFromDate = after5Date(mFromDate);

					if (mFromDate > toDate) {
						mTotalPackNum = 0;
					} else {
						// One record per 5 minutes and 30 minutes per pack: from 10:00 to 11:15 is
						// 75 minutes, giving (75 + 29) / 30 = 3 packs and 15 records; equal dates
						// give 0 packs.
						long minuteNum = (toDate - mFromDate) / 60000;
						mTotalPackNum = (int) ((minuteNum + 29) / 30);
						mAskedDataNum = (int) (minuteNum / 5);
					}
					calendar.setTimeInMillis(mFromDate);
					fromTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
					calendar.setTimeInMillis(toDate);
					toTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
					Log.v("zzz", "query syn time is " + fromTime + "      " + toTime + "; mTotalPackNum is " + mTotalPackNum);

					Log.v("ddd", "reveive range and  mFromDate is " + mFromDate + "; toDate is " + toDate + "; mTotalPackNum is " + mTotalPackNum);
					// An empty range ends the sync at once, reports the start time and acks the
					// range reply.
					if (mTotalPackNum == 0) {
						mSyncMode = SYNC_NONE;
						Log.v("ddd", "any way mTotalPackNum = 0");
						mDataCallback.onPedometerData(DATA_SYNC_EMPTY, mFromDate, new int[]{-1});
						sendCommand(AnywayEvent.replyAck(true));
					} else {
						mAskedPackNum = mTotalPackNum;

						calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						calendar.setTimeInMillis(mFromDate);
						// The pack timer is armed only if the request was sent; otherwise the sync
						// just stops without a callback.
						if (sendCommand(AnywayEvent.syncPedometerData(calendar, mTotalPackNum))) {
							mHandler.sendEmptyMessageDelayed(MSG_SPORT_TIMEOUT, SPORT_TIMEOUT);
							mSyncMode = SYNC_DATA;
						} else {
							mSyncMode = SYNC_NONE;
						}
					}
				}
				break;
			// Battery reports are forwarded without an ack.
			case AnywayEvent.BATTERY:
				mDataCallback.onNotify(data);
				break;
			// Only a time sync request restarts the time sync. It moves the state forward only from
			// NOTIFICATION_REGISTERED.
			case AnywayEvent.MCU_APP:
				if (data[1] == AnywayEvent.TIME_SYNC_REQUEST) {
					if (mConnectionState == ConnectionState.NOTIFICATION_REGISTERED) {
						mConnectionState = ConnectionState.TIME_SYNCING;
						mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
					}
					sendCommand(AnywayEvent.syncTime());
					mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
					return;
				}
				// other replies are acknowledged and forwarded like any notification
			default:
				// Every unhandled type except HARDWARE_VERSION is acked before it is forwarded.
				if ((data[0] & 0xff) != AnywayEvent.HARDWARE_VERSION) {
					sendCommand(AnywayEvent.replyAck(true));
				}
				mDataCallback.onNotify(data);
				break;
		}
	}

    /**
     * Caller's last sync time in milliseconds, set by syncPedometerData; mFromDate is the start
     * actually requested and is passed with every result.
     */
    private long lastSyncDate;
    private long mFromDate;

    /**
     * Rounds down to a 5-minute mark: 10:07:30 becomes 10:05:00.
     */
    private long before5Date(long d) {
		return d / FIVE_MINUTES_MILL * FIVE_MINUTES_MILL;
	}
	
	/**
	 * Drops seconds first, then rounds the whole minutes up to a 5-minute mark: 10:01:00 becomes
	 * 10:05:00, but 10:05:40 becomes 10:05:00.
	 */
	private long after5Date(long d) {
		d = d / 60000;
		d = (d + 4) / 5;

		return d * FIVE_MINUTES_MILL;
	}
	
	private static final long FIVE_MINUTES_MILL = 300000;

    /*
     * Pedometer Data
     */
    private int mSyncMode = SYNC_NONE;
    /**
     * mTotalPackNum is packs in the range; mAskedPackNum counts down packs still due from the
     * latest request; mAskedDataNum counts down records still due.
     */
    private int mTotalPackNum = 0;
    private int mAskedPackNum = 0;
    private int mAskedDataNum = 0;
    /**
     * Received records keyed by pack index; the TreeMap keeps them in index order so they can be
     * joined in time order. A repeated index replaces the earlier entry.
     */
    private TreeMap<Integer, int[]> mPedometerData = new TreeMap<Integer, int[]>();
    /**
     * mExpectedIdx is one past the run of packs received in order from 0; mLostNum is how many
     * missing packs the latest re-request asked for.
     */
    private int mExpectedIdx = 0;
    private int mLostNum = 0;

    /**
     * Starts a sync only if the range query was sent; the rest runs from the range reply in
     * processCommand. lastSync must not be null when the query is sent.
     */
    public boolean syncPedometerData(Calendar lastSync) {
        mExpectedIdx = 0;
        mPedometerData.clear();
           boolean sent = sendCommand(AnywayEvent.queryPedometerDataRange());
        if (sent) {
            mSyncMode = SYNC_RANGE;
            lastSyncDate = lastSync.getTimeInMillis();

            mLostNum = 0;
            mHandler.sendEmptyMessageDelayed(MSG_SYNC_TIMEOUT, SYNC_LONG_TIMEOUT);
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Packs arriving outside the data phase, such as after an error or finished result, are
	 * ignored.
	 */
	private void processPedometerData(byte data[]) {
		if (mSyncMode != SYNC_DATA) {
			return;
		}

		int idx = AnywayEvent.retrievePedometerDataIdx(data);
		int subData[];
		// For the final index, the records still owed beyond whole packs; when they fill the pack
		// exactly (a remainder of 0), the whole pack.
		if (idx == mTotalPackNum - 1) {
			subData = AnywayEvent.retrievePedometerData(data, (mAskedDataNum - 1) % AnywayEvent.retrievePedometerDataNum(data) + 1);
		} else {
			subData = AnywayEvent.retrievePedometerData(data, mAskedDataNum);
		}
		// Counters fall even for a repeated index, so the later checks count arrivals, not
		// distinct packs.
		mPedometerData.put(idx, subData);
		--mAskedPackNum;
		mAskedDataNum -= subData.length;
		// Advances by one only when the next pack in order arrives; packs stored past a gap do not
		// move it, so everything below it is known to be present.
		if (idx == mExpectedIdx) {
			++mExpectedIdx;
		}

		mHandler.removeMessages(MSG_SPORT_TIMEOUT);

		// Reaching the final index ends the first round early, so checkPedometerData can ask again
		// for any gaps before it.
		if (mAskedPackNum <= 0 ||
					idx >= mTotalPackNum - 1) {
			checkPedometerData();
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_SPORT_TIMEOUT, SPORT_TIMEOUT);
		}
	}

	/**
	 * Fills lossData with up to its length of missing indices from mExpectedIdx upward and returns
	 * how many were found.
	 */
	private int findLostData(int lossData[]) {
		int j = 0;
		for (int i = mExpectedIdx; i < mTotalPackNum; ++i) {
			if (!mPedometerData.containsKey(i)) {
				lossData[j++] = i;
				if (j >= lossData.length) {
					break;
				}
			}
		}

		return j;
	}

    /**
     * Runs after the last expected pack or a pack timeout and picks one of three outcomes: give up
     * with partial data, ask again for gaps, or report all data.
     */
    private void checkPedometerData() {
        // True when missing packs were re-requested and none came before the timeout. With 3
        // packs, 0 and 2 received, 1 re-requested but never sent, the error carries only pack 0's
        // records.
        if (mAskedPackNum == mLostNum && mLostNum != 0) {
            int total = 0;
            for (Map.Entry<Integer, int[]> entry : mPedometerData.entrySet()) {
                total += entry.getValue().length;
                // Stops after the last pack of the in-order run; if mExpectedIdx is 0 no key
                // matches, so all stored packs are included.
                if (entry.getKey() == (mExpectedIdx - 1)) {
                    break;
                }
            }

            int data[] = new int[total];
            int offset = 0;
            for (Map.Entry<Integer, int[]> entry : mPedometerData.entrySet()) {
                int array[] = entry.getValue();
                System.arraycopy(array, 0, data, offset, array.length);
                offset += array.length;
                if (entry.getKey() == (mExpectedIdx - 1)) {
                    break;
                }
            }

            mDataCallback.onPedometerData(DATA_SYNC_ERROR, mFromDate, data);
            mSyncMode = SYNC_NONE;
        } else if (mPedometerData.size() < mTotalPackNum) {
            int lostData[] = new int[8];
            mLostNum = findLostData(lostData);
            sendCommand(AnywayEvent.queryMissedPedometerData(lostData, mLostNum));
            mHandler.sendEmptyMessageDelayed(MSG_SPORT_TIMEOUT, SPORT_TIMEOUT);
            mAskedPackNum = mLostNum;
        } else {
            int total = 0;
            for (Map.Entry<Integer, int[]> entry : mPedometerData.entrySet()) {
                total += entry.getValue().length;
            }

            int data[] = new int[total];
            int offset = 0;
            for (Map.Entry<Integer, int[]> entry : mPedometerData.entrySet()) {
                int array[] = entry.getValue();
                System.arraycopy(array, 0, data, offset, array.length);
                offset += array.length;
            }

            mDataCallback.onPedometerData(DATA_SYNC_FINISHED, mFromDate, data);
            mSyncMode = SYNC_NONE;
        }
    }

    /**
     * The reply is handled in processCommand's PERIPHERAL_ID case; the result tells only whether
     * the query was sent.
     */
    private boolean readId() {
        return sendCommand(AnywayEvent.queryPeripheralId());
    }

}

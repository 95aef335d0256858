/*
 * Moves bytes over an audio link. Queued sends are played by a PlayThread started on demand, and
 * data from a RecordThread is posted to mHandler so the callback runs on the thread that created
 * the channel.
 */
package com.lannevel.pripheral;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class AudioJackChannel {

	private RecordThread mReceiveThread;
	private PlayThread mSendThread;

	private DataCallback mCallback;

	private ArrayList<byte []> mSendQueue;

	private static final int MSG_GET_DATA = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_DATA:
				mCallback.onData((byte []) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	public AudioJackChannel() {
		mSendQueue = new ArrayList<byte []>();
	}

	public static interface DataCallback
	{
		void onData(byte [] data);
	}

	public void sendData(byte [] data)
	{
		synchronized(mSendQueue) {
			mSendQueue.add(data);
			// A new PlayThread starts only when none exists or the last one has exited after
			// draining the shared queue.
			if (mSendThread == null || mSendThread.getState() == Thread.State.TERMINATED) {
				mSendThread = new PlayThread(mSendQueue);	
				mSendThread.start();
			}
		}
	}

	public void registerDataCallback(DataCallback cb)
	{
		mCallback = cb;
	}

	public void startListening()
	{
		mReceiveThread = new RecordThread(mHandler, MSG_GET_DATA);
		mReceiveThread.start();
	}

	public void stopListening()
	{
		mReceiveThread.stopRecord();
	}
}

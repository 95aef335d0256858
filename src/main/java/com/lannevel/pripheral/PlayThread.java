/*
 * Drains a shared queue of byte arrays, turns each one into a square-wave 16-bit mono signal at
 * 8000 Hz, and writes it to a streaming AudioTrack. Senders add to the queue under its lock, and
 * run takes items from the front under the same lock. Once the queue is empty, run stops and
 * releases the track, so each thread serves a single burst.
 */
package com.lannevel.pripheral;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;

class PlayThread extends Thread {

	private AudioTrack mAudioTrack;
	private ArrayList<byte []> mDataToSend;
	private static final String TAG = "Player";

	private static final int SAMPLE_RATE = 8000;
	private static final int BUFFER_SIZE = 1280;
	private static final int PLAY_PERIOD = 10;

	public PlayThread(ArrayList<byte []> queue) {
		mDataToSend = queue;

		int buf_sz = AudioTrack.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				buf_sz, AudioTrack.MODE_STREAM);

		if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(TAG, "AudioTrack init failed");
		}
	}

	/**
	 * Sized for one PLAY_PERIOD chunk: 10 bytes × 8 bits × 16 samples = 1280 samples.
	 */
	private short [] tmp_buf = new short[BUFFER_SIZE];

	// each bit becomes 16 samples: a 1 bit is low then high, a 0 bit is high then low
	private int encodeByte(byte b, short [] buf, int buf_pos)
	{
		// Bits go out most significant first, and the method always returns 128 samples per byte.
		for (int i = 0; i < 8; i++) {
			if ((b & 0x80) != 0) {
				for (int j = 0; j < 8; j++) {
					buf[buf_pos++] = -Short.MAX_VALUE;
				}
				for (int j = 0; j < 8; j++) {
					buf[buf_pos++] = Short.MAX_VALUE;
				}
			} else {
				for (int j = 0; j < 8; j++) {
					buf[buf_pos++] = Short.MAX_VALUE;
				}
				for (int j = 0; j < 8; j++) {
					buf[buf_pos++] = -Short.MAX_VALUE;
				}
			}

			b <<= 1;
		}
		return 8 * 16;
	}

	private int encode(byte [] data, int offset, int len, short [] buf)
	{
		int buf_pos = 0;
		for (int i = 0; i < len; i++) {
			buf_pos += encodeByte(data[offset + i], buf, buf_pos);
		}
		return len * 16 * 8;
	}

	private void sendData(byte [] data)
	{
		int data_size = data.length;
		int data_offset = 0;

		while (data_size > 0) {
			// Data is encoded and written ten bytes at a time, so a 25-byte array goes out as
			// chunks of 10, 10 and 5.
			int chunk_sz = (data_size > PLAY_PERIOD) ? PLAY_PERIOD : data_size;
			int data_cnt = encode(data, data_offset, chunk_sz, tmp_buf);
			int tmp_offset = 0;

			// A streaming write may accept fewer samples than offered, so the loop resumes from
			// the returned count until the chunk is fully written.
			do {
				int wcnt = mAudioTrack.write(tmp_buf, tmp_offset, data_cnt - tmp_offset);
				tmp_offset += wcnt;
			} while (tmp_offset < data_cnt);

			data_size -= chunk_sz;
			data_offset += chunk_sz;
		}
	}

	public void run() {
		setPriority(Thread.MAX_PRIORITY);

		mAudioTrack.play();

		while (true) {
			byte [] data = null;
			synchronized(mDataToSend) {
				if (!mDataToSend.isEmpty()) {
					data = mDataToSend.get(0);
					mDataToSend.remove(0);
				}
			}
			if (data != null)
				sendData(data);
			else
				break;
		}
		mAudioTrack.stop();
		mAudioTrack.release();
	}
}

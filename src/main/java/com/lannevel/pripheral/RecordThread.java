/*
 * Demodulates data sent as audio tones: a background thread reads 16-bit mono microphone samples
 * at 48 kHz and turns them into bytes posted to a Handler. run feeds each read to proc_match,
 * which removes the DC offset, waits for a sample beyond START_THRESH and then consumes the
 * buffered signal in 48-sample (1 ms) ticks. get_data counts sign changes per tick: about 8 means
 * a 4 kHz tone and bit 0, about 16 an 8 kHz tone and bit 1, and fewer than 7 ends the message.
 * Other counts go to adjust_phase, which realigns to the tone change. get_data and adjust_phase
 * pass the decoded bit back through the shared field ret_val, and prev_last carries sign state
 * between ticks.
 */
package com.lannevel.pripheral;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

class RecordThread extends Thread{

    /**
     * Samples per read; proc_buf is twice this so an appended read always fits, because the tick
     * loop leaves at most TICK_LEN samples behind (48 + 1024 < 2048).
     */
    private static final int MIC_READ_PERIOD = 1024;
    /**
     * Written by stopRecord on another thread and polled by run, hence volatile; the loop only
     * sees it after the current blocking read returns.
     */
    private volatile boolean mStop = false;
    private AudioRecord mAudioRecord;
    private Handler mHandler;

    private short[] in_buf = new short[MIC_READ_PERIOD];
    private short[] proc_buf = new short[MIC_READ_PERIOD * 2];
    private int proc_buf_len = 0;
    private static final String TAG = "Recorder";

    /**
     * Last nonzero sample of the previous tick, so a sign change across the tick boundary is still
     * counted.
     */
    private short prev_last;
    private boolean started = false;
    private static final int SAMPLE_RATE = 48000;
    private static final int TICK_LEN = 48;

    private static final int OVER_WIDE = 1;
    /**
     * Class codes adjust_phase stores for runs of 5–7 and 2–4 samples, around the half-periods of
     * a 4 kHz tone (6 samples) and an 8 kHz tone (3 samples) at 48 kHz.
     */
    private static final int SAME_DIR_VAR_4K = 6;
    private static final int SAME_DIR_VAR_8K = 3;
    private static final int OVER_4K_AV = 8;
    private static final int OVER_8K_AV = 16;

    /**
     * A message starts at the first sample whose magnitude exceeds START_THRESH; a tick counts as
     * silence when nearly all of it lies inside ±END_THRESH.
     */
    private static final short START_THRESH = 2000;
    private static final short END_THRESH = 500;
    private int count = 0;
    private byte whole_byte = 0;

    /**
     * Bit produced by the last get_data or adjust_phase call: 0, 1, or -1 for no bit.
     */
    private byte ret_val;
    /**
     * Segment table rebuilt by adjust_phase for each tick: m_dist_idx holds each segment's start
     * offset and m_dist_val its class, and a zero class ends the table.
     */
    private int[] m_dist_val = new int[TICK_LEN];
    private int[] m_dist_idx = new int[TICK_LEN];

    private byte[] mReceivedData = new byte[256];
    private int mReceivedLength = 0;
    private int mMsgCode;

    public RecordThread(Handler handler, int what)
    {
        // The buffer is the platform minimum size; an initialisation failure is only logged, and
        // construction still completes.
        mAudioRecord =new AudioRecord(
                MediaRecorder.AudioSource.DEFAULT,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(
                        SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT));

        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "AudioRecord init failed");
        }
        mMsgCode = what;
        this.mHandler = handler;
    }

    public void stopRecord()
    {
        mStop = true;
    }

    /**
     * Subtracts the integer mean, truncated toward zero, so sign changes are measured around zero.
     * The int sum cannot overflow for 1024 samples, and len must be positive.
     */
    private void remove_dc(short data[], int len)
    {
        int sum = 0;
        int av;

        for (int i = 0; i < len; i++) sum += data[i];
        av = sum / len;

        if (0 == av) return ;

        for (int i = 0; i < len; i++)
        {
            data[i] -= av;
        }
    }

    /**
     * Returns an offset relative to start, not an absolute index, or -1 when no sample in the
     * range is loud enough.
     */
    private int seek_start(short data[], int start, int len, short av_thresh)
    {
        for (int i = 0; i < len; i++) {
            if (data[start + i] > av_thresh ||
                    data[start + i] < -av_thresh)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Silence means at least len - 1 samples inside the band, so one stray spike still counts: 47
     * quiet samples out of 48 end reception.
     */
    private boolean detect_end(short data[], int len, short av_thresh)
    {
        int cnt = 0;

        for (int i = 0; i < len; i++)
        {
            if (data[i] < av_thresh &&
                    data[i] > -av_thresh)
            {
                cnt++;
            }
        }

        if (cnt >= len - 1) return true;

        return false;
    }

    /**
     * Returns how many samples to consume: len with ret_val set for a clean count of 7–9 or 15–17
     * crossings, -1 for fewer than 7, otherwise adjust_phase's result.
     */
    private int get_data(short data[], int len)
    {
        int dur = 0;
        short olast;
        short last;

        last = olast = prev_last;
        for (int i = 0; i < len; i++)
        {
            // A negative product means opposite signs; shorts widen to int, so it cannot overflow.
            // Zero samples never update last, so a zero between opposite samples still counts as
            // one crossing.
            if ((data[i] * last) < 0) dur++;

            if (0 != data[i]) last = data[i];
        }
        prev_last = last;

        if (dur < 7) return -1;

        if (dur >= 7 && dur <= 9)
        {
            ret_val = 0;
            return len;
        }

        if (dur >= 15 && dur <= 17) {
            ret_val = 1;
            return len;
        }


        // olast is the sample from before this tick, because prev_last has already moved to this
        // tick's end.
        return adjust_phase(data, len, olast);
    }


    // Finds the sign-change runs in one tick and decides where the bit boundary lies.
    int adjust_phase(short data[], int len, short prev_last1)
    {
        int dur;
        int idx = 0;
        int ret = -1;
        int pre_val;

        // Both tables must be cleared because a zero class value is the end marker read below.
        for (int i = 0; i < TICK_LEN; i++)
        {
            m_dist_val[i] = m_dist_idx[i] = 0;
        }

        pre_val = dur = 0;
        for (int i = 0; i < len; i++)
        {
            if ( (data[i] * prev_last1) < 0 )
            {
                if (dur > 0)
                {
                    // Runs of 2–4 samples become the 8 kHz class and 5–7 the 4 kHz class; other
                    // lengths keep their raw length.
                    if (dur == 2 || dur == 3 || dur == 4) pre_val = SAME_DIR_VAR_8K;
                    else if (dur == 5 || dur == 6 || dur == 7) pre_val = SAME_DIR_VAR_4K;
                    else pre_val = dur;

                    if (0 != idx)
                    {
                        // A new segment is added only when the run differs by more than one from
                        // the previous segment's value, so runs of one tone merge: runs 3, 2, 6
                        // give a class-3 segment and then a class-6 one.
                        if (m_dist_val[idx - 1] != dur &&
                                m_dist_val[idx - 1] != dur + 1 &&
                                m_dist_val[idx - 1] != dur - 1)
                        {
                            m_dist_idx[idx] = i - dur;
                            m_dist_val[idx] = pre_val;
                            idx++;
                        }
                    }
                    else
                    {
                        m_dist_idx[idx] = i - dur;
                        m_dist_val[idx] = pre_val;
                        idx++;
                    }
                }
                dur = 0;
            }

            dur++;
            if (0 != data[i]) prev_last1 = data[i];
        }

        // A second segment that starts fewer samples in than its own class value is moved to
        // offset 0, so a sliver of the previous tone at the tick's head is not treated as its own
        // segment.
        if ( m_dist_idx[1] < m_dist_val[1] ) m_dist_idx[1] = 0;

        int last;
        // Keeps the last segment whose span to the next segment's start is at least half a tick
        // (24 samples), i.e. the tone that dominates the tick.
        for (last = 0; 0 != m_dist_val[last + 1]; last++)
        {
            if (m_dist_idx[last + 1] - m_dist_idx[last] >= len / 2)
            {
                ret = last;
            }
        }

        // If no inner segment qualifies, the final segment wins when it runs past the midpoint to
        // the end of the tick.
        if (ret == -1 && len - m_dist_idx[last] > len / 2)
        {
            ret = last;
        }

        // A dominant tone that starts inside the tick gives no bit; returning its start drops the
        // samples before it, so the next tick begins on the tone change.
        if (ret != -1 && 0 != m_dist_idx[ret])
        {
            ret_val = -1;
            return m_dist_idx[ret];
        }

        // When the tone starts at the head, its class gives the bit, and the samples up to the
        // next segment are consumed, or the whole tick when there is none.
        if (ret != -1 && 0 == m_dist_idx[ret])
        {
            if (SAME_DIR_VAR_8K == m_dist_val[ret])
            {
                ret_val = 1;
            }
            else if (SAME_DIR_VAR_4K == m_dist_val[ret])
            {
                ret_val = 0;
            }
            else ret_val = -1;

            if (0 != m_dist_idx[ret + 1]) return m_dist_idx[ret + 1];
            else return len;
        }

        return -100;
    }


    /**
     * Appends each read to proc_buf once started, then loops while more than one tick is buffered;
     * each pass resets on silence or end of message, or removes ret samples from the head.
     */
    private void proc_match(short mic_data[], int len)
    {
        int ret = -1;

        remove_dc(mic_data, len);

        if (!started)
        {
            ret = seek_start(mic_data, 0, len, START_THRESH);
            if (ret >= 0)
            {
                started = true;
                // Copying from the first loud sample aligns the first tick with the message start.
                proc_buf_len = len - ret;
                System.arraycopy(mic_data, ret, proc_buf, 0, proc_buf_len);

            }
        }
        else
        {
            System.arraycopy(mic_data, 0, proc_buf, proc_buf_len, len);
            proc_buf_len += len;
        }

        while(proc_buf_len > TICK_LEN)
        {
            // Silence drops the buffered samples and waits for a new start. The collected bytes
            // and any partial byte stay in place until a later end of message or a full buffer
            // flushes them.
            if (true == detect_end(proc_buf, TICK_LEN, END_THRESH))
            {
                started = false;
                proc_buf_len = 0;
                break;
            }

            ret = get_data(proc_buf, TICK_LEN);

            // 0 or -100 means no usable boundary in this tick, which is then skipped without a
            // bit, so the buffer head moves on.
            if (ret <= 0 && ret != -1)
            {
                ret_val = -1;
                ret = TICK_LEN;
            }
            else if (-1 == ret)
            {
                // End of message: the pending bytes are posted, even when there are none, the bit
                // state is reset, and the samples after this tick are searched for the next start.
                outputData(mReceivedData, mReceivedLength);
                mReceivedLength = 0;
                started = false;
                whole_byte = 0;
                count = 0;
                proc_buf_len -= TICK_LEN;
                // seek_start returns an offset from TICK_LEN, hence the copy from TICK_LEN + ret.
                ret = seek_start(proc_buf, TICK_LEN, proc_buf_len, START_THRESH);
                if (ret < 0)
                {
                    proc_buf_len = 0;
                    break;
                }
                proc_buf_len -= ret;

                System.arraycopy(proc_buf, TICK_LEN + ret, proc_buf, 0, proc_buf_len);
                started = true;
                continue;
            }

            if (ret_val != -1) {
                // Bits shift in most significant first, e.g. 1,0,1,0,0,0,0,1 gives 0xA1.
                whole_byte = (byte) ((whole_byte << 1) | ret_val);
                count++;
                if (count == 8) {
                    mReceivedData[mReceivedLength++] = whole_byte;
                    if (mReceivedLength == 256){
                        outputData(mReceivedData, mReceivedLength);
                        mReceivedLength = 0;
                    }
                    whole_byte = 0;
                    count = 0;
                }
            }


            // Slides the unconsumed samples to the front; ret is positive on each path that
            // reaches here.
            proc_buf_len -= ret;
            System.arraycopy(proc_buf, ret, proc_buf, 0, proc_buf_len);
        }
    }


    /**
     * Loops until stopRecord is called or a read fails. The recorder is stopped and released after
     * the loop ends, including when an exception escapes the loop.
     */
    public void run()
    {
        Log.v(TAG, "MICReadThread thread start: ");
        // -18 is above normal priority (lower numbers run sooner), so reads keep pace with the 48
        // kHz stream.
        android.os.Process.setThreadPriority(-18);
        int receive_len;

        mAudioRecord.startRecording();
        try
        {
            while (!mStop)
            {
                receive_len = mAudioRecord.read(in_buf, 0, MIC_READ_PERIOD);
                if (receive_len < 0)
                {
                    Log.v(TAG, "MIC record error, exits");
                    break;
                }
                // Skipping empty reads also keeps remove_dc from dividing by zero.
                if (receive_len == 0) continue;
                proc_match(in_buf, receive_len);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "MICReadThread thread exit");
        mAudioRecord.stop();
        mAudioRecord.release();
    }

    /**
     * Copies the bytes because mReceivedData is reused, then posts the copy as the message object
     * with the code given at construction.
     */
    private  void outputData(byte[] data, int length) {
        byte[] temp = new byte[length];
        System.arraycopy(data, 0, temp, 0, length);
        mHandler.obtainMessage(mMsgCode, temp).sendToTarget();
    }
}

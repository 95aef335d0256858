package com.briviro.leap;

import static org.junit.Assert.assertArrayEquals;

import com.lannevel.pripheral.AnywayBracelet;
import com.lannevel.pripheral.AudioJackChannel;
import com.lannevel.pripheral.PppCoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A bracelet talking over the audio jack: its bytes go out as 1 ms tones at 48 kHz, 4 kHz for a 0
 * bit and 8 kHz for a 1 bit, most significant bit first, and a 1 kHz tick ends a message.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJackTest {
    private AnywayBracelet bracelet;
    private static volatile boolean heard;

    /**
     * The microphone hears these messages once, after lead samples of silence and 10 ms apart;
     * tick blurred of the first one (-1 for none) is played at 5 kHz, which is neither bit.
     */
    private static void hear(int lead, int blurred, byte[]... messages) {
        heard = false;
        int length = lead;
        for (byte[] message : messages) {
            length += (message.length * 8 + 1) * 48 + 480;
        }
        final short[] signal = new short[length];
        int n = lead;
        for (byte[] message : messages) {
            int start = n;
            for (int tick = 0; tick <= message.length * 8; tick++) {
                int bit = tick < message.length * 8 ? (message[tick / 8] >> (7 - tick % 8)) & 1 : -1;
                double hz = start == lead && tick == blurred ? 5000 : bit == 1 ? 8000 : bit == 0 ? 4000 : 1000;
                for (int i = 0; i < 48; i++, n++) {
                    signal[n] = (short) (12000 * Math.sin(2 * Math.PI * hz * (n - start + 0.5) / 48000));
                }
            }
            n += 480;
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int at;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = at < signal.length ? signal[at++] : 0;
                }
                if (at >= signal.length) {
                    heard = true;
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return size;
            }
        });
    }

    @After
    public void hangUp() {
        if (bracelet != null) {
            bracelet.disconnect();
        }
    }

    private static final byte[] BATTERY = {4, 15, 0x02, 0x5B, 0x6C}; // length, type, level, sum
    private static final byte[] SENT = PppCoder.encode(BATTERY, BATTERY.length);

    /** Connects the bracelet over the audio jack and lets it hear what the microphone plays. */
    private List<byte[]> listen() {
        final List<byte[]> notified = new ArrayList<byte[]>();

        bracelet = AnywayBracelet.connectAnywayBracelet(new AudioJackChannel(), new AnywayBracelet.AnywayCallback() {
            @Override
            public void onConnectionChanged(boolean connected, int channel, boolean isOK) {
            }

            @Override
            public void onPedometerData(int type, long date, int[] data) {
            }

            @Override
            public void onNotify(byte[] data) {
                notified.add(data);
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (!heard && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        return notified;
    }

    @Test
    public void braceletMessagesComeInOverTheMicrophone() {
        hear(600, -1, SENT, SENT); // puts the first one's end and the second one's start in one read
        List<byte[]> notified = listen();
        AppHost.waitUntil(() -> notified.size() == 2);
        assertArrayEquals(new byte[] {15, 0x02, 0x5B, 0}, notified.get(0));
        assertArrayEquals(notified.get(0), notified.get(1));
    }

    @Test
    public void aToneThatIsNeitherBitIsSkippedAndTheNextMessageHeard() {
        hear(0, 1, SENT, SENT);
        List<byte[]> notified = listen();
        AppHost.waitUntil(() -> notified.size() == 1);
        assertArrayEquals(new byte[] {15, 0x02, 0x5B, 0}, notified.get(0));
    }
}

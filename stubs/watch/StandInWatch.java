package watch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A stand-in for the BLE sport watch (a device, not rebuilt here), played over Robolectric's
 * Bluetooth shadows through {@link StandInPeripheral}: service FFF0 with writable FFF1, FFF3,
 * FFF5 and notifying FFF2, FFF4, FFF6. It keeps the time and pacer steps the app writes, asks for
 * the pacer settings (event 12) once its time is set, and, when its upload is started (the user's
 * press on the watch), sends the records it holds, framed and summed as the app reads them.
 */
public class StandInWatch extends StandInPeripheral {
    private static final UUID SHORT_UP = uuid("FFF2");
    private static final UUID LONG_UP = uuid("FFF6");

    /** A lap or split time: hour, minute, second, hundredths and the last millisecond digit. */
    public static int[] time(int hour, int min, int sec, int hundredths, int millis) {
        return new int[] {hour, min, sec, hundredths, millis};
    }

    /** A chrono block: its start, fast and slow laps, average and splits. */
    public static final class Block {
        final int user;
        final int[] start;
        final int fastLap;
        final int slowLap;
        final int[] fast;
        final int[] slow;
        final int[] average;
        final List<int[]> splits = new ArrayList<int[]>();

        Block(int user, int[] start, int fastLap, int slowLap, int[] fast, int[] slow, int[] average) {
            this.user = user;
            this.start = start;
            this.fastLap = fastLap;
            this.slowLap = slowLap;
            this.fast = fast;
            this.slow = slow;
            this.average = average;
        }

        /** Adds a chrono reading; a split (isSplit) closes lap number lap. */
        public Block split(int chronoNumber, int lap, boolean isSplit, int[] time) {
            splits.add(new int[] {chronoNumber, lap, isSplit ? 1 : 0, time[0], time[1], time[2], time[3], time[4]});
            return this;
        }
    }

    private final List<int[]> tempos = new ArrayList<int[]>();
    private final List<Block> blocks = new ArrayList<Block>();

    /** The BCD date and time the app last set: yy, MM, dd, hh, mm, ss. */
    public byte[] clock;
    /** The multi-pacer switch the app last sent: 1 on, 0 off, -1 not sent. */
    public int pacerOn = -1;
    /** Pacer steps the app sent: mode, frequency index, minutes, seconds. */
    public final List<int[]> pacerSteps = new ArrayList<int[]>();

    public StandInWatch(String name, String address) {
        super(name, address);
        offer(uuid("FFF0"), new UUID[] {uuid("FFF1"), uuid("FFF3"), uuid("FFF5")},
                new UUID[] {SHORT_UP, uuid("FFF4"), LONG_UP});
    }

    /** A stroke-rate record: start date and time (year, month, day, hour, min, sec) and rate. */
    public void addTempo(int user, int[] start, int rate, int rateTenths) {
        tempos.add(new int[] {user, start[0], start[1], start[2], start[3], start[4], start[5], rate, rateTenths});
    }

    public Block addBlock(int user, int[] start, int fastLap, int slowLap, int[] fast, int[] slow, int[] average) {
        Block block = new Block(user, start, fastLap, slowLap, fast, slow, average);
        blocks.add(block);
        return block;
    }

    @Override
    protected void received(UUID characteristic, byte[] data) {
        if (data.length == 3 && data[0] == 4) {
            pacerOn = data[1];
        } else if (data.length == 20 && data[0] == 0x24 && sum(data, 2, (data[1] & 0xff) - 1) == data[(data[1] & 0xff) + 1]) {
            if (data[2] == 6) {
                clock = Arrays.copyOfRange(data, 3, 9);
                send(new byte[] {12, 0, 12}); // time set: ask for the pacer settings
            } else if (data[2] == 5) {
                pacerSteps.add(new int[] {data[3], data[4], data[5], data[6]});
            }
        }
    }

    /** The user's press on the watch: sends the pack count, then every record it holds. */
    public void startUpload() {
        List<byte[]> packs = new ArrayList<byte[]>();
        for (int[] t : tempos) {
            packs.add(large(6, t[0], t[1] % 100, t[2], t[3], t[4], t[5], t[6], t[7], t[8]));
        }
        for (Block b : blocks) {
            int laps = 0;
            for (int[] s : b.splits) {
                laps += s[2];
            }
            packs.add(large(7, 0, b.splits.size() >> 8, b.splits.size(), laps >> 8, laps, b.user, b.start[0] % 100,
                    b.start[1], b.start[2], b.start[3], b.start[4], b.start[5],
                    b.fastLap >> 8, b.fastLap, b.slowLap >> 8, b.slowLap));
            int[] times = new int[16];
            System.arraycopy(b.fast, 0, times, 1, 5);
            System.arraycopy(b.slow, 0, times, 6, 5);
            System.arraycopy(b.average, 0, times, 11, 5);
            packs.add(large(8, times));
            for (int i = 0; i < b.splits.size(); i += 2) {
                int[] two = new int[16];
                for (int k = 0; k < 2 && i + k < b.splits.size(); k++) {
                    int[] s = b.splits.get(i + k);
                    int[] coded = {s[2] << 4 | s[1] >> 8 & 0x0f, s[1], s[0] >> 8, s[0], s[3] << 4 | s[7] & 0x0f, s[4], s[5], s[6]};
                    System.arraycopy(coded, 0, two, k * 8, 8);
                }
                packs.add(large(9, two));
            }
            packs.add(new byte[] {10, 0, 10}); // this block is complete
        }
        byte[] count = new byte[20];
        count[0] = 0x24;
        count[1] = 4;
        count[2] = 11;
        count[3] = (byte) (packs.size() >> 8);
        count[4] = (byte) packs.size();
        count[5] = sum(count, 2, 3);
        send(count);
        for (byte[] pack : packs) {
            send(pack);
        }
    }

    /** A 20-byte record packet: 0x40, length 18, type, the fields, then the sum of type and fields. */
    private static byte[] large(int type, int... fields) {
        byte[] data = new byte[20];
        data[0] = 0x40;
        data[1] = 18;
        data[2] = (byte) type;
        for (int i = 0; i < fields.length; i++) {
            data[3 + i] = (byte) fields[i];
        }
        data[19] = sum(data, 2, 17);
        return data;
    }

    private static byte sum(byte[] data, int from, int count) {
        int total = 0;
        for (int i = from; i < from + count; i++) {
            total += data[i];
        }
        return (byte) total;
    }

    /** Notifies the app on FFF2 (3 bytes) or FFF6 (20 bytes). */
    private void send(byte[] data) {
        notify(data.length == 3 ? SHORT_UP : LONG_UP, data);
    }
}

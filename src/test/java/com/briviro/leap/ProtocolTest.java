/*
 * Checks the packet codecs of the device library as pure functions. The tested codecs are watch
 * frames with a header and a one-byte sum, bracelet packets with BCD dates, big-endian ids and
 * battery readings, and tracker frames with a sixteen-bit sum. It also covers a PPP-style flag and
 * escape coder that keeps state between reads, and the Base64 string-list coding in
 * FitApplication. Most cases pair a valid frame with one changed byte, so the check that rejects
 * it is pinned down too.
 */
package com.briviro.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briviro.leap.app.FitApplication;
import com.lannevel.pripheral.AnywayEvent;
import com.lannevel.pripheral.AnywayEventTracker;
import com.lannevel.pripheral.AnywayEventWatch;
import com.lannevel.pripheral.PppCoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** Packet framing, checksums and codings of the device library. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Narrows each int to a byte, so unsigned literals such as 0xFF can be written directly and
     * become the byte -1.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void watchFramesAreSummedAndCheckedOnTheWayIn() {
        // A time sync frame is 20 bytes with header 0x24, 8 and unpacks to a 7-byte payload that
        // starts with 6.
        byte[] time = AnywayEventWatch.createTimeSyncCommand();
        assertEquals(20, time.length);
        assertEquals(0x24, time[0]);
        assertEquals(8, time[1]);
        assertEquals(AnywayEventWatch.TIME_SYNC, AnywayEventWatch.parseEvent(time));
        byte[] payload = AnywayEventWatch.unpackBleData(time);
        assertEquals(7, payload.length);
        assertEquals(6, payload[0]);

        byte[] tampered = time.clone();
        // Changing one byte inside breaks the check: unpacking gives null and parsing gives -1.
        tampered[4]++;
        assertNull(AnywayEventWatch.unpackBleData(tampered));
        assertEquals(-1, AnywayEventWatch.parseEvent(tampered));
        assertNull(AnywayEventWatch.unpackBleData(bytes(0x24)));
        // A single byte, or a length field of 30 over four bytes, is refused as incomplete.
        assertNull(AnywayEventWatch.unpackBleData(bytes(0x24, 30, 1, 1)));

        byte[] record = new byte[20];
        record[0] = 0x40;
        record[1] = 18;
        record[2] = 6;
        record[3] = 2;
        // The trailing 8 equals 6+2, the sum of the bytes from index 2. Setting it to 9 below
        // makes the record invalid.
        record[19] = 8;
        assertArrayEquals(record, AnywayEventWatch.unpackBleData(record));
        record[19] = 9;
        assertNull(AnywayEventWatch.unpackBleData(record));

        // For this short frame the last byte 12 equals 12+0, and unpacking strips it.
        assertArrayEquals(bytes(12, 0), AnywayEventWatch.unpackBleData(bytes(12, 0, 12)));
        assertNull(AnywayEventWatch.unpackBleData(bytes(12, 0, 13)));
        assertArrayEquals(bytes(1, 0xAA, 0xAB), AnywayEventWatch.replyAck(true));
        // The 41 is 5+1+3+2+30, the sum of the bytes from index 2, and the frame is zero-padded to
        // 20 bytes.
        assertArrayEquals(bytes(0x24, 6, 5, 1, 3, 2, 30, 41, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
                AnywayEventWatch.createPacerParamSendData(bytes(1, 3, 2, 30)));
    }

    @Test
    public void braceletPacketsBcdDatesIdsAndBattery() {
        // Changing either the leading or the trailing byte makes the audio unpack return null.
        assertArrayEquals(bytes(3, 1, 0), AnywayEvent.unpackAudioData(bytes(3, 3, 1, 4)));
        assertNull(AnywayEvent.unpackAudioData(bytes(3, 3, 1, 5)));
        assertNull(AnywayEvent.unpackAudioData(bytes(4, 3, 1, 4)));
        // The data unpacks only under the 0x24 header; here 4 = 2+2.
        assertArrayEquals(bytes(2, 2), AnywayEvent.unpackBleData(bytes(0x24, 3, 2, 2, 4, 0, 0)));
        assertNull(AnywayEvent.unpackBleData(bytes(0x25, 3, 2, 2, 4)));

        // The calendar is fixed to GMT so its fields do not depend on the host zone. The date goes
        // out in BCD, each two-digit part written as hex digits (2024 as 0x20 0x24, 35 minutes as
        // 0x35), and 300 as 0x01 0x2C.
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        at.set(2024, Calendar.MAY, 6, 10, 35, 0);
        assertArrayEquals(bytes(7, 0x20, 0x24, 0x05, 0x06, 0x10, 0x35, 0x01, 0x2C, 1),
                AnywayEvent.syncPedometerData(at, 300));
        // Decoding reverses the BCD, reading the date from offset 1.
        Calendar back = AnywayEvent.retrieveDate(bytes(14, 0x20, 0x24, 0x05, 0x06, 0x10, 0x35), 1);
        assertEquals(2024, back.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, back.get(Calendar.MONTH));
        assertEquals(35, back.get(Calendar.MINUTE));

        // Four big-endian bytes become an unsigned long, so all 0xFF reads as 0xFFFFFFFF, not -1.
        assertEquals(0x12345678L, AnywayEvent.retrieveId(bytes(13, 0x12, 0x34, 0x56, 0x78)));
        assertEquals(0xFFFFFFFFL, AnywayEvent.retrieveId(bytes(13, 0xFF, 0xFF, 0xFF, 0xFF)));
        // Raw readings 0x0200, 0x025B and 0x0300 give 0, 0.5 and 1.
        assertEquals(0f, AnywayEvent.retrieveBattery(bytes(15, 0x02, 0x00)), 0);
        assertEquals(0.5f, AnywayEvent.retrieveBattery(bytes(15, 0x02, 0x5B)), 0);
        assertEquals(1f, AnywayEvent.retrieveBattery(bytes(15, 0x03, 0x00)), 0);
        // The version is read from byte 7 (1) and byte 9 (3).
        assertEquals("V:1.3", AnywayEvent.retrieveHardVersion(bytes(16, 0, 0, 0, 0, 0, 0, 1, 0, 3)));

        // Each missed index is written as two big-endian bytes (3 as 0, 3 and 258 as 1, 2). The
        // rest of the 16-byte packet is filled with 0xFF.
        assertArrayEquals(bytes(8, 0, 3, 1, 2, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF),
                AnywayEvent.queryMissedPedometerData(new int[] {3, 258}, 2));
        // The count comes from byte 0. With pack[15] set, index 2 yields 300 from bytes 3 and 4
        // (0x012C) and 7 from bytes 5 and 6.
        byte[] pack = new byte[16];
        pack[0] = 6;
        pack[3] = 0x01;
        pack[4] = 0x2C;
        pack[5] = 0x00;
        pack[6] = 0x07;
        pack[15] = 1;
        assertEquals(6, AnywayEvent.retrievePedometerDataNum(pack));
        assertArrayEquals(new int[] {300, 7}, AnywayEvent.retrievePedometerData(pack, 2));
        // With pack[15] cleared, the same packet yields twelve values even for index 99.
        pack[15] = 0;
        assertEquals(12, AnywayEvent.retrievePedometerData(pack, 99).length);
    }

    @Test
    public void trackerFramesCarryASixteenBitSum() {
        // The sum of 0xAA+0x12+0x34 is 240, written high byte first as 0x00 0xF0.
        assertArrayEquals(bytes(0x24, 8, 0xAA, 0x12, 0x34, 0, 0, 0, 0x00, 0xF0),
                AnywayEventTracker.createEncryptCommand(0x1234));
        // 0x13+0x7F is 0x92, so the frame parses; a trailing 0x93 fails.
        assertEquals(0x13, AnywayEventTracker.parseEvent(bytes(0x13, 0x7F, 0x92)));
        assertEquals(-1, AnywayEventTracker.parseEvent(bytes(0x13, 0x7F, 0x93)));
        byte[] sync = AnywayEventTracker.createTimeSyncCommand();
        assertEquals(AnywayEventTracker.EVT_TIME_SYNC, AnywayEventTracker.parseEvent(sync));
        // Changing byte 9 of the sync frame breaks its sum.
        sync[9]++;
        assertEquals(-1, AnywayEventTracker.parseEvent(sync));
        // 0x81+1 is 0x82, so the frame unpacks and the sum byte is stripped.
        assertArrayEquals(bytes(0x81, 1), AnywayEventTracker.unpackBleData(bytes(0x81, 1, 0x82)));
        assertArrayEquals(bytes(0x55, 0x55, 0xAA), AnywayEventTracker.replyAck(true));
    }

    @Test
    public void pppFramesEscapeAndSurviveSplitReads() {
        // Flags 0x7e bound the frame. Inside it 0x7e becomes 0x7d 0x5e and 0x7d becomes 0x7d 0x5d.
        byte[] frame = PppCoder.encode(bytes(1, 0x7e, 0x7d, 2), 4);
        assertArrayEquals(bytes(0x7e, 1, 0x7d, 0x5e, 0x7d, 0x5d, 2, 0x7e), frame);
        PppCoder coder = new PppCoder();
        // The coder keeps a partial frame between calls: three bytes yield nothing, and the rest
        // completes the frame.
        assertEquals(0, coder.decode(frame, 3).size());
        byte[] rest = new byte[frame.length - 3];
        System.arraycopy(frame, 3, rest, 0, rest.length);
        ArrayList<byte[]> out = coder.decode(rest, rest.length);
        assertEquals(1, out.size());
        assertArrayEquals(bytes(1, 0x7e, 0x7d, 2), out.get(0));

        // The frame holding the escape 0x7d 0x33 is dropped. Its closing flag also opens the next
        // frame, which yields 9.
        byte[] broken = bytes(0x7e, 5, 0x7d, 0x33, 0x7e, 9, 0x7e);
        out = coder.decode(broken, broken.length);
        assertEquals(1, out.size());
        assertArrayEquals(bytes(9), out.get(0));

        byte[] unclosed = new byte[1100]; // a frame whose closing flag was lost, then more data
        Arrays.fill(unclosed, (byte) 1);
        unclosed[0] = 0x7e;
        // The 1099 bytes after an opening flag with no closing flag yield nothing. The complete
        // frame decoded next comes out alone, with none of those bytes joined to it.
        assertEquals(0, coder.decode(unclosed, unclosed.length).size());
        out = coder.decode(frame, frame.length);
        assertEquals(1, out.size());
        assertArrayEquals(bytes(1, 0x7e, 0x7d, 2), out.get(0));
    }

    @Test
    public void stringListsRoundTripThroughBase64() {
        // Commas, empty strings and non-ASCII text survive the round trip, while a trailing empty
        // string is dropped.
        String encoded = FitApplication.encodeStrings(new String[] {"a,b", "", "Zoë"});
        assertArrayEquals(new String[] {"a,b", "", "Zoë"}, FitApplication.decodeString(encoded));
        assertArrayEquals(new String[] {"x"}, FitApplication.decodeString(FitApplication.encodeStrings(new String[] {"x", ""})));
    }
}

/*
 * Builds and checks the byte frames exchanged with the watch over BLE, and writes each frame to
 * the characteristic that matches its length. Short commands are three bytes: command, event and
 * their byte sum. Longer ones are 20-byte createData frames: header 0x24, a length byte, the
 * command, up to 16 payload bytes and a one-byte sum. Incoming notifications go through
 * unpackBleData, which verifies the sum and strips the framing so the command code sits at index
 * 0, except for frames starting 0x40, which are returned whole. All members are static and keep no
 * state.
 */
package com.lannevel.pripheral;

import android.util.Log;

import com.ixdenix.bleapi.BleDevice;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

public class AnywayEventWatch {

    /**
     * Command and event codes carried in frames. Several share a value: ACK and
     * DEVICE_INFO_REQUEST are both 1, and TIME_SYNC and EVT_TEMPO_DATA_RECEIVED are both 6. A code
     * therefore only has meaning together with the frame it travels in.
     */
    public static final int ACK = 1;
    public static final int APP_MCU = 3;
    public static final int BLE_RING = 0x01;
    public static final int BLE_WATCH = 0x00;
    public static final int DEVICE_INFO = 27;
    public static final int DEVICE_INFO_REQUEST = 1;
    public static final int ENTER_SLEEP = 21;
    public static final int EVT_CHRONO_BLOCK_INFO_1_RECEIVED = 7;
    public static final int EVT_CHRONO_BLOCK_INFO_2_RECEIVED = 8;
    public static final int EVT_CHRONO_SPLIT_INFO_RECEIVED = 9;
    public static final int EVT_PACK_COUNTS_RECEIVED = 11;
    public static final int EVT_TEMPO_DATA_RECEIVED = 6;
    public static final int EVT_THIS_BLOCK_SPLIT_COMPLETE = 10;
    public static final int MCU_APP = 2;
    public static final int PACER_PARAM_SETTING = 5;
    public static final int PAIR_DONE = 23;
    public static final int PAIR_FAIL = 24;
    public static final int TEMPO_CHRONO_LARGE_DATA_RECEIVED = 64;
    public static final int TIME_SYNC_OK = 12;
    public static final int TIME_SYNC = 6;


    public static final UUID SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");

    public static final UUID APP_DOWN_3_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    private static final UUID APP_DOWN_20_UUID = UUID.fromString("0000FFF5-0000-1000-8000-00805F9B34FB");
    public static final UUID BLE_UP_3_UUID = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
    public static final UUID BLE_UP_20_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");

    public static final UUID APP_DOWN_10_UUID = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");
    public static final UUID BLE_UP_10_UUID = UUID.fromString("0000FFF4-0000-1000-8000-00805F9B34FB");

    //发送指令 ToBLE

    private static byte[] createData3(int cmd, int event) {
        // The third byte is the wrapped byte sum of the first two, so replyAck(true) gives 0x01,
        // 0xAA, 0xAB.
        byte[] data = new byte[3];
        data[0] = (byte) cmd;
        data[1] = (byte) event;
        data[2] = (byte) (data[0] + data[1]);
        return data;
    }

    //ToEvent
    private static byte[] createData(int cmd, byte[] data) {
        // A payload over 16 bytes cannot fit in 20 bytes beside the three header bytes and the
        // checksum, so null is returned instead.
        if (data.length > 16)   //最大数据长度只有 16 位
            return null;
        byte[] cmdData = new byte[20];   //总共20位 3位头 1位和校验
        Arrays.fill(cmdData, (byte) 0);  //先填充为0.
        cmdData[0] = 0x24;              //设置头为 0x24
        cmdData[1] = (byte) (2 + data.length);  //设置长度为数据的长度加2.
        cmdData[2] = (byte) cmd;                   //设置cmd
        System.arraycopy(data, 0, cmdData, 3, data.length);  //设置内容
        // The sum covers the command and the payload. For a 6-byte time payload the length byte is
        // 8, the sum covers indices 2 to 8 and is stored at index 9, and the remaining bytes stay
        // zero.
        int checkSum = 0;
        for (int i = 2; i < 3 + data.length; i++) {
            checkSum += cmdData[i] & 0xff;
        }
        cmdData[3 + data.length] = (byte) (checkSum & 0xff);

        return cmdData;
    }

    //解析手环发过来的指令
    //FromBleCOM
    public static int parseCommand3(byte[] data) {
        // Only the checksum is verified: a mismatch gives -1, otherwise the event byte is returned
        // unsigned.
        if (data[2] != (byte) (data[0] + data[1])) {
            return -1;
        } else {
            int type = data[1] & 0xff;
            return type;
        }
    }

    public static byte[] parseCommand20(byte[] data) {

        byte[] result = new byte[16];
        // Copies the 16 bytes after the three-byte header, so the input must hold at least 19
        // bytes; no checksum is checked here.
        System.arraycopy(data, 3, result, 0, 16);
        return result;
    }


    //FromEvent
    public static int parseEvent(byte[] data) {
        int len = data.length;
        int cmd = -1;
        // Frame type is chosen by length alone. A 3-byte frame returns its first byte after the
        // sum check, a 20-byte frame goes through the header and length checks, and any other
        // length returns -1.
        switch (len) {
            case 3: {
                if (data[2] != (byte) (data[0] + data[1])) {
                    return -1;
                } else {
                    return data[0] & 0xff;
                }
            }
            case 20: {
                if (data[0] != 0x24)
                    return -1;
                int checkSum = 0;
                int packetLen = data[1] & 0xff;
                // packetLen is the payload length plus 2, as createData writes it. Keeping it
                // between 3 and 18 keeps the checksum index packetLen+1 inside the frame. The loop
                // sums packetLen-1 bytes from index 2 and leaves i pointing at the checksum.
                if (packetLen < 3 || packetLen > data.length - 2) {
                    return -1;
                }
                int i = 0;
                for (; i < packetLen - 1; i++) {
                    checkSum += data[2 + i] & 0xff;
                }
                if ((checkSum & 0xff) != (data[2 + i] & 0xff)) {
                    return -1;
                }
                cmd = data[2];
            }
        }
        return cmd;
    }


    //生成应答指令

    public static byte[] replyAck(boolean correctPackage) {
        // 0xAA marks a correct package and 0x55 a bad one, both sent under the ACK command.
        return createData3(ACK, correctPackage ? 0xAA : 0x55);
    }


    private static byte[] convertDate(Calendar date, byte[] result, int offset) {
        // Each field is stored as packed BCD. The year is cut to two digits, and the month moves
        // from Calendar's zero-based value to 1 through 12.
        result[offset + 0] = calcByte(date.get(Calendar.YEAR) % 100);
        result[offset + 1] = calcByte(date.get(Calendar.MONTH) + 1);    //protocol
        result[offset + 2] = calcByte(date.get(Calendar.DAY_OF_MONTH));
        result[offset + 3] = calcByte(date.get(Calendar.HOUR_OF_DAY));
        result[offset + 4] = calcByte(date.get(Calendar.MINUTE));
        result[offset + 5] = calcByte(date.get(Calendar.SECOND));
        return result;
    }


    private static byte calcByte(int v) {
        // Tens go in the high nibble and units in the low one, so 37 becomes 0x37; only values 0
        // to 99 fit.
        byte l = (byte) (v / 10);
        l = (byte) (l << 4);
        byte r = (byte) (v % 10 & 0xff);
        return (byte) (l | r);
    }


    public static byte[] createTimeSyncCommand() {
        // Takes the local time at the moment of the call, and the six BCD bytes are wrapped into a
        // 20-byte frame.
        Calendar date = Calendar.getInstance();
        byte[] data = new byte[6];
        convertDate(date, data, 0);
        return createData(TIME_SYNC, data);
    }

    private static byte calcTimeZone(float zone) {
        byte b = 0;
        int ref = (int) Math.abs(zone);
        b |= ref & 0x0f;
        if (zone < 0)
            b |= 0x40;
        if (Math.abs(zone) - ref == 0.5) {
            b |= 0x80;
        }

        return b;
    }

    /**
     * @param ascii
     * @desc check if the ascii is uppercase alphabet, number or some symbol
     * @return: valiable return true, invalid return false
     */
    private static boolean isNameCharValiable(char ascii) {
        if ((ascii >= 'A' && ascii <= 'Z') || (ascii >= '0' && ascii <= '9')
                || ascii == '/' || ascii == '-' || ascii == '#' || ascii == '.'
                || ascii == '*' || ascii == ':' || ascii == ',' || ascii == ' ') {
            System.out
                    .println("^^^^^ it is call name valiable char ^^^^^^ nameChar is ^^^^:"
                            + ascii);
            return true;
        } else {
            return false;
        }
    }

    public static byte[] createDeviceInfoRequest() {
        return createData3(DEVICE_INFO, DEVICE_INFO_REQUEST);
    }

    public static byte[] createPacerParamSendData(byte[] data)
    {
        return createData(PACER_PARAM_SETTING,data);
    }


    /**
     * @param bs
     * @return void
     * @Description: send command on Ble
     */

    public static void sendCommandOnBle(BleDevice device, byte[] bs) {
        // The frame is logged before the length check, so a frame of unsupported length still
        // shows in the log but is never written.
        printBytes(bs, bs.length);
        UUID serviceUUID = SERVICE_UUID;
        UUID characterUUID;
        // Length selects the write characteristic: 3-byte commands, 20-byte createData frames and
        // 10-byte frames each have their own.
        switch (bs.length) {
            case 3:
                characterUUID = APP_DOWN_3_UUID;
                break;
            case 20:
                characterUUID = APP_DOWN_20_UUID;
                break;
            case 10:
                characterUUID = APP_DOWN_10_UUID;
                break;
            default:
                return;
        }
        device.writeCharacteristic(serviceUUID, characterUUID, bs);
    }




    /**
     * Byte addition wraps, so the result is the sum modulo 256, the same low byte that createData
     * stores.
     */
    private static byte calcChecksum(byte[] bs, int offset, int len) {
        byte sum = 0;
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            sum += bs[i];
        }
        return sum;
    }

    /**
     * @param data
     * @return the payload, or null if the checksum does not match
     * @Description: algorithm check and get the data
     */
    public static byte[] unpackBleData(byte[] data) {
        byte [] result  = null;
        if (data == null || data.length < 2) {
            return null;
        }
        // Frames starting 0x40 are checked like 0x24 frames but returned raw. The caller therefore
        // sees 0x40, which is 64 (TEMPO_CHRONO_LARGE_DATA_RECEIVED), at index 0.
        if(data[0] == 0x40)
        {
            result = data;
            int len = data[1]&0xff;
            if (!isPacketLengthValid(data, len)) {
                return null;
            }
            if(data[len + 1] != calcChecksum(data,2,len -1))
            {
                result = null;
            }

            return result;
        }

        // Length is tested before the header, so any 3-byte frame not starting 0x40 is treated as
        // a command/event pair and returned as its first two bytes.
        if (data.length == 3) {
            if (data[2] != calcChecksum(data, 0, 2)) {
                return null;
            } else {
                result = new byte[2];
                System.arraycopy(data, 0, result, 0, 2);
            }
        } else {
            if (data[0] != 0x24) {
                result = null;
            } else {

                int len = data[1] & 0xff;
                if (!isPacketLengthValid(data, len)) {
                    result = null;
                } else if (data[len + 1] != calcChecksum(data, 2, len - 1)) {        //check
                    result = null;
                } else {
                    // Keeps the command and payload, the len-1 bytes from index 2; a length byte
                    // of 8 yields 7 bytes.
                    result = new byte[len - 1];
                    System.arraycopy(data, 2, result, 0, len - 1);
                }
            }
        }

        return result;
    }

    private static boolean isPacketLengthValid(byte[] data, int len) {
        // Ensures the checksum index len+1 lies inside the array.
        return len >= 1 && len + 1 < data.length;
    }

    public static void printBytes(byte[] bs, int len) {
        String msg = new String();
        for (int i = 0; i < len; i++) {
            msg += String.format(" %02X  ", bs[i]);
        }
        Log.w("Stream", "bytes is " + msg);
    }

    private static byte[] getIntToTwoChar(int value) {
        byte[] bs = new byte[2];
        bs[1] = (byte) (value & 0x000000FF);
        bs[0] = (byte) (value >> 8);
        return bs;
    }

    private static byte[] getLongToTwoChar(long value) {
        byte[] bs = new byte[2];
        bs[1] = (byte) (value & 0x000000FF);
        bs[0] = (byte) (value >> 8);
        return bs;
    }
}

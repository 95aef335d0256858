/*
 * Builds and checks commands for a BLE tracker in two frame shapes. One is a 3-byte [type, value,
 * 8-bit sum] packet. The other is a 10- or 20-byte frame starting with 0x24 that carries a 16-bit
 * big-endian sum of the type and payload bytes. sendCommandOnBle picks the write characteristic
 * from the packet length, and parseEvent validates incoming packets of either shape.
 */
package com.lannevel.pripheral;

import android.util.Log;

import com.ixdenix.bleapi.BleDevice;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

public class AnywayEventTracker {
	public static final UUID SERVICE_UUID	= UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
	public static final UUID APP_DOWN_3_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
	private static final UUID APP_DOWN_10_UUID = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");
	private static final UUID APP_DOWN_20_UUID = UUID.fromString("0000FFF5-0000-1000-8000-00805F9B34FB");
	
	public static final UUID BLE_UP_3_UUID	= UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UP_10_UUID	= UUID.fromString("0000FFF4-0000-1000-8000-00805F9B34FB");
	public static final UUID BLE_UP_20_UUID		= UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
	
	public static final int EVT_TRACKER 	= 0x13;

	public static final int EVT_TIME_SYNC 	= 1;	
	public static final int EVT_TIME_ALERT 	= 0x14;
	public static final int EVT_TIME_RANGE_ALERT 	= 0x15;
	
	public static final int SEARCH_TRACKER 	= 0x7F;
	public static final int SEARCH_MOBILE 	= 0x80;
	public static final int LOW_BATTERY 	= 0x81;
	public static final int ACK				= 0x55;
	public static final int EVT_ENCRYPT 	= 0xAA;


	// 3-byte packet: type, value, checksum
	private static byte[] createData3(int type, int value1) {
		byte[] cmd = new byte[3];
		cmd[0] = (byte)type;
		cmd[1] = (byte)value1;
		cmd[2] = (byte)(cmd[0]+cmd[1]);
		return cmd;
	}
	
	/**
	 * Frame layout: 0x24, length (type + payload + 2 checksum bytes), type, payload, checksum high
	 * byte, checksum low byte, then zero padding. Payloads of up to 5 bytes fit 10 bytes, and up
	 * to 15 fit 20 bytes.
	 */
	private static byte[] createData(int type, byte[] values) {
		byte[] cmd;
		if (values.length > 15)	{
			return null;
		} else if (values.length > 5)	{
			cmd = new byte[20];
		} else	{
			cmd = new byte[10];
		}
		Arrays.fill(cmd, (byte)0x00);
		cmd[0] = 0x24;
		cmd[1] = (byte)(3 + values.length);
		cmd[2] = (byte)type;
		System.arraycopy(values, 0, cmd, 3, values.length);

		// Bytes are summed unsigned. For example, createEncryptCommand(0x1234) sums 0xAA+0x12+0x34
		// = 0xF0, ending in checksum bytes 0x00 0xF0 of a 10-byte frame.
		int sumall = 0;
		for (int i = 2; i < 3+values.length; ++i) {
			sumall += cmd[i] & 0xff;
		}
		cmd[3 + values.length] = (byte)(sumall >> 8);
		cmd[3 + values.length + 1] = (byte)(sumall & 0xFF);
		
		return cmd;
	}
	
	public static int parseCommand3(byte[] command) {
		byte sum = (byte) (command[0] + command[1]);
		if(command[2] != sum){
			return -1;
		}
		// Returns the value byte as 0..255, or -1 when the 8-bit sum mismatches.
		return command[1] & 0xFF;
	}

	/***
	 * 
	 * @return -1 : error
	 */
	public static int parseEvent(byte[] event) {
		int evt = -1;
		if(event.length == 3){
			byte sum = (byte) (event[0] + event[1]);
			if(event[2] != sum){
				return -1;
			}
			return event[0] & 0xFF;
		}else if (event.length == 10 || event.length == 20) {
			if(event[0] != 0x24){
				return -1;
			}
			int len = event[1] & 0xFF;
			// The length must cover at least the type and checksum and fit inside the packet.
			if((len < 3) || (len > (event.length - 2))){
				return -1;
			}
			int sumall = 0;
			int i = 0;
			// Sums the len-2 type and payload bytes and compares them with the big-endian pair at
			// offsets len and len+1.
			for (; i < event[1] - 2; ++i) {
				sumall += event[i+2] & 0xff;
			}
			int sum = (event[i+2] & 0xFF) << 8;
			sum += event[i + 3] & 0xFF;
			if(sumall != sum){
				return -1;
			}
			// The type byte is not masked, so a type at 0x80 or above returns negative; 0xAA
			// returns -86. Lengths other than 3, 10 and 20 return -1.
			evt = event[2];
		}
		return evt;
	}
	
	/**
	 * Search for the tracker device.
	 */
	public static byte[] createSearchTrackerCommand() {		
		// The checksum is 0x13 + 0x7F = 0x92.
		byte[] cmd = createData3(EVT_TRACKER, SEARCH_TRACKER);
		return cmd;
	}
	/**
	 * encrypt
	 * @param coCode
	 * @return
	 */
	public static byte[] createEncryptCommand(int coCode) {
		byte[] data = new byte[5];
		data[0] = (byte)(coCode >> 8);
		data[1] = (byte)(coCode & 0xFF);
		data[2] = 0;
		data[3] = 0;
		data[4] = 0;
		return createData(EVT_ENCRYPT, data);
	}
	
	private static byte[] convertDate(Calendar date, byte[] retdata, int offset)	{
		// Unlike the BCD encoding in AnywayEvent, the year is a plain 16-bit big-endian number and
		// the other fields are raw binary values.
		int year = date.get(Calendar.YEAR);
		retdata[offset] = (byte)(year >> 8);
		retdata[offset + 1] = (byte)(year & 0xff);
        retdata[offset + 2] = (byte)(date.get(Calendar.MONTH) + 1);
        retdata[offset + 3] = (byte)(date.get(Calendar.DAY_OF_MONTH));
        retdata[offset + 4] = (byte)(date.get(Calendar.HOUR_OF_DAY));
        retdata[offset + 5] = (byte)(date.get(Calendar.MINUTE));
        retdata[offset + 6] = (byte)(date.get(Calendar.SECOND));
		
		return retdata;
	}
	
	/**
	 * time synchronization
	 */
	public static  byte[] createTimeSyncCommand() {
		// Uses the device's default time zone, so the tracker receives local time.
		Calendar date = Calendar.getInstance();
	    
	    byte[] retdata = new byte[7];
		convertDate(date, retdata, 0);
		
		return createData(EVT_TIME_SYNC, retdata);
	}
	
	/**
	 * Time reminder
	 * @param time
	 * @param open
	 * @return
	 */
	public static  byte[] createTimeAlertCommand(Calendar time, boolean open) {
		byte[] retdata = new byte[8];
	    retdata[0] = (byte)(open? 1 : 2);
		convertDate(time, retdata, 1);
		return createData(EVT_TIME_ALERT, retdata);		
	}
	
	/**
	 * Time period reminder
	 * @param isDelete
	 * @param startHour
	 * @param startMin
	 * @param endHour
	 * @param endDate
	 * @param b
	 * @return
	 */
	public static byte[] createTimeRangeAlertCommand(boolean[] isDelete, int startHour, int startMin,
			int endHour, int endDate, boolean b) {
		byte[] retdata = new byte[6];
	    retdata[0] = (byte)(b? 1 : 2);
	    retdata[1] = 0;
		for(int i=0;i<7;i++){
			// isDelete[0] sets bit 0 and isDelete[6] sets bit 6; the array needs 7 entries.
			retdata[1] |= (isDelete[i]? 1 : 0) << i;
		}
	    retdata[2] =  (byte)startHour;
		retdata[3] =  (byte)startMin;
		retdata[4] =  (byte)endHour;
		retdata[5] =  (byte)endDate;
		return createData(EVT_TIME_RANGE_ALERT, retdata);	
	}
	
	/**
	 * reply to bluetooth byte flow information from the mobile phone to bluetooth module
	 * @param isOk
	 * @return
	 */
	public static byte[] replyAck(boolean isOk) {
	    // With success the packet is {0x55, 0x55, 0xAA}, because the checksum is 0x55+0x55.
	    return createData3(ACK, isOk ? 0x55 : 0xaa);
	}
	
	public static void sendCommandOnBle(BleDevice device, byte[] command) {
		printBytes(command, command.length);
		UUID uuid;
		// The packet length selects the characteristic: 3 bytes go to FFF1, 10 to FFF3 and 20 to
		// FFF5. Any other length is logged and then dropped without writing.
		switch(command.length){
		case 3:
			uuid = APP_DOWN_3_UUID;
			break;
		case 10:
			uuid = APP_DOWN_10_UUID;
			break;
		case 20:
			uuid = APP_DOWN_20_UUID;
			break;
		default:
			return;
		}
		device.writeCharacteristic(SERVICE_UUID, uuid, command);
	}
	

	
	private static byte calcChecksum(byte[] packet, int off, int len) {
		byte sum = 0;
	  
		for (int i  = 0; i < len; ++i)	{
			sum += packet[off + i];
		}
	  
		return sum;
	}
	
	/**
	 * A 3-byte packet returns its type and value. Otherwise the method reads the
	 * single-byte-checksum layout of AnywayEvent.unpackBleData, without its length checks, rather
	 * than the two-byte sum that parseEvent verifies.
	 */
	public static byte[] unpackBleData(byte[] dataIn) {
		byte[] result=null;
		if(dataIn.length == 3){
			byte sum = (byte) (dataIn[0] + dataIn[1]);
			if(dataIn[2] != sum){
				return null;
			}
			result = new byte[2];
			System.arraycopy(dataIn, 0, result, 0, 2);
			return result;
		}
		
		if (dataIn[0] != (byte)0x24)	return null;
		int dataLen = (int)(dataIn[1] & 0xff);
		if (dataIn[1 + dataLen] != (byte)calcChecksum(dataIn, 2, dataLen - 1))
			return null;
		
		result = new byte[dataLen - 1];
		System.arraycopy(dataIn, 2, result, 0, dataLen - 1);
	  	
	  	return result;
	}
	public static void printBytes(byte[] Buffer, int len) {
		String s = new String();

		for (int i = 0; i < len; i++) {
					// Each byte is printed as two hex digits with surrounding spaces and logged
					// under the tag "ttt".
					s += String.format(" %02X ", Buffer[i]) + " ";
		}
		Log.v("ttt", "bytes is " + s);

	}
}

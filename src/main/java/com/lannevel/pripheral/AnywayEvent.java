/*
 * Builds and parses the byte commands exchanged with a peripheral over an audio-jack channel and
 * over BLE. Each command starts as a short payload: a type byte, optionally a subtype, then
 * BCD-encoded dates and times or big-endian numbers. packAudioData or packBleData then wraps it in
 * a length-prefixed frame with an 8-bit additive checksum. The unpack methods check and strip that
 * framing before the retrieve methods read fields at fixed offsets. All members are static, so the
 * class holds no state.
 */
package com.lannevel.pripheral;

import android.util.Log;

import com.ixdenix.bleapi.BleDevice;
import com.ixdenix.util.Helper;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class AnywayEvent {

  /**
   * Adds the bytes with wrapping 8-bit arithmetic, so only the low byte of the total survives; for
   * example 0xF0 + 0x20 gives 0x10.
   */
  private static byte calcChecksum(byte[] packet, int off, int len) {
	byte sum = 0;
	  
  	for (int i  = 0; i < len; ++i)	{
  		sum += packet[off + i];
	}

  	return sum;
  }
  
  private static byte calcChecksum(byte[] packet) {
	  return calcChecksum(packet, 0, packet.length);
  }

  public static byte[] unpackAudioData(byte[] dataIn) {
  	// Frame layout is [length, payload..., checksum], where length counts the payload plus the
  	// checksum byte.
  	int dataLen = (int)(dataIn[0] & 0xff);

  	if (dataLen != dataIn.length - 1)
  		return null;

  	// The checksum sits in the last byte and covers only the payload bytes 1..dataLen-1.
  	if (dataIn[dataLen] != calcChecksum(dataIn, 1, dataLen - 1))
  		return null;

  	// The returned array holds dataLen bytes, but only dataLen-1 payload bytes are copied, so its
  	// last byte stays 0. For example, {3, 0x10, 0x20, 0x30} yields {0x10, 0x20, 0x00}.
  	byte[] dataOut = new byte[dataLen];
  	System.arraycopy(dataIn, 1, dataOut, 0, dataLen - 1);
  	
  	return dataOut;
  }
  
  private static byte[] packAudioData(byte[] dataIn) {
    // Produces the frame unpackAudioData accepts. For example, payload {0x03, 0x0E} becomes {0x03,
    // 0x03, 0x0E, 0x11}.
    byte[] result = new byte[dataIn.length + 2];
  	result[0] = (byte)(dataIn.length + 1);
  	System.arraycopy(dataIn, 0, result, 1, dataIn.length);
  	result[dataIn.length + 1] = calcChecksum(dataIn);
  	
  	return result;
  }

  public static boolean sendCommandOnAudio(AudioJackChannel device, byte[] command) {
  	byte[] packet = packAudioData(command);
  	
  	if (packet != null) {
  		device.sendData(packet);
	  return true;
  	}
  	else	{
	  return false;
  	}
  }
  
  public static byte[] unpackBleData(byte[] dataIn) {
	// A BLE frame is [0x24, n, payload of n-1 bytes, checksum]; the length and bounds checks
	// reject frames too short to hold what n announces.
	if (dataIn[0] != (byte)0x24)	return null;
	int dataLen = (int)(dataIn[1] & 0xff);
	if (dataLen < 1 || dataIn.length < 2 + dataLen) return null;
	if (dataIn[1 + dataLen] != (byte)calcChecksum(dataIn, 2, dataLen - 1))
		return null;
	
	byte[] result = new byte[dataLen - 1];
	System.arraycopy(dataIn, 2, result, 0, dataLen - 1);
  	
  	return result;
  }
  
  private static byte[] packBleData(byte[] dataIn) {
	// 17 payload bytes plus marker, length and checksum make 20 bytes, the largest frame built
	// here. Longer payloads return null, and sendCommandOnBle then writes nothing.
	if (dataIn.length > 17)	return null;
	
	byte[] result = new byte[dataIn.length + 3];
	
  	result[0] = (byte)0x24;
  	result[1] = (byte)(dataIn.length + 1);
  	System.arraycopy(dataIn, 0, result, 2, dataIn.length);
  	result[dataIn.length + 2] = calcChecksum(dataIn);
  	
  	return result;
  }
  
  public static void sendCommandOnBle(BleDevice device, byte[] command) {
  	byte[] packet = packBleData(command);
	
	Helper.logBytes("www", "OUT", packet); 
	
	Log.v("www", "AnywayEvent " + device);
  	if (packet != null) {
  		device.writeCharacteristic(APP_SERVICE_UUID, APP_UUID_20, packet);
	}
  }
  
  /**
   * These are 16-bit Bluetooth SIG base-UUID values: frames are written to FFE9 in service FFE5.
   */
  public static final UUID APP_SERVICE_UUID	= UUID.fromString("0000FFE5-0000-1000-8000-00805F9B34FB");
  public static final UUID APP_UUID_20		= UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");
  public static final UUID BLE_SERVICE_UUID	= UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
  public static final UUID BLE_UUID_20		= UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");
  
  /**
   * Many of these codes share a value, e.g. ACK, LOOK_FOR_PHONE and CALL_INCOMING are all 0x01. A
   * byte read from a packet therefore cannot be mapped back to one name by value alone; its
   * meaning depends on its position and direction.
   */
  public static final int ACK 			        = 0x01;
  public static final int LOOK_FOR_PHONE        = 0x01;
  public static final int CALL_INCOMING         = 0x01;
  public static final int SMS_EVENT             = 0x03;  
  public static final int TIME_SYNC_REQUEST     = 0x02;
  public static final int TIME_SYNC             = 0x04;
  public static final int LOOK_FOR_PERIPHERAL    = 0x05;
  public static final int PEDOMETER_DATA        = 0x06;
  public static final int SYNC_PEDOMETER_DATA   = 0x07;
  public static final int QUERY_MISSED_DATA     = 0x08;
  public static final int ENABLE_ALERT    	    = 0x08;
  public static final int DISABLE_ALERT    		= 0x09;
  public static final int SET_ALARM    			= 0x09;
  public static final int CLEAR_PEDOMETER_DATA  = 0x0A;
  public static final int PEDOMETER_DATA2      = 0x0A;
  public static final int SET_SLEEP_TIME        = 0x0B;
  public static final int QUERY_PEDOMETER_DATA_RANGE   = 0x0B;
  public static final int PERIPHERAL_CONNECTED  = 0x07;
  public static final int SOS                   = 0x0C;
  	
  public static final int APP_MCU               = 0x03;
  public static final int MCU_APP               = 0x02;
  public static final int PERIPHERAL_ID         = 0x0D;
  public static final int REJECT_CALL           = 0x0D;
  public static final int QUERY_PERIPHERAL_ID   = 0x0D;
  public static final int PEDOMETER_DATA_RANGE   = 0x0E;
  public static final int BATTERY				= 0x0F;
  public static final int QUERY_HARDWARE_VER 	= 0x0F;
  public static final int HARDWARE_VERSION 		= 0x10;
  public static final int QUERY_BATTERY         = 0x0E;

  private static byte[] buildShortCommand(int type, int subtype) {
  	return new byte[] { (byte)type,  (byte)subtype};
  }

  public static byte[] replyAck(boolean isOk) {
  	// The first byte is 0x01, the same value as ACK; the second is 0x55 for success and 0xAA
  	// otherwise.
  	return new byte[] { LOOK_FOR_PHONE, (byte)(isOk ? 0x55 : 0xaa) };
  }
  
  /**
   * Packs two decimal digits into one byte, so 45 becomes 0x45. Only values 0..99 round-trip,
   * because the tens digit is masked to four bits.
   */
  private static byte encodeBcdCode(int value) {
	int low = value % 10;
	int high = value / 10;
	
	return (byte)(((high & 0xf) << 4) + (low & 0xf));
  }
  
  public static byte[] clearPedometerData() {
    return buildShortCommand(APP_MCU, CLEAR_PEDOMETER_DATA);
  }

  /**
   * Writes BCD bytes in this order: century, year within century, month, day, hour, minute, then
   * an optional second when len > 6. Calendar months are zero-based, so 1 is added.
   */
  private static void buildTime(Calendar date, int len, byte[] dataOut, int off) {
	int year = date.get(Calendar.YEAR);  
  	  
	dataOut[off] = encodeBcdCode(year / 100);
	dataOut[off + 1] = encodeBcdCode(year % 100);
	dataOut[off + 2] = encodeBcdCode(date.get(Calendar.MONTH) + 1);
	dataOut[off + 3] = encodeBcdCode(date.get(Calendar.DAY_OF_MONTH));
	dataOut[off + 4] = encodeBcdCode(date.get(Calendar.HOUR_OF_DAY));
	dataOut[off + 5] = encodeBcdCode(date.get(Calendar.MINUTE));
	if (len > 6)
		dataOut[off + 6] = encodeBcdCode(date.get(Calendar.SECOND));
  }
  
  public static byte[] syncTime() {
	// The clock is read in GMT, so the peripheral receives UTC rather than local time.
	Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

  	// The frame holds the type, 7 time bytes at offsets 1..7, and two trailing zero bytes. At 10
  	// bytes it fits within packBleData's 17-byte limit.
  	byte[] result = new byte[10];
  	result[0] = TIME_SYNC;
  	
  	buildTime(date, 7, result, 1);
  	result[8] = (byte)0x00;
  	result[9] = (byte)0x00;
  	
  	return result;  
  }
  
  public static byte[] queryPedometerDataRange() {
	return buildShortCommand(APP_MCU, QUERY_PEDOMETER_DATA_RANGE);
  }
  
  public static byte[] queryPeripheralId() {
	return buildShortCommand(APP_MCU, QUERY_PERIPHERAL_ID);
  }
  
  public static byte[] queryHardWareVersion() {
	return buildShortCommand(APP_MCU, QUERY_HARDWARE_VER);
  }
  
  public static byte[] syncPedometerData(Calendar date, int len) {
  	byte[] result = new byte[10];
  	result[0] = SYNC_PEDOMETER_DATA;
	
  	// The timestamp omits seconds, and the 16-bit count follows big-endian at offsets 7..8.
  	buildTime(date, 6, result, 1);

  	result[7] = (byte)((len >> 8) & 0xff);
  	result[8] = (byte)((len) & 0xff);  	
	
	result[9] = (byte)1;
  	
  	return result;  
  }
  
  public static byte[] queryMissedPedometerData(int[] data, int len) {
  	// Holds up to eight 16-bit big-endian indices after the type byte. Unused slots are filled
  	// with 0xFFFF. len must not exceed 8 or data.length, or indexing fails.
  	byte[] result = new byte[17];
  	result[0] = QUERY_MISSED_DATA;
	
	for (int i = 0; i < len; i++)	{
		result[1 + 2 * i] = (byte)((data[i] >> 8) & 0xff);
		result[2 + 2 * i] = (byte)((data[i] >> 0) & 0xff);
	}
	for (int i = len; i < 8; i++)	{
		result[1 + 2 * i] = (byte)0xff;
		result[2 + 2 * i] = (byte)0xff;
	}

	return result;  
  }
  
  public static int retrievePedometerDataIdx(byte[] packet) {
	return ((int)(packet[1] & 0xff) << 8) + (int)(packet[2] & 0xff);
  }
  
  public static int retrievePedometerDataWordSize(byte[] packet) {
	// Byte 15 selects the sample width: codes 1..4 mean 2 bytes, code 5 means 3 bytes, and
	// anything else means 1 byte. The samples share the 12 bytes at offsets 3..14.
	switch (packet[15])	{
		case 1:
		case 2:
		case 3:
		case 4:
			return 2;

			case 5:
				return 3;

		default:
			return 1;
	}
  }
  
  public static int retrievePedometerDataNum(byte[] packet)	{
	// The result is 6, 4 or 12 samples for word sizes 2, 3 and 1.
	return 12 / retrievePedometerDataWordSize(packet);
  }
  
  public static int[] retrievePedometerData(byte[] packet, int idx) {
	int wordSize = retrievePedometerDataWordSize(packet);
	int maxNum = 12 / wordSize;
	// idx caps how many samples are read. For example, with word size 2 and idx 10, six big-endian
	// values come from bytes 3..14.
	int num = Math.min(idx, maxNum);
	
	int[] result = new int[num];
	
	int off = 3;
	for (int i = 0; i < num; i++)	{
		result[i] = 0;				  
		for (int j = 0; j < wordSize; j++)	{
			result[i] = (result[i] << 8) + (int)(packet[off + j] & 0xff);
		}
		off += wordSize;

	}
	
	return result;
  }
  
  public static Calendar retrieveDate(byte[] packet, int off) {
	// Reverses buildTime's six-byte BCD layout in GMT, subtracting 1 to restore Calendar's
	// zero-based month.
	Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	date.clear();

	int year = decodeBcdCode(packet[off]) * 100 + decodeBcdCode(packet[off + 1]);
	int month = decodeBcdCode(packet[off + 2]) - 1;
	int day = decodeBcdCode(packet[off + 3]);
	int hour = decodeBcdCode(packet[off + 4]);
	int minute = decodeBcdCode(packet[off + 5]);
	// Seconds and milliseconds stay 0 after clear().
	date.set(year, month, day, hour, minute);
	
	return date;
  }

  public static long retrieveId(byte[] packet) {
	long result = 0;
	
	// Bytes 1..4 form an unsigned big-endian 32-bit id. The long result keeps ids of 0x80000000
	// and above positive.
	for (int i = 1; i < 5; i++)	{
		result = (result << 8) + (long)(packet[i] & 0xff);
	}
	  
	return result;
  }
  
  public static String retrieveHardVersion(byte[] packet) {
	if (packet.length < 10)	{
	  return "";
	} else {
	  // Bytes 7 and 9 are printed as unsigned decimals, so 0x01 and 0x0A give "V:1.10".
	  return "V:" + (packet[7] & 0xff) + "." + (packet[9] & 0xff);
	}
  }
  
  public static float retrieveBattery(byte[] packet) {
	// The raw reading is a 16-bit big-endian value from bytes 1..2.
	int result = (((int)(packet[1] & 0xff)) << 8) + (int)(packet[2] & 0xff);
	  
	return batteryToFraction(result);
  }
  
  private static int decodeBcdCode(byte code) {
	int result = code & 0xf;
	int high = (code >> 4) & 0xf;
	
	result += high * 10;
	
	return result;
  }
  
  public static byte[] createPeripheralConnectedCommand() {
  	return buildShortCommand(MCU_APP, PERIPHERAL_CONNECTED);
  }
  
  public static byte[] createBatteryCommand() {
  	return buildShortCommand(APP_MCU, QUERY_BATTERY);
  }
  
  public static byte[] createCallIncomingCommand() {
  	return buildShortCommand(APP_MCU, CALL_INCOMING);
  }
  
  public static byte[] createSMSEventCommand() {
  	return buildShortCommand(APP_MCU, SMS_EVENT);
  }

  public static byte[] createAlertCommand(boolean enable) {
	return buildShortCommand(APP_MCU, enable? ENABLE_ALERT : DISABLE_ALERT);
  }

  public static byte[] createSearchCommand() {
  	return buildShortCommand(APP_MCU, LOOK_FOR_PERIPHERAL);
  }
  
  private static float batteryToFraction(int value) {
  	// Maps linearly from 578 (0.0) to 628 (1.0) and clamps outside that range. For example, 603
  	// gives 0.5.
  	if (value < 578)	{
		return (float)0.0;
	}
	if (value > 628)	{
		return (float)1.0;
	}
  	
  	return (float)(value - 578) / (float)50;
  }
  
  public static byte[] createSleepCommand(long timeStart, long timeEnd)	{
	// Only the hour and minute of each instant are sent, both taken in GMT.
	Calendar date1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	date1.setTimeInMillis(timeStart);
	Calendar date2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	date2.setTimeInMillis(timeEnd);
	  
	byte[] result = new byte[5];
	result[0] = SET_SLEEP_TIME;
	result[1] = encodeBcdCode(date1.get(Calendar.HOUR_OF_DAY));
	result[2] = encodeBcdCode(date1.get(Calendar.MINUTE));
	result[3] = encodeBcdCode(date2.get(Calendar.HOUR_OF_DAY));
	result[4] = encodeBcdCode(date2.get(Calendar.MINUTE));
	
	return result;
  }
  
  public static byte[] createTimeAlertCommand(int[] days, Calendar date, boolean enable, int id, boolean start)	{
	Calendar tmp = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	tmp.setTimeInMillis(date.getTimeInMillis());
	  
	byte[] result = new byte[11];
	// Layout: type, 1 when start is true and 2 otherwise, 7 BCD time bytes at offsets 2..8, a day
	// mask, and then the id.
	result[0] = SET_ALARM;
	result[1] = (byte)(start? 1 : 2);
	buildTime(tmp, 7, result, 2);
	result[9] = 0;
	for (int i = 0; i < 7; i++)	{
		// days[0] lands in bit 6 and days[6] in bit 0, and bit 7 carries enable. For example, days
		// {1,0,0,0,0,0,1} with enable gives 0xC1. days needs at least 7 entries.
		result[9] |= days[i] << (6 - i);
	}
	if (enable)	{
		result[9] |= 0x80;
	}
	else	{
		result[9] |= 0x00;
	}
	result[10] = (byte)id;
	
	return result;
  }
}

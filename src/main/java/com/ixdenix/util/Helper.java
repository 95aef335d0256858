package com.ixdenix.util;

import android.util.Log;

import com.briviro.leap.util.Tools;

/**
 * Logging helpers of the BLE layer.
 */
public class Helper {

    /** Logs data as hex bytes under tag, after a word telling where it goes or comes from. */
    public static void logBytes(String tag, String prefix, byte[] data) {
        Log.v(tag, prefix + ": " + Tools.bytesToHexString(data));
    }
}

/*
 * Keeps a device address loaded from Config at construction; it reaches Config again only through
 * saveDevice.
 */
package com.briviro.leap.bluetooth;

import android.content.Context;

public class WatchDeviceManager {

    private Context mContext;
    private Config mConfig;

    /**
     * Public and mutable; callers change it and then call saveDevice to persist it.
     */
    public String mAddress = "";

    public WatchDeviceManager(Context context) {
        mContext = context;
        mConfig = new Config(mContext);
        InitLoad();
    }

    private void InitLoad(){
        mAddress = mConfig.getDeviceDetail();
    }

    public void saveDevice(){
        if(!"".equals(mAddress)){
            mConfig.setDeviceDetail(mAddress);
        }else{
            mConfig.setDeviceDetail("");
        }
    }


}

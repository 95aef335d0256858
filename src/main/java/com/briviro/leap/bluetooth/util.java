package com.briviro.leap.bluetooth;

public class util {

    /**
     * Discriminate whether choose the day
     * @param array one entry per day, 1 if that day is picked
     * @return true if at least one day is picked
     */
    public static boolean pickedSomeday(int[] array){
        // An empty array gives false and a null array throws. Only the exact value 1 counts as
        // picked.
        boolean result = false;
        for(int i = 0; i< array.length; i++){
            if(array[i] == 1){
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * The new day update
     */
    public static final String NEWDAY_UPDATE = "com.briviro.leap.newday.update";


    public static final String BROADCAST_ALARM_TIMER = "com.ixdenix.broadcast.alarm";
    public static final String BROADCAST_PLAN_TIMER = "com.ixdenix.broadcast.plan";

    //Tab type
    public static final int TYPE_EVENT = 0;
    /**
     * TYPE_CLOCK shares value 1 with TYPE_CONTACTS, and TYPE_EVENT shares 0 with TYPE_ALL, so
     * neither pair can be case labels in one switch.
     */
    public static final int TYPE_CLOCK = 1;
    public static final int TYPE_CONTACTS = 1;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_FILTER = 2;

    /**
     * Request codes come back in the permission result callback, so keep them distinct.
     */
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_CAMERA = 2;
    public static final int PERMISSION_REQUEST_READ_CONTACT = 3;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 4;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 5;

    public static final String CAMERA_ON = "com.ixdenix.camrea.on";
    public static final String CAMERA_OFF = "com.ixdenix.camrea.off";
    public static final String CAMERA_TAKE = "com.ixdenix.camrea.take";

}

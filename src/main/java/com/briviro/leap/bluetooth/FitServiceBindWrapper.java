package com.briviro.leap.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * FitServiceBindWrapper provides a simple interface to binding with
 * the FitManagerService Service as a Activity and Fragment.
 * <p/>
 * To use:
 * <p/>
 * 1. Extend FitServiceBindWrapper and override the abstract methods
 * <p/>
 * 2. Bind the activity to the service by calling bindManagerService()
 * <p/>
 * 3. On activity/fragment onCreate();
 * <p/>
 * 4. Override serviceConnected() in the wrapper
 * <p/>
 * 5. On activity/fragment onDestroy();
 * 6. Unbind the service by calling unbindManagerService() in the wrapper
 */
public abstract class FitServiceBindWrapper
{
    /**
     * Set only by bindManagerService(); calling unbindManagerService() before it dereferences
     * null.
     */
    protected Context mContext;

    /**
     * Bind to an activity context (also works for fragments) the
     * FitManagerService Service. FitService is instantiated by
     * this call.
     *
     * @param activityContext , Context of either an activity or Fragment
     *
     * @return , false if bind service not successful or true
     */
    public boolean bindManagerService(Context activityContext)
    {
        mContext = activityContext;

        // BIND_AUTO_CREATE starts the service if it is not already running. A true result only
        // means the bind was accepted; serviceConnected() runs later through qfit_connection.
        return activityContext.bindService(
                new Intent(activityContext, FitManagerService.class),
                qfit_connection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind to the FitManagerService Service from an activity or Fragment
     */
    public void unbindManagerService()
    {
        // This must be the same connection object used to bind; Android rejects unbinding a
        // connection that was never bound.
        mContext.unbindService(qfit_connection);
    }

    /**
     * Implement to be called when connected to the FitManagerService
     * Service. This is called from onServiceConnected() in the
     * ServiceConnection.
     *
     * @param serviceInterface , called when onServiceConnected() in the ServiceConnection
     */
    public abstract void serviceConnected(FitManagerService serviceInterface);

    public abstract void serviceDisconnected();

    private ServiceConnection qfit_connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder mservice)
        {
            // The cast holds only while the service hands back its own ServerBinder within this
            // process.
            FitManagerService.ServerBinder binder = (FitManagerService.ServerBinder) mservice;

            serviceConnected(binder.getServiceInterface());
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // This runs only when the connection is lost unexpectedly, not after
            // unbindManagerService().
            serviceDisconnected();
        }
    };

}

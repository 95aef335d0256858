package com.briviro.leap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;


import com.briviro.leap.bluetooth.FitManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part that Robolectric leaves out: it creates FitManagerService and hands its binder
 * to every bindService call, as Android does for a started service.
 */
public final class AppHost {
    private AppHost() {
    }

    public static FitManagerService startService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<FitManagerService> controller = Robolectric.buildService(FitManagerService.class).create();
        FitManagerService service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FitManagerService.class), service.onBind(new Intent()));
        return service;
    }
}

package com.briviro.leap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.briviro.leap.bluetooth.FitManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric leaves out: it creates FitManagerService and hands its binder
 * to every bindService call, as Android does for a started service.
 */
public final class AppHost {
    private AppHost() {
    }

    public static FitManagerService startService() {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        FitManagerService service = Robolectric.buildService(FitManagerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FitManagerService.class), service.onBind(new Intent()));
        return service;
    }

    /** Starts an activity and lets its service connection and posted work run. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * DataProvider's database helper and FileProvider's paths are kept for the process; each test
     * has a new application with new folders, as a new process would.
     */
    private static void freshProcess() {
        try {
            Field instance = Class.forName("com.briviro.leap.data.DataProvider$DatabaseHelper").getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.briviro.leap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.briviro.leap.bluetooth.FitManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: it creates FitManagerService and hands its binder
 * to every bindService call, as Android does for a started service.
 */
public final class AppHost {
    private AppHost() {
    }

    private static FitManagerService running;

    public static FitManagerService startService() {
        if (running != null) {
            running.disconnectFromUserDirectly(); // the last test's process ends: its BLE link and timer go
        }
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        FitManagerService service = Robolectric.buildService(FitManagerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FitManagerService.class), service.onBind(new Intent()));
        running = service;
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
     * Runs the main looper in 100 ms steps of its clock, while the app's timer threads run in
     * real time, until done holds; fails after 10 s of real time.
     */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * DataProvider's database helper and FileProvider's paths are kept for the process; each test
     * has a new application with new folders, as a new process would.
     */
    private static void freshProcess() {
        try {
            Field instance = Class.forName("com.briviro.leap.data.DataProvider$DatabaseHelper").getDeclaredField("mInstance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                ((SQLiteOpenHelper) instance.get(null)).close();
            }
            instance.set(null, null);
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

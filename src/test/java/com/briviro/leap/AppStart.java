package com.briviro.leap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.ui.ScanActivity;
import com.briviro.leap.ui.TempoActivity;
import com.briviro.leap.ui2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import watch.StandInWatch;

/**
 * Starts the app as Android would: FitManagerService, then MainActivity, and saves a picture of
 * its screen to target/main.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File png = saveScreen(activity, new File("target/main.png"));
        System.out.println("Main menu drawn to " + png.getAbsolutePath());
    }

    /**
     * The same with the stand-in watch (stubs/watch) holding a stroke record: Connect finds it,
     * syncs, and Stroke records shows what came in. Run it with: mvn test -Dtest=AppStart#withWatch
     */
    @Test
    public void withWatch() throws Exception {
        FitManagerService service = AppHost.startService();
        StandInWatch watch = new StandInWatch("LEAP W1", "AA:BB:CC:DD:EE:01");
        watch.addTempo(1, new int[] {2026, 12, 17, 9, 30, 0}, 32, 5);
        ScanActivity scan = ScanTest.connect(service, watch);
        saveScreen(scan, new File("target/connect.png"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dataSync).performClick();
        watch.startUpload();
        AppHost.waitUntil(scan::isFinishing);
        File png = saveScreen(AppHost.launch(TempoActivity.class, null), new File("target/strokes.png"));
        System.out.println("Synced stroke records drawn to " + png.getAbsolutePath());
    }

    /** Draws the activity's window, as the screen shows it, into a PNG file. */
    static File saveScreen(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}

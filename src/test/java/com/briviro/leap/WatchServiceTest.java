/*
 * Tests FitManagerService against a BLE watch played by StandInWatch over Robolectric's Bluetooth
 * shadows. One test covers reconnecting by itself to the saved address and raising a notification
 * when the link drops. Others check that the update dialog sends only the off switch when
 * multi-pacer is off and that a lost link ends a pacer send. The last two cover cancel closing the
 * scan screen and retry or exit after a lost link. Waits use AppHost.waitUntil, or settle where
 * the test moves the main looper's clock itself.
 */
package com.briviro.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.leap.bluetooth.Config;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.data.PacerDetailLog;
import com.briviro.leap.data.PacerLog;
import com.briviro.leap.ui.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import watch.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class WatchServiceTest {

    @Test
    public void reconnectsToTheSavedWatchAndTellsOfALostLink() {
        Context c = RuntimeEnvironment.getApplication();
        // The adapter is enabled and the watch advertising before the service starts. The service
        // then connects to the saved address with no scan screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInWatch watch = new StandInWatch("LEAP W1", "AA:BB:CC:DD:EE:02");
        watch.advertise();
        Config config = new Config(c);
        config.setDeviceDetail(watch.getAddress());
        config.setAlarmWhenDisconnect(true);

        FitManagerService service = AppHost.startService();
        // After the connection, the next scheduled alarm carries the new-day update action.
        AppHost.waitUntil(service::isDeviceConnected);
        AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        assertEquals("com.briviro.leap.newday.update",
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());

        NotificationManager notifications = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 2 is absent while linked. With the disconnect alarm set, it appears with
        // the watch-lost title after goAway.
        assertNull(shadowOf(notifications).getNotification(2));
        watch.goAway();
        AppHost.waitUntil(() -> !service.isDeviceConnected());
        Notification lost = shadowOf(notifications).getNotification(2);
        assertEquals(c.getString(R.string.watch_lost), lost.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void withMultiPacerOffSendTimeSendsTheOffSwitchOnly() {
        FitManagerService service = AppHost.startService();
        StandInWatch watch = new StandInWatch("LEAP W1", "AA:BB:CC:DD:EE:03");
        // ScanTest.connect leaves the update dialog showing. Pressing updateParam sends the
        // settings and then finishes the scan screen.
        ScanActivity scan = ScanTest.connect(service, watch);
        ShadowDialog.getLatestDialog().findViewById(R.id.updateParam).performClick();
        AppHost.waitUntil(scan::isFinishing);
        // Multi-pacer is not enabled here, so the switch goes out as 0 and no steps follow.
        assertEquals(0, watch.pacerOn);
        assertTrue(watch.pacerSteps.isEmpty());
    }

    /** Runs what is posted, in real time and without moving the main looper's clock, until done holds. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" after 10 s of wall time, checking done every 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.idle();
        }
    }

    @Test
    public void aLinkLostWhileStepsAreSentEndsTheSend() throws Exception {
        FitManagerService service = AppHost.startService();
        Context c = RuntimeEnvironment.getApplication();
        // The pacer's row id from its insert URI is the one the config is told to send.
        String pacer = Long.toString(ContentUris.parseId(PacerLog.addPacer(c, "Race")));
        PacerDetailLog.addPacerDetail(c, "1", "3", "2", "30", pacer);
        Config config = new Config(c);
        // With multi-pacer on, the send starts with the switch set to 1 and then sends the steps.
        config.setPacerMulEnable(true);
        config.setPacerIdNeedToSend(pacer);
        StandInWatch watch = new StandInWatch("LEAP W1", "AA:BB:CC:DD:EE:06");
        ScanTest.connect(service, watch);
        ShadowDialog.getLatestDialog().findViewById(R.id.updateParam).performClick();
        // Waiting in real time keeps the app's clock short of the first step's wait.
        settle(() -> watch.pacerOn == 1);
        watch.goAway(); // before the first step, which waits a second of the app's clock
        settle(() -> !service.isDeviceConnected());
        // Moving the main looper two seconds on passes that wait. No step reaches the watch, so
        // the send ended with the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(watch.pacerSteps.isEmpty());
    }

    @Test
    public void cancelClosesConnect() {
        FitManagerService service = AppHost.startService();
        ScanActivity scan = ScanTest.connect(service, new StandInWatch("LEAP W1", "AA:BB:CC:DD:EE:04"));
        // Cancel in the update dialog finishes the scan screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelUpdate).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aLostLinkOffersRetryOrExit() {
        FitManagerService service = AppHost.startService();
        StandInWatch watch = new StandInWatch("LEAP W1", "AA:BB:CC:DD:EE:05");
        ScanActivity scan = ScanTest.connect(service, watch);
        // The alert shown at connect time is kept so that a newer alert dialog can be told apart
        // from it.
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        watch.goAway();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != choices);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scan.getString(R.string.connect_fail),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // The positive button retries. The watch advertises again, idling delivers it to the
        // running scan, and tapping the first device connects anew.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        watch.advertise();
        AppHost.idle();
        ((ListView) scan.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        assertEquals(scan.getString(R.string.connecting),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTxt)).getText().toString());
        // The reconnect counts as done once the service is linked and the update dialog with
        // updateParam is showing.
        AppHost.waitUntil(() -> service.isDeviceConnected() && ShadowDialog.getLatestDialog().findViewById(R.id.updateParam) != null);

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        watch.goAway();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != again);
        // The negative button of the second failure alert exits, and the scan screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(scan.isFinishing());
    }
}

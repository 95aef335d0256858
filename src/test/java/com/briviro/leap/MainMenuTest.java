/*
 * Drives the main menu under Robolectric. Each test first starts FitManagerService through AppHost
 * and then launches MainActivity, so the menu finds the service already running. The tests check
 * that the menu buttons are shown and labelled. They check that the privacy dialog returns on each
 * launch until the user agrees, with the choice kept in Config. They check that each button starts
 * its screen, with connect gated on Bluetooth LE support and runtime permissions, that the about
 * and instruction screens close on back, and that a second back press ends the process.
 */
package com.briviro.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.briviro.leap.bluetooth.Config;
import com.briviro.leap.bluetooth.FitManagerService;
import com.briviro.leap.ui.AboutActivity;
import com.briviro.leap.ui.ChronoActivity;
import com.briviro.leap.ui.PacerActivity;
import com.briviro.leap.ui.PersonalActivity;
import com.briviro.leap.ui.ScanActivity;
import com.briviro.leap.ui.TempoActivity;
import com.briviro.leap.ui2.FlatButton;
import com.briviro.leap.ui2.MainActivity;
import com.briviro.leap.ui2.PDFViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Button ids in the same order as the screens array in everyButtonOpensItsScreen. fn_connect
     * stays last because that loop covers only the first six ids, and connect is checked
     * separately.
     */
    private static final int[] MENU = {R.id.fn_personal, R.id.fn_chrono, R.id.fn_stroke, R.id.fn_pacer,
            R.id.fn_about, R.id.fn_instruction, R.id.fn_connect};

    /**
     * The service must be started before the launch so MainActivity can reach it; null means the
     * activity gets no extras.
     */
    private static MainActivity start() {
        AppHost.startService();
        return AppHost.launch(MainActivity.class, null);
    }

    @Test
    public void startShowsTheMenuStartsTheServiceAndAsksForPrivacy() {
        MainActivity main = start();
        for (int id : MENU) {
            FlatButton button = main.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(((TextView) button.findViewById(R.id.text)).getText().toString().isEmpty());
        }
        // The first service the activity starts must be FitManagerService itself.
        assertEquals(new ComponentName(main, FitManagerService.class),
                shadowOf(main).getNextStartedService().getComponent());
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        WebView page = privacy.findViewById(R.id.web_privacy_content);
        // Only the suffix is compared, so the asset scheme and prefix of the loaded URL are not
        // pinned down.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("android_asset/privacypolicy_leap.html"));
    }

    @Test
    public void agreeingIsRememberedAndNotAgreeingOnlyCloses() {
        MainActivity main = start();
        Dialog first = ShadowDialog.getLatestDialog();
        // Declining closes the dialog but leaves the stored agreement flag false.
        first.findViewById(R.id.onclick_not_agree).performClick();
        assertFalse(first.isShowing());
        assertFalse(new Config(main).privacyPolicyEnble());

        // While the flag is false, a relaunch must build a new dialog rather than reuse the
        // dismissed one.
        AppHost.launch(MainActivity.class, null);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        second.findViewById(R.id.onclick_agree).performClick();
        assertTrue(new Config(main).privacyPolicyEnble());

        AppHost.launch(MainActivity.class, null);
        // After agreeing, a third launch opens no dialog, so the latest dialog is still the second
        // one.
        assertTrue(ShadowDialog.getLatestDialog() == second);
    }

    @Test
    public void everyButtonOpensItsScreen() {
        MainActivity main = start();
        Class<?>[] screens = {PersonalActivity.class, ChronoActivity.class, TempoActivity.class,
                PacerActivity.class, AboutActivity.class, PDFViewActivity.class};
        // MENU[i] and screens[i] pair up by index; for example, fn_pacer at index 3 must start
        // PacerActivity.
        for (int i = 0; i < screens.length; i++) {
            main.findViewById(MENU[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // The Robolectric package manager reports no FEATURE_BLUETOOTH_LE yet, so connect starts
        // nothing and only shows a toast.
        main.findViewById(R.id.fn_connect).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());

        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        main.findViewById(R.id.fn_connect).performClick();
        // Enabling the feature makes connect ask for runtime permissions, and the permissions it
        // asked for are reused in the replies below.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Takes the permission screen off the queue so the following checks see only activities
        // that MainActivity starts itself.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen
        // Request code 1 with the first permission denied must start nothing; the zeros are
        // PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertNull(shadowOf(main).getNextStartedActivity());
        // With all four granted, the same reply opens ScanActivity.
        main.onRequestPermissionsResult(1, asked, new int[] {0, 0, 0, 0});
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersionAndInstructionsOpen() {
        start();
        AboutActivity about = AppHost.launch(AboutActivity.class, null);
        // The version label is built from the BuildConfig version name with the "Version " prefix.
        assertEquals("Version " + BuildConfig.VERSION_NAME,
                ((TextView) about.findViewById(R.id.versionTxt)).getText().toString());
        about.findViewById(R.id.main_back).performClick();
        assertTrue(about.isFinishing());

        // PDFViewActivity takes the document name from the "pdfname" extra; the title comes from
        // the instructions string whatever file is named.
        Activity pdf = AppHost.launch(PDFViewActivity.class,
                new Intent().putExtra("pdfname", "instruction_cn.pdf"));
        assertEquals(pdf.getString(R.string.instructions),
                ((TextView) pdf.findViewById(R.id.centerTitle)).getText().toString());
        pdf.findViewById(R.id.main_back).performClick();
        assertTrue(pdf.isFinishing());
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, shows the exit toast and leaves the activity open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press calls System.exit(0). The manager installed here turns the exit into a
        // SecurityException carrying the status, so the test JVM keeps running. Its empty
        // checkPermission lets the old manager be put back afterwards. The removal warning is
        // suppressed because the SecurityManager API is deprecated for removal.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException leaving) {
            assertEquals("exit 0", leaving.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap even if the assertion
            // fails.
            System.setSecurityManager(before);
        }
        // The activity must be finishing by the time exit is reached.
        assertTrue(main.isFinishing());
    }
}

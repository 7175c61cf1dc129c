/*
 * Tests the first launch from a new install: the keep-screen-on flag, the portrait orientation,
 * the menu labels and the consent dialog. No banner AdView is added until the consent question is
 * answered. A second test checks that an answer stored by one process is reused in the next
 * without asking again, and that the next process keeps the same kind of banner request.
 */
package com.solrafen.carlogoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Player.newInstall();
    }

    @Test
    public void firstLaunchShowsMenuAndAsksConsentBeforeLoadingAds() {
        HostingActivity activity = Player.launch().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Button first = activity.findViewById(R.id.buttonContinue);
        assertEquals(activity.getString(R.string.start_game), first.getText().toString());
        assertEquals("Rate", ((Button) activity.findViewById(R.id.btn_rate)).getText().toString());

        AlertDialog consent = Player.dialog();
        assertTrue(consent.isShowing());
        FrameLayout adHost = activity.findViewById(R.id.ad_host);
        // While the question is open, the ad host holds no banner.
        assertEquals(0, adHost.getChildCount());

        // The negative answer makes the banner request log npa=1.
        Player.click(consent, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(adHost.getChildAt(0) instanceof AdView);
        assertTrue(bannerRequestLog(0).contains("npa=1"));
    }

    @Test
    public void storedAnswerIsNotAskedAgainAndKeepsItsKindOfAds() throws Exception {
        Player.launch();
        AlertDialog consent = Player.dialog();
        Player.click(consent, DialogInterface.BUTTON_NEGATIVE);
        Player.newProcess();

        HostingActivity again = Player.launch().get();

        // The latest dialog is still the one from the first process, so no new question was shown.
        assertEquals(consent, Player.dialog());
        assertTrue(((FrameLayout) again.findViewById(R.id.ad_host)).getChildAt(0) instanceof AdView);
        // Log entry 1 is the second banner load, the first one in the new process.
        assertTrue(bannerRequestLog(1).contains("npa=1"));
    }

    /**
     * Returns the message of the AdView log entry at that index, in the order the entries were
     * logged.
     */
    private static String bannerRequestLog(int load) {
        return ShadowLog.getLogsForTag("AdView").get(load).msg;
    }
}

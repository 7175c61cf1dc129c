package com.solrafen.carlogoquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.solrafen.carlogoquiz.billing.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts the app as its launcher does and lets a test act as the player.
 */
class Player {

    private static Object firstAdRequest;

    /**
     * Every test starts as a new process would: the singletons and statics that the app and the
     * stand-ins keep are cleared, and the store takes no payment.
     */
    static void newProcess() throws Exception {
        setStatic(GamePrefs.class, "instance", null);
        setStatic(HostingActivity.class, "inventory", null);
        setStatic(MobileAds.class, "rewardedVideoAd", null);
        if (firstAdRequest == null) {
            firstAdRequest = getStatic(HostingActivity.class, "adRequest");
        }
        setStatic(HostingActivity.class, "adRequest", firstAdRequest);
        ((Map<?, ?>) getStatic(IabHelper.class, "ownedPurchases")).clear();
        IabHelper.setStorePays(false);
    }

    static ActivityController<HostingActivity> launch() {
        ActivityController<HostingActivity> controller =
                Robolectric.buildActivity(HostingActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

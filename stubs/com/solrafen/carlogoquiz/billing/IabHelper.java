// Stand-in for the in-app billing helper and the app store behind it, which can't be reached
// here. The store lists the five coin packs and answers every purchase unpaid, unless a test has
// called setStorePays. Replies come later on the main looper, as the store's would.
package com.solrafen.carlogoquiz.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    // the store's products: id, description, price
    private static final String[][] storeProducts = {
            {"coins_150", "150 coins (small pack)", "$0.99"},
            {"coins_350", "350 coins (medium pack)", "$1.99"},
            {"coins_800", "800 coins (large pack)", "$3.99"},
            {"coins_1800", "1800 coins (huge pack)", "$7.99"},
            {"coins_5000", "5000 coins (giant pack)", "$19.99"}
    };
    // purchases the store holds as owned, by product id
    private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();
    private static boolean storePays = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The key is taken and never used: the stand-in checks no signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Makes the stand-in store take payment, or stop taking it. Only a test calls this.
     */
    public static void setStorePays(boolean pays) {
        storePays = pays;
    }

    /**
     * Always reports success, unlike the real helper, which reports a failure when the billing
     * service is not available on the device.
     */
    public void startSetup(final SetupFinishedListener listener) {
        reply(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, final QueryInventoryListener listener) throws IabException {
        final Inventory inventory = new Inventory();
        for (String[] product : storeProducts) {
            // Details come only for the listed products, while the real helper also queries
            // details for the products already owned.
            if (querySkuDetails && moreItemSkus != null && moreItemSkus.contains(product[0])) {
                inventory.skuDetails.put(product[0], new SkuDetails(product[1], product[2]));
            }
        }
        inventory.purchases.putAll(ownedPurchases);
        reply(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Answers straight through the listener, while the real helper opens the store's purchase
     * screen and reports only from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final PurchaseFinishedListener listener, String developerPayload) throws IabException {
        final IabResult result;
        final Purchase purchase;
        if (storePays) {
            purchase = new Purchase(sku, developerPayload);
            ownedPurchases.put(sku, purchase);
            result = new IabResult(0, "Success");
        } else {
            purchase = null;
            result = new IabResult(1, "Purchase not paid");
        }
        reply(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws IabException {
        final IabResult result = ownedPurchases.remove(purchase.getSku()) != null
                ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned: " + purchase.getSku());
        reply(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * The stand-in store starts no activity, so no result is ever its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Drops the replies still pending.
     */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }

    private void reply(Runnable answer) {
        handler.post(answer);
    }

    public static class IabException extends Exception {
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}

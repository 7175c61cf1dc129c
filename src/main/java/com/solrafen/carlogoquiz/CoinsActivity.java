/*
 * Shows a coin shop. When HostingActivity reports that product data is loaded, six buttons are
 * labelled from each product's description and price. A tap returns the chosen offer to the
 * calling activity as an integer extra and closes the screen. Without that data, the buttons and
 * header are hidden and a notice appears, with a button that only closes the screen. The first
 * button, the ad offer, is enabled only while a rewarded video ad is loaded. This is checked in
 * onResume and updated by a local broadcast receiver that is registered in onResume and removed in
 * onPause.
 */
package com.solrafen.carlogoquiz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

public class CoinsActivity extends Activity {

    /**
     * buttonIds, coinButtons and productIds are parallel arrays, and index 0 is the ad offer in
     * each, so reordering one of them means reordering all three.
     */
    private int[] buttonIds = new int[]{R.id.btn_coins_ad, R.id.btn_coins_1, R.id.btn_coins_2,
            R.id.btn_coins_3, R.id.btn_coins_4, R.id.btn_coins_5};
    private Button[] coinButtons = new Button[buttonIds.length];

    /**
     * "AD" is never looked up as a product; buildCoinLabel answers it with fixed text.
     */
    private String[] productIds = new String[]{"AD", "coins_150", "coins_350", "coins_800",
            "coins_1800", "coins_5000"};

    /**
     * Builds a string with coins offer description for use as a button title
     *
     * @param productId id of a product
     * @return readable description of a coins offer
     */
    private String buildCoinLabel(String productId) {
        if (productId.equals("AD")) {
            return "Watch ad to get 60 coins";
        }
        StringBuilder builder = new StringBuilder();
        String description = HostingActivity.getSkuDescription(productId);
        String price = HostingActivity.getSkuPrice(productId);
        // The description is cut at its first "(" and the trailing space is kept. For example,
        // "150 coins (extra)" with price "1.00" becomes "150 coins : 1.00".
        int indexParen = description.indexOf("(");

        if (indexParen != -1) description = description.substring(0, indexParen);
        builder.append(description).append(": ").append(price);
        return builder.toString();
    }

    // click listener is attached to every button
    View.OnClickListener coinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The ad button sends 99, and purchase buttons send 0 to 4, which is their productIds
            // index minus one. A view id not listed here still returns RESULT_OK, but with no
            // extra.
            switch (v.getId()) {
                case R.id.btn_coins_ad:
                    intent.putExtra("BTN_COINS_ID", 99);
                    break;
                case R.id.btn_coins_1:
                    intent.putExtra("BTN_COINS_ID", 0);
                    break;
                case R.id.btn_coins_2:
                    intent.putExtra("BTN_COINS_ID", 1);
                    break;
                case R.id.btn_coins_3:
                    intent.putExtra("BTN_COINS_ID", 2);
                    break;
                case R.id.btn_coins_4:
                    intent.putExtra("BTN_COINS_ID", 3);
                    break;
                case R.id.btn_coins_5:
                    intent.putExtra("BTN_COINS_ID", 4);
                    break;
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coins);

        Typeface font = FontLoader.load(this);

        TextView tv = findViewById(R.id.tv_coins_shop);
        tv.setTypeface(font);

        // Only this branch attaches click listeners and labels; in the other branch the buttons
        // are found only so they can be hidden.
        if (HostingActivity.isInventoryLoaded()) {
            for (int i = 0; i < coinButtons.length; i++) {
                coinButtons[i] = findViewById(buttonIds[i]);
                coinButtons[i].setTypeface(font);
                coinButtons[i].setOnClickListener(coinClickListener);
                coinButtons[i].setText(buildCoinLabel(productIds[i]));
            }
        } else {
            for (int i = 0; i < coinButtons.length; i++) {
                coinButtons[i] = findViewById(buttonIds[i]);
                coinButtons[i].setVisibility(View.GONE);
            }
            tv.setVisibility(View.GONE);

            tv = findViewById(R.id.tv_iap_not_ready);
            tv.setTypeface(font);
            tv.setVisibility(View.VISIBLE);

            Button retryButton = findViewById(R.id.btn_iap_not_ready);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setTypeface(font);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(adLoadedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad button starts out dimmed and disabled unless an ad is already loaded; it is
        // re-enabled later if the broadcast arrives.
        if (coinButtons[0] != null) {
            if (MobileAds.getRewardedVideoAdInstance(getApplicationContext()) != null &&
                    MobileAds.getRewardedVideoAdInstance(getApplicationContext()).isLoaded()) {
                coinButtons[0].setEnabled(true);
                coinButtons[0].setAlpha(1);
            } else {
                coinButtons[0].setEnabled(false);
                coinButtons[0].setAlpha(0.3f);
            }
        }
        // Pairing this with the unregister in onPause limits the receiver to the time the screen
        // is in the foreground. The filter string must match the action used by the sender.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(adLoadedReceiver, new IntentFilter("rewardedAdLoaded"));
    }

    // broadcast receiver reacts on reward ad was loaded event
    BroadcastReceiver adLoadedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are ignored.
            if (isFinishing()) return;
            if (coinButtons[0] != null) {
                coinButtons[0].setEnabled(true);
                coinButtons[0].setAlpha(1);
            }
        }
    };
}

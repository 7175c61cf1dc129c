/*
 * Hosts the quiz's fragments and connects coin purchases, ads, ad consent and a rating prompt to
 * the activity lifecycle. onCreate starts a consent update, creates the billing helper and starts
 * its async setup, then adds or recovers fragments and reads remote ad settings. Ads load only
 * once consent is resolved, through loadAds. A purchase runs from buyCoinPack through
 * purchaseListener and verifyPurchase to consumeAsync, and consumeListener grants the coins and
 * refreshes the top fragment. onDestroy disposes billing and nulls billingHelper, which each
 * billing callback checks before acting.
 */
package com.solrafen.carlogoquiz;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.solrafen.carlogoquiz.billing.IabHelper;
import com.solrafen.carlogoquiz.billing.IabResult;
import com.solrafen.carlogoquiz.billing.Inventory;
import com.solrafen.carlogoquiz.billing.Purchase;
import com.solrafen.carlogoquiz.billing.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class HostingActivity extends FragmentActivity implements RewardedVideoAdListener {

    private static final String TAG = "COINSACTIVITY";

    GameFragment gameFragment;
    MenuFragment menuFragment;
    TopFragment topFragment;
    TopShareFragment topShareFragment;
    /**
     * Tags are given when fragments are added or replaced, so that onCreate can find the same
     * instances again with findFragmentByTag after the activity is recreated.
     */
    private final String topFragmentTag = "TOP_FRAGMENT";
    private final String gameFragmentTag = "GAME_FRAGMENT";
    private final String menuFragmentTag = "MENU_FRAGMENT";
    private final String topShareFragmentTag = "TOP_SHARE_FRAGMENT";

    /**
     * Wall-clock milliseconds of the last interstitial; onStart also resets it, so each start
     * waits a full interstitialInterval.
     */
    private long lastAdShownTime;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    private static Random random = new Random();

    private PayloadManager payloadProvider;
    private IabHelper billingHelper;

    /**
     * Level baseline for the interstitial gate, stored as current level minus one. With the
     * default interval of 2 and level 5, the baseline is 4, so an ad becomes eligible at level 7
     * (7 - 4 = 3 > 2).
     */
    private int lastLevelCount = 0;
    /**
     * Defaults are 2 minutes (120000 ms) and a gap of more than 2 levels; onCreate may replace
     * both with remote values.
     */
    private long interstitialInterval = 2 * 60 * 1000L;
    private long interstitialLevelInterval = 2;
    /**
     * 17 hours (61200000 ms) between app creations before the rating prompt may appear.
     */
    private long rateInterval = 17*60*60*1000L;
    /**
     * Percent chance of an AdMob interstitial over an AppBrain one. The roll is 0..100 inclusive,
     * so 100 always picks AdMob.
     */
    private int interstitialProbability = 100;
    private AlertDialog consentDialog;

    /**
     * Set to true once consent is resolved, just before loadAds runs.
     */
    private boolean consentAnswered;

    /**
     * Array order matters: buyCoinPack maps indexes 0..4 onto it, and the listeners map the same
     * order to 150, 350, 800, 1800 and 5000 coins.
     */
    public static final String[] coinSkus = {"coins_150", "coins_350", "coins_800", "coins_1800", "coins_5000"};
    private long pendingTime = 0;

    /**
     * Null until the first successful inventory query. It is static, so the static lookups below
     * can read it without an activity instance.
     */
    public static Inventory inventory;


    /**
     * Returns "" while the inventory is not loaded, or when it has no details for this SKU.
     */
    public static String getSkuPrice(String sku) {
        if (inventory != null) {
            SkuDetails details = inventory.getSkuDetails(sku);
            if (details != null) {
                return details.getPrice();
            }
        }
        return "";
    }

    /**
     * Same lookup as getSkuPrice, but returns the description, with "" for the same cases.
     */
    public static String getSkuDescription(String sku) {
        if (inventory != null) {
            SkuDetails details = inventory.getSkuDetails(sku);
            if (details != null) {
                return details.getDescription();
            }
        }
        return "";
    }

    // Marks a startup step; currently does nothing.
    private void logStep(String step) {
    }

    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            logStep("queryinv1");
            Log.d(TAG, "Query inventory finished.");
            // onDestroy nulls billingHelper, so a query that finishes after destruction stops
            // here.
            if (billingHelper == null) return;

            // On failure the static inventory stays null, so price and description lookups keep
            // returning "".
            if (result.isFailure()) {
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            logStep("queryinv2");
            // Any coin pack still owned is consumed here. Its coins are then granted by
            // consumeListener, and the pack can be bought again.
            consumeCoinPurchase(inventory, coinSkus[0]);
            consumeCoinPurchase(inventory, coinSkus[1]);
            consumeCoinPurchase(inventory, coinSkus[2]);
            consumeCoinPurchase(inventory, coinSkus[3]);
            consumeCoinPurchase(inventory, coinSkus[4]);
            logStep("queryinv3");
            // Stored only after a successful query; isInventoryLoaded reports this.
            HostingActivity.inventory = inventory;

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            logStep("queryinv4");
        }
    };

    /**
     * Consumes the purchase for one product only when it exists and passes verifyPurchase. A
     * billing exception only shows the error toast.
     */
    private void consumeCoinPurchase(Inventory inventory, String product) {
        Purchase purchase = inventory.getPurchase(product);
        Log.d(TAG, "Checking for coins purchase  " + product);
        if (purchase != null) {
            Log.d(TAG, "Got purchase: " + purchase);
        }
        if (purchase != null && verifyPurchase(purchase)) {
            Log.d(TAG, "Verified ok!");
            try {
                billingHelper.consumeAsync(purchase, consumeListener);
            } catch (IabHelper.IabException e) {
                showBillingError();
            }
            return;
        }
    }

    private void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (billingHelper == null)
                return;

            // Nothing is granted on failure; only a warning is logged.
            if (result.isFailure()) {
                Log.w("4PICSIAB", "Fail purchasing " + result);
                return;
            }

            if (!verifyPurchase(purchase)) {
                showLongToast("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            try {
                // Each of the five coin SKUs is consumed; the numbers appear only in the log.
                // Coins are added later in consumeListener, after consumption succeeds. A SKU
                // outside coinSkus is neither consumed nor granted.
                if (purchase.getSku().equals(coinSkus[0])) {
                    Log.d(TAG, "Purchase " + 150 + ".");
                    billingHelper.consumeAsync(purchase, consumeListener);
                    return;
                } else if (purchase.getSku().equals(coinSkus[1])) {
                    Log.d(TAG, "Purchase " + 350 + ".");
                    billingHelper.consumeAsync(purchase, consumeListener);
                    return;
                } else if (purchase.getSku().equals(coinSkus[2])) {
                    Log.d(TAG, "Purchase " + 800 + ".");
                    billingHelper.consumeAsync(purchase, consumeListener);
                    return;
                } else if (purchase.getSku().equals(coinSkus[3])) {
                    Log.d(TAG, "Purchase " + 1800 + ".");
                    billingHelper.consumeAsync(purchase, consumeListener);
                    return;
                } else if (purchase.getSku().equals(coinSkus[4])) {
                    Log.d(TAG, "Purchase " + 5000 + ".");
                    billingHelper.consumeAsync(purchase, consumeListener);
                    return;
                }
            } catch (IabHelper.IabException e) {
                showBillingError();
            }
        }
    };

    /**
     * Grants coins only after Play confirms consumption. For example, a consumed "coins_800" adds
     * 800 to GamePrefs and shows a toast.
     */
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (billingHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                GamePrefs prefs = GamePrefs.getInstance(HostingActivity.this);
                String sku = purchase.getSku();
                // Stays 0 for a SKU outside coinSkus, and nothing is added then.
                int reward = 0;
                if (sku.equals(coinSkus[0])) {
                    reward = 150;
                    showShortToast("Your " + reward + " coins arrived! Enjoy.");
                    prefs.addCoins(reward);
                } else if (sku.equals(coinSkus[1])) {
                    reward = 350;
                    showShortToast("Your " + reward + " coins arrived! Enjoy.");
                    prefs.addCoins(reward);
                } else if (sku.equals(coinSkus[2])) {
                    reward = 800;
                    showShortToast("Your " + reward + " coins arrived! Enjoy.");
                    prefs.addCoins(reward);
                } else if (sku.equals(coinSkus[3])) {
                    reward = 1800;
                    showShortToast("Your " + reward + " coins arrived! Enjoy.");
                    prefs.addCoins(reward);
                } else if (sku.equals(coinSkus[4])) {
                    reward = 5000;
                    showShortToast("Your " + reward + " coins arrived! Enjoy.");
                    prefs.addCoins(reward);
                }
            } else {
                showLongToast("Error while adding coins, please restart the app.");
            }
            // Runs on both success and failure, so the shown coin count reflects GamePrefs either
            // way.
            refreshTopFragment();
            Log.d(TAG, "End consumption flow.");
        }
    };

    private void showBillingError() {
        showLongToast("Something went wrong with in-app billing. Please try restarting the game.");
    }

    /**
     * Returns true only when the purchase's developer payload and payloadProvider's current
     * payload are both non-null and equal. buyCoinPack sends the same provider's payload when it
     * starts the flow.
     */
    boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        String manProvided = payloadProvider.getPayload();
        return payload != null && manProvided != null && manProvided.equals(payload);
    }

    /**
     * Needs a loaded AdMob interstitial even when the AppBrain one is chosen. force skips the time
     * and level gates but not the random pick. Example: with probability 70, a roll of 0..70 (71
     * of 101 outcomes) shows AdMob, and 71..100 shows AppBrain.
     */
    public void showInterstitial(boolean force) {
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            if (force || (currentTime() - lastAdShownTime >= interstitialInterval
                    && ((GamePrefs.getInstance(this).getCurrentLevel() - lastLevelCount) > interstitialLevelInterval))) {
                int r = random.nextInt(101);
                Log.d("HOSTING", "r" + r);
                if (interstitialProbability >= r) {
                    interstitialAd.show();
                } else {
                    AppBrain.getAds().showInterstitial(this);
                }
                // Both gates restart from now and from the current level, so the next ad needs a
                // full interval and a new level gap.
                lastAdShownTime = currentTime();
                lastLevelCount = GamePrefs.getInstance(this).getCurrentLevel() - 1;
            }
        }
    }

    /**
     * Index 99 plays a rewarded video instead of a purchase; indexes 0..4 select coinSkus entries.
     * Request code 10001 must match the one onActivityResult passes to the helper.
     */
    public void buyCoinPack(int index) {
        if(index == 99) {
            showRewardedVideo();
        } else {
            Log.d(TAG, "Buying coins started.");

            final String payload = payloadProvider.getPayload();
            String purchaseKey = null;
            switch (index) {
                case 0:
                    purchaseKey = coinSkus[0];
                    break;
                case 1:
                    purchaseKey = coinSkus[1];
                    break;
                case 2:
                    purchaseKey = coinSkus[2];
                    break;
                case 3:
                    purchaseKey = coinSkus[3];
                    break;
                case 4:
                    purchaseKey = coinSkus[4];
                    break;
            }

            // billingHelper is null after onDestroy, so no flow starts then.
            if (billingHelper != null) {
                try {
                    billingHelper.launchPurchaseFlow(this, purchaseKey, 10001, purchaseListener, payload);
                } catch (IabHelper.IabException e) {
                    showBillingError();
                }
            }
        }
    }

    /**
     * Does nothing if the video isn't loaded yet; onRewardedVideoAdLoaded announces when it is.
     */
    public void showRewardedVideo() {
        if(rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * Shows an interstitial only when the time and level gates allow it.
     */
    public void maybeShowInterstitial() {
        showInterstitial(false);
    }

    public void showAppBrainAd() {
        AppBrain.getAds().showInterstitial(this);
    }

    /**
     * Swaps the menu and top-share fragments for the game and top fragments. ensureFragments runs
     * first, so fragments not found after recreation are replaced by new instances. The back stack
     * entry lets Back return to the menu pair.
     */
    public void showMainFragments() {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        ensureFragments();
        t.replace(R.id.main_host, gameFragment, gameFragmentTag);
        t.replace(R.id.top_host, topFragment, topFragmentTag);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Null-checked because a restored activity may not find the top fragment by its tag.
     */
    public void refreshTopFragment() {
        if(topFragment != null) {
            topFragment.refreshStats();
        }
    }

    /**
     * Only request 10001, the purchase flow, goes to the billing helper; any other result, or one
     * the helper doesn't handle, goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001 && billingHelper != null) {
            if(billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG,"onActivityResult handled by IABUtil.");
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logStep("1");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);

        if (portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        String[] publisherIds = {"ADMOB_PUBLISHER_ID"};
        // For an EEA or unknown location with UNKNOWN status, ads wait for the consent dialog. A
        // NON_PERSONALIZED status switches to the npa request first. Any other case loads ads with
        // the default request.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown()) {
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        showConsentDialog();
                        return;
                    }
                }

                if(consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    buildNonPersonalizedAdRequest();
                }
                consentAnswered = true;
                loadAds();
            }

            // If the update fails, loadAds is never called, so this activity shows no ads.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });

        setContentView(R.layout.activity_hosting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("HOSTING", "CREATE");


        payloadProvider = new PayloadManager(HostingActivity.this);
        logStep("2");

        // iab setup
        Log.d(TAG, "Creating IAB helper.");
        // The helper is built with the key from KeyAssembler and is used by all purchase, consume
        // and query calls.
        billingHelper = new IabHelper(this, KeyAssembler.buildKey());

        logStep("3");
        // Start setup; the listener is called once setup completes.
        try {
            Log.d(TAG, "Starting setup.");
            // Setup completes asynchronously. Only after it succeeds is the inventory queried,
            // with the coin SKUs passed so the inventory can carry the details read by getSkuPrice
            // and getSkuDescription.
            billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        showLongToast("Something went wrong with in-app billing. Please try restarting the game.");
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    List<String> coins = new ArrayList<String>(Arrays.asList(coinSkus));

                    try {
                        billingHelper.queryInventoryAsync(true, coins, null,
                                inventoryListener);
                    } catch (IabHelper.IabException e) {
                        showBillingError();
                    }
                }
            });
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        logStep("4");
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the framework restores the fragments, so they are looked up by tag rather
        // than created again. Any that are not found stay null until ensureFragments.
        if (savedInstanceState != null) {
            gameFragment = (GameFragment) fm.findFragmentByTag(gameFragmentTag);
            if(gameFragment == null) {
                Log.d("TAGFRAG", "GAME NULL");
            }
            topFragment = (TopFragment) fm.findFragmentByTag(topFragmentTag);
            if(topFragment == null) {
                Log.d("TAGFRAG", "TOP NULL");
            }
            menuFragment = (MenuFragment) fm.findFragmentByTag(menuFragmentTag);
            if(menuFragment == null) {
                Log.d("TAGFRAG", "MENU NULL");
            }
            topShareFragment = (TopShareFragment) fm.findFragmentByTag(topShareFragmentTag);
            if(topShareFragment == null) {
                Log.d("TAGFRAG", "TOP SHARE NULL");
            }
        } else {
            // On a fresh start only the menu and top-share fragments are shown. The game and top
            // fragments wait for showMainFragments.
            gameFragment = new GameFragment();
            menuFragment = new MenuFragment();
            topFragment = new TopFragment();
            topShareFragment = new TopShareFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.main_host, menuFragment).add(R.id.top_host, topShareFragment, topShareFragmentTag).commit();
        }

        logStep("5");
        MobileAds.initialize(getApplicationContext(), "ADMOB_APP_ID");
        AppBrain.init(this);

        // Remote values override the defaults only when present and parseable. This must run
        // before maybeShowRatingDialog so that the remote rateInterval is used.
        rateInterval = RemoteSettings.getLongOrDefault("RATE_Q_INTERVAL", rateInterval);
        interstitialInterval = RemoteSettings.getLongOrDefault("INTERSTITIAL_INTERVAL", interstitialInterval);
        interstitialLevelInterval = RemoteSettings.getLongOrDefault("INTERSTITIAL_LEVEL_INTERVAL", interstitialLevelInterval);
        interstitialProbability = RemoteSettings.getIntOrDefault("ADMOB_INTER_PROB", interstitialProbability);
        Log.d("HOSTING", String.format("inter %d rate %d lvl %d inter %d", interstitialInterval, rateInterval, interstitialLevelInterval, interstitialProbability));

        maybeShowRatingDialog();
        logStep("8");
    }

    /**
     * Shared, static request used for every ad load. Devices added with addTestDevice receive test
     * ads.
     */
    private static AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("95C7FC41C90F8C61A021F51EFC4B9789")
            .addTestDevice("DF1028838C8340A26392D3E5DEF09FC2")
            .addTestDevice("688E71A56231CFB5487446C95D1D1429")
            .addTestDevice("9A42B990536C29A51466E3176577E11B")
            .addTestDevice("0488B4EEE4A953EDF9B4AED1C76C0BE8")
            .addTestDevice("7B09BCB8449680FE8DF7E7BA9ED27EA4")
            .addTestDevice("A91E285852BDBA2C567A6C1104E479FB")
            .build();

    /**
     * The "npa" extra set to "1" asks AdMob for non-personalized ads. This replaces the static
     * request for the rest of the process, so it must run before loadAds; both callers do that.
     */
    public static void buildNonPersonalizedAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        adRequest = new AdRequest.Builder()
            .addTestDevice("95C7FC41C90F8C61A021F51EFC4B9789")
            .addTestDevice("DF1028838C8340A26392D3E5DEF09FC2")
            .addTestDevice("688E71A56231CFB5487446C95D1D1429")
            .addTestDevice("9A42B990536C29A51466E3176577E11B")
            .addTestDevice("0488B4EEE4A953EDF9B4AED1C76C0BE8")
            .addTestDevice("7B09BCB8449680FE8DF7E7BA9ED27EA4")
            .addTestDevice("A91E285852BDBA2C567A6C1104E479FB")
            .addTestDevice("29FC66E21EB08622DC5DA2D4CF29752B")
            .addTestDevice("E9585860B63846C5BE32E25B41486C25")
            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
            .build();

    }

    /**
     * True once a successful inventory query has stored the static inventory.
     */
    public static boolean isInventoryLoaded() {
        return inventory != null;
    }

    /**
     * Asks for ad consent and records the answer in ConsentInformation; either button then loads
     * ads. Linkify makes the link in the message clickable.
     */
    private void showConsentDialog() {

        final SpannableString messageText = new SpannableString("Do you consent to being shown targeted ads? To see all ad technology providers (who can process your personal data) and their privacy policies, please go to: https://support.google.com/admob/answer/9012903. You can always change your choice, by reinstalling the app.");
        Linkify.addLinks(messageText, Linkify.ALL);

        consentDialog = new AlertDialog.Builder(this)
                .setMessage(messageText)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes keeps the current adRequest; only No switches to the
                        // non-personalized request.
                        if (ConsentInformation.getInstance(getApplicationContext()) != null) {
                            ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                        }
                        consentAnswered = true;
                        loadAds();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (ConsentInformation.getInstance(getApplicationContext()) != null) {
                            ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        }
                        buildNonPersonalizedAdRequest();
                        consentAnswered = true;
                        loadAds();
                    }
                })
                .create();
        consentDialog.show();

        // The message TextView exists only after show(), so the movement method that makes links
        // tappable is set here.
        TextView textView = consentDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds the banner in ad_host, the interstitial and the rewarded video, and loads all three
     * with the shared adRequest. It runs once per consent resolution.
     */
    private void loadAds() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("BANNER_AD_UNIT_ID");
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        FrameLayout hostAd = findViewById(R.id.ad_host);
        hostAd.addView(bannerAd);
        logStep("5.5");
        logStep("6");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads after each close, so the next showInterstitial call finds a loaded ad.
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                Log.d("HOSTING", "onLOADED");
                super.onAdLoaded();
            }
        });
        logStep("7");
        bannerAd.loadAd(adRequest);
        interstitialAd.loadAd(adRequest);
        // The rewarded video instance is the SDK's app-wide one; its callbacks come to this
        // activity.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.getApplicationContext());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd("REWARDED_AD_UNIT_ID",
                adRequest);
    }

    /**
     * Creates new instances for any fragment field left null, such as one not found by tag after
     * recreation.
     */
    private void ensureFragments() {
        if(gameFragment == null) {
            gameFragment = new GameFragment();
            Log.d("RECREATEFRAG", "game");
        }
        if(topFragment == null) {
            topFragment = new TopFragment();
            Log.d("RECREATEFRAG", "top");
        }
        if(menuFragment == null) {
            menuFragment = new MenuFragment();
            Log.d("RECREATEFRAG", "menu");
        }
        if(topShareFragment == null) {
            topShareFragment = new TopShareFragment();
            Log.d("RECREATEFRAG", "topshare");
        }
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Reads the previous launch time, then stores the current time. The first launch (time 0)
     * never prompts, and each creation resets the clock. Example: with 17 hours, creating the
     * activity 18 hours after the previous creation shows the prompt, unless the game is already
     * marked rated.
     */
    private void maybeShowRatingDialog() {
        long lastTime = RatePrefs.getLastRateTime(this);
        RatePrefs.setLastRateTime(this);
        if(!RatePrefs.isRated(this) && lastTime != 0) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastTime >= rateInterval) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setMessage("Hi again! Do you like the game? Please give it 5 stars!")
                        .setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The game is marked rated before the store opens, so the prompt
                                // won't show again. If no store app handles the link, the
                                // exception is caught and nothing opens.
                                RatePrefs.setRated(HostingActivity.this);
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solrafen.carlogoquiz")));
                                } catch (ActivityNotFoundException e) {

                                }
                            }
                        })
                        .setNegativeButton("Later...", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                adb.create().show();
            }
        }
    }

    /**
     * billingHelper is nulled before teardown, so billing callbacks that arrive later return
     * early. The consent dialog is dismissed so it doesn't outlive the window.
     */
    @Override
    public void onDestroy() {
        if(billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
        super.onDestroy();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (consentDialog != null) {
            consentDialog.dismiss();
        }
        Log.d("HOSTING","DESTROY");
    }

    @Override
    public void onPause(){
        Log.d("HOSTING", "PAUSE");
        super.onPause();
        // The rewarded video SDK is paused and resumed together with the activity.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
    }

    @Override
    public void onRestart()
    {
        Log.d("HOSTING", "RESTART");
        super.onRestart();
    }

    @Override
    public void onResume() {
        logStep("r1");
        super.onResume();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        logStep("r2");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // A fixed 60 coins is granted, whatever rewardItem holds, and the top stats are refreshed.
        GamePrefs.getInstance(this).addCoins(60);
        Toast.makeText(getApplicationContext(), "You've been rewarded 60 coins!", Toast.LENGTH_LONG).show();
        if(topFragment != null) {
            topFragment.refreshStats();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads the next video so showRewardedVideo has one ready.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd("REWARDED_AD_UNIT_ID",
                    adRequest);
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A local broadcast lets other components learn that a rewarded video can now be shown.
        Intent intent = new Intent("rewardedAdLoaded");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onStart(){
        logStep("s1");
        Log.d("HOSTING", "START");
        // Each start resets both interstitial gates, so no gated ad shows until a full interval
        // and level gap have passed since this start.
        lastAdShownTime = currentTime();
        logStep("s2");
        lastLevelCount = GamePrefs.getInstance(this).getCurrentLevel() - 1;
        logStep("s3");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("HOSTING", "STOP");
        super.onStop();
    }
}

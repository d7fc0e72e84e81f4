/*
 * Runs the whole exam app from one activity, and view controllers reach it through the static
 * getInstance. onCreate sets up billing, three ad units, analytics, the custom action bar and the
 * drawer. The first onStart loads tickets, statistics, the mistakes ticket and energy from
 * storage, then moves to the splash state. setState is the gate for screen changes made through
 * the activity: test-like states need energy and may trigger a full-screen ad before the view
 * state controller switches. Energy is spent in useEnergy and refilled by a rewarded video; a
 * completed ad-removal purchase sets the pro flag, which skips interstitials and reports 999
 * energy. Google Play Games sign-in is retried silently on each resume.
 */
package com.norbevan.pddkazakhstanexam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.norbevan.pddkazakhstanexam.billing.BillingManager;
import com.norbevan.pddkazakhstanexam.model.ExamEnergy;
import com.norbevan.pddkazakhstanexam.model.ExamingStatistic;
import com.norbevan.pddkazakhstanexam.model.ExamingViewStateData;
import com.norbevan.pddkazakhstanexam.model.FileManager;
import com.norbevan.pddkazakhstanexam.model.QuestionData;
import com.norbevan.pddkazakhstanexam.model.SimpleActionListener;
import com.norbevan.pddkazakhstanexam.model.TicketData;
import com.norbevan.pddkazakhstanexam.model.TicketStatistic;
import com.norbevan.pddkazakhstanexam.model.TicketsDataParser;
import com.norbevan.pddkazakhstanexam.view.NavigationDrawerFragment;
import com.norbevan.pddkazakhstanexam.view.base.CustomDrawerLayout;
import com.norbevan.pddkazakhstanexam.viewcontroller.LightViewStateController;
import com.norbevan.pddkazakhstanexam.viewcontroller.ViewStateControllerBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static instance is replaced on every onCreate, so getInstance returns the most recently
 * created activity.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "DEBUG_TAG";
    /**
     * Set in onCreate; null until the first activity is created.
     */
    private static MainActivity instance;

    /**
     * Read only by isRemoveADSAvailable and isRemoveADSVisible; with false, the remove-ads button
     * shows an explanation toast instead of starting a purchase.
     */
    private boolean removeADSAvailable = true;

    /**
     * 1 * 60 * 1000 = 60 000 milliseconds.
     */
    public static final long CHALLENGE_EXAM_ERROR_TIME_COST = 1 * 60 * 1000; // 1 min
    public static final int CHALLENGE_EXAM_SIZE = 20;
    public static final int CHALLENGE_EXAM_PASSED_ERRORS = 2;

    public static final String PDD_PACKAGE_APP = "com.norbevan.pddkazakhstan";
    public static final String PARKING_APP_PACKAGE = "com.norbevan.parking";
    public static final String CODES_APP_PACKAGE = "com.norbevan.regionavtocodeskz";
    public static final String GOV_KZ_APP_PACKAGE = "com.kostyanok.testkz";

    public static final String LEADERBOARD_RANK_ID = "YOUR_LEADERBOARD_ID";

    /**
     * Public and non-final, so any class can reassign these; loadStatistic and getTicketsProgress
     * read the current values at call time.
     */
    public static int TICKETS_COUNT = 16;
    public static int EXAM_SIZE = 40;
    public static int PASSED_VALUE = 32;

    // Analytics
    private Tracker tracker;

    private SharedPreferences sPref;

    private List<TicketData> tickets;
    private List<TicketStatistic> statistic;
    /**
     * Questions saved as mistakes; loaded in loadData with a TicketData(-1) default and written
     * back under the "exeptions" key after each change.
     */
    private TicketData exeptionsTicket;
    /**
     * Exam history loaded in loadStatistic and persisted under "examing_statistic" by
     * examFinished.
     */
    private ExamingStatistic examingStatistic;

    /**
     * Pro flag: the only assignment in this class sets it to true, inside UpdateListener when an
     * ad-removal purchase is found; it suppresses interstitials and makes getEnergyCount return
     * 999.
     */
    private boolean isADSRemoved = false;
    /**
     * Lets onStart read storage only once per activity object, although onStart runs on every
     * return to the foreground.
     */
    private boolean isDataLoaded;
    private boolean mainMenuAnimationShowed;

    // Purchases
    private BillingManager billingManager;
    /**
     * Receives billing callbacks; it must exist before BillingManager because it is passed to that
     * constructor.
     */
    private UpdateListener updateListener;

    // Actionbar title
    private TextView titleTextView;

    // Energy restore
    private ExamEnergy energy;

    // Menu View
    private CustomDrawerLayout mDrawerLayout;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    // Actionbar energy button
    private Button energyButton;

    private Dialog dialog;

    // Commmunication with Views
    private HashMap<String, Object> communicationMap;

    // Price
    private HashMap<String, SkuDetails> priceData;

    // Reward Video ADS
    private RewardedAd mRewardedVideoAd;
    /**
     * The three flags track the rewarded ad: loading makes a second load return early, loaded
     * means mRewardedVideoAd may be shown, and failed tells the retry timer to start a new load.
     * The ad callbacks set all three together.
     */
    private boolean rewardVideoIsFailedToLoad;
    private boolean rewardVideoIsLoaded;
    private boolean rewardVideoIsLoading;
    /**
     * Fires every 10 seconds on a timer thread; canceled in onDestroy.
     */
    private Timer rewardVideoRetryTimer;

    // Interstitial
    private InterstitialAd interstitial;

    // Frequency interstitial
    private static final int ADS_FREQUENCY = 1;
    /**
     * Separate ad unit shown by tryShowFrequencyADS; null until loaded or after a failed load, and
     * reloaded after every display attempt.
     */
    private InterstitialAd frequencyInterstitial;

    // Screen
    public static int SCREEN_WIDTH;
    /**
     * Both screen fields are filled once in initScreenSize during onCreate and are zero before
     * that.
     */
    public static int SCREEN_HEIGHT;

    // States
    private ViewStateControllerBase viewStateController;

    // Simple action callback
    private SimpleActionListener simpleActionListener;

    // Random
    public static Random random = new Random();

    // Google Play Games
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set on successful sign-in and cleared on sign-out or failure; the leaderboard methods below
     * build their own client from the last signed-in account.
     */
    private LeaderboardsClient mLeaderboardsClient;

    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    /**
     * onActivityResult handles only RC_SIGN_IN; the leaderboard screen's result goes to the
     * superclass and nothing else.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Product id of the ad-removal purchase, used both for the price query and to match completed
     * purchases.
     */
    static final String SKU_ADS = "ads";
    static final int RC_REQUEST = 10001; // some arbitrary number to check that we got the result

    /**
     * Replaces priceData with an empty map at once, then fills it asynchronously, so a lookup in
     * removeADSButtonPressed before the response gets null. A null detail list leaves the map
     * empty. Called from onBillingClientSetupFinished.
     */
    private void getPrices() {
        if (billingManager == null) return;

        priceData = new HashMap<>();

        List<String> ids = new ArrayList<>();
        ids.add(SKU_ADS);
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, ids, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        priceData.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        });
    }

    /**
     * Returns the activity assigned in onCreate, or null before any has been created.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Since the state of the signed in user can change when the activity is not active
        // it is recommended to try and sign in silently from when the app resumes.
        signInSilently();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content view is set, which happens later
        // in updateAppTheme.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        // Set contants
        instance = this;

        // Fills the static SCREEN_WIDTH and SCREEN_HEIGHT before updateAppTheme builds the views.
        initScreenSize();

        updateListener = new UpdateListener();
        // Billing setup finishes asynchronously; UpdateListener then queries prices, and purchase
        // updates may set the pro flag.
        billingManager = new BillingManager(this, updateListener);

        // Both interstitials start loading now so one may be ready by the first display call;
        // neither load checks the pro flag.
        loadFrequencyInterstitialADS();
        loadInterstitialADS();

        // Setup analytics
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(R.xml.analytics);

        // Start load reward video
        communicationMap = new HashMap<>();
        // Starts the first rewarded load; its flags decide whether the retry timer below acts.
        loadRewardedVideoAd();

        // Retry loading the reward video if the last load failed
        rewardVideoRetryTimer = new Timer();
        // Delay 0 and period 10 000 ms, so the check runs at once and then every 10 seconds.
        // TimerTask runs on a timer thread, so the check is posted to the UI thread, where the ad
        // callbacks also change the flags.
        rewardVideoRetryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failed load triggers a retry; while a load runs or after one
                        // succeeds the flag is false and nothing happens.
                        if (rewardVideoIsFailedToLoad) {
                            loadRewardedVideoAd();
                        }
                    }
                });
            }
        }, 0, 10000);

        // Build the UI
        updateAppTheme();

        // Games sign-in client used by signInSilently and signOut; onResume follows onCreate, so
        // it exists by then.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    }

    /**
     * Inflates the light layout and creates its state controller; the drawer fragment and
     * DrawerLayout exist only after setContentView, so the lookups must follow it.
     */
    private void updateAppTheme() {
        // Load ui
        setContentView(R.layout.light_activity_main);
        viewStateController = new LightViewStateController(this);

        // Find the navigation drawer fragment
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // And Find the DrawerLayout to tell the fragment how to control it
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Gives the fragment the layout to control; hideMenuButton and showMenuButton later rely
        // on its drawer toggle.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);

        // Create a custom actionBar
        ActionBar actionBar = getSupportActionBar();
        // Hides the default icon and title so only the custom view inflated below is shown.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final View customActionBarView = inflater.inflate(R.layout.custom_actionbar, null);

        // titleTextView receives text from setActionBarTitle, and energyButton below shows the
        // count from updateEnergyView.
        titleTextView = customActionBarView.findViewById(R.id.title_text);

        // show the given custom action bar view and hide the normal Home icon and title
        energyButton = customActionBarView.findViewById(R.id.energyButton);
        energyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        actionBar.setCustomView(customActionBarView);
        // The custom view appears only once custom display is enabled.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Reads the default display size in pixels into the static fields; the values reflect the
     * display at the time onCreate runs.
     */
    private void initScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        SCREEN_WIDTH = size.x;
        SCREEN_HEIGHT = size.y;
    }

    /**
     * Opens the app when the package manager has a launch intent for it; otherwise it tries the
     * market: scheme and, if no activity handles that, the web store page.
     */
    private void goToInstallApp(String appPackageName) {
        // Launch the app if installed, otherwise open its store page
        final Intent tryApp = getPackageManager()
                .getLaunchIntentForPackage(appPackageName);
        if (tryApp != null) {
            startActivity(tryApp);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }
        }
    }

    /**
     * Shows at most one promotion dialog per call, and only once the stored "tests" count reaches
     * 2. The parking app comes first if it is missing and not turned off; otherwise the exam app
     * is checked the same way. Example: tests = 1 returns at once; tests = 3 with parking
     * installed and the exam app missing shows the exam app dialog.
     */
    public void tryShowInstallExamDialog() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        int countTicket = pref.getInt("tests", 0);
        if (countTicket < 2) return;

        // Try show parking app install exam dialog
        final boolean offParkingAppInstalExamDialog = pref.getBoolean("offParkingAppInstalExamDialog",
                false);
        // Try show exam app install exam dialog
        final boolean offGovKzAppInstalExamDialog = pref.getBoolean("offGovKzAppInstalExamDialog", false);

        if (!offParkingAppInstalExamDialog && !Tools.isAppInstalled(PARKING_APP_PACKAGE)) {
            showParkingInstallAppDialog();
        } else if (!offGovKzAppInstalExamDialog && !Tools.isAppInstalled(GOV_KZ_APP_PACKAGE)) {
            showGovKzInstallAppDialog();
        }
    }

    /**
     * Builds a borderless animated dialog from install_gov_rk_app_dialog_layout; yes opens the app
     * or its store page and closes, no only closes.
     */
    private void showGovKzInstallAppDialog() {
        final Dialog installDialog = new Dialog(MainActivity.this);

        installDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        installDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        installDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        installDialog.setContentView(R.layout.install_gov_rk_app_dialog_layout);

        View yesButton = installDialog.findViewById(R.id.yesButton);
        View noButton = installDialog.findViewById(R.id.noButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToInstallApp(MainActivity.GOV_KZ_APP_PACKAGE);
                installDialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.dismiss();
            }
        });

        installDialog.show();
        // The dismiss listener reads the checkbox on every kind of dismissal, yes, no or back, and
        // saves the opt-out with commit so the next tryShowInstallExamDialog sees it.
        installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CheckBox dontShowCheckBox = installDialog.findViewById(R.id.dontShowCheckBox);
                if (dontShowCheckBox.isChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("offGovKzAppInstalExamDialog", true).commit();
                }
            }
        });
    }

    /**
     * Same flow as the exam app dialog, with the parking layout, package and the opt-out key
     * offParkingAppInstalExamDialog.
     */
    private void showParkingInstallAppDialog() {
        final Dialog installDialog = new Dialog(MainActivity.this);

        installDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        installDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        installDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        installDialog.setContentView(R.layout.install_parking_app_dialog_layout);

        View yesButton = installDialog.findViewById(R.id.yesButton);
        View noButton = installDialog.findViewById(R.id.noButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToInstallApp(MainActivity.PARKING_APP_PACKAGE);
                installDialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.dismiss();
            }
        });

        installDialog.show();
        installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CheckBox dontShowCheckBox = installDialog.findViewById(R.id.dontShowCheckBox);
                if (dontShowCheckBox.isChecked()) {
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("offParkingAppInstalExamDialog", true).commit();
                }
            }
        });
    }

    /**
     * Returns early while a load is running or an ad is waiting, so the retry timer and display
     * callbacks cannot stack requests. On failure the ad is dropped and only the failed flag is
     * left set, which the 10 second timer picks up; on success the ad is stored and failed is
     * cleared.
     */
    private void loadRewardedVideoAd() {
        if (rewardVideoIsLoaded || rewardVideoIsLoading) return;

        AdRequest adRequest;

        // Marked loading before the async call, so a second call in between returns at the guard.
        rewardVideoIsLoading = true;
        rewardVideoIsLoaded = false;

        adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getResources().getString(R.string.reward_video_ad),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        mRewardedVideoAd = null;
                        rewardVideoIsLoading = false;
                        rewardVideoIsLoaded = false;
                        rewardVideoIsFailedToLoad = true;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedVideoAd = rewardedAd;
                        rewardVideoIsLoading = false;
                        rewardVideoIsLoaded = true;
                        rewardVideoIsFailedToLoad = false;
                    }
                });
    }

    /**
     * Does nothing unless an ad is stored and marked loaded, so callers such as the add-energy
     * dialog check isRewardVideoReady first to give feedback.
     */
    public void displayRewardVideo() {
        if (mRewardedVideoAd != null && rewardVideoIsLoaded) {
            mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {}

                // After the ad closes, it is dropped and a new one requested at once; resetting
                // the flags first lets the load guard pass.
                @Override
                public void onAdDismissedFullScreenContent() {
                    mRewardedVideoAd = null;
                    rewardVideoIsLoading = false;
                    rewardVideoIsLoaded = false;
                    rewardVideoIsFailedToLoad = false;

                    loadRewardedVideoAd();
                }

                // The failed flag set here stays until a load succeeds; while the new load runs,
                // the timer's calls return at the guard.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mRewardedVideoAd = null;
                    rewardVideoIsLoading = false;
                    rewardVideoIsLoaded = false;
                    rewardVideoIsFailedToLoad = true;

                    loadRewardedVideoAd();
                }

                @Override
                public void onAdImpression() {}

                @Override
                public void onAdShowedFullScreenContent() {}
            });

            // The reward callback passes 100 to energy.setupData, saves the energy object under
            // "energy", refreshes the button and logs getSetupCount as both label and value of an
            // ENERGY/RESTORE event.
            mRewardedVideoAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    energy.setupData(100);
                    FileManager.saveObject(MainActivity.this, "energy", energy);
                    updateEnergyView();

                    int countTime = (int) energy.getSetupCount();

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ENERGY")
                            .setAction("RESTORE")
                            .setLabel("" + countTime)
                            .setValue(countTime)
                            .build());
                }
            });
            // Cleared right after show, so isRewardVideoReady and this method refuse the same ad
            // while it is on screen.
            rewardVideoIsLoaded = false;
        }
    }

    /**
     * Requests the standard interstitial asynchronously; the callback replaces the field with the
     * new ad, or with null on failure.
     */
    private void loadInterstitialADS() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitial = ad;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        interstitial = null;
                    }
                });
    }

    /**
     * Same pattern for the frequency unit used by tryShowFrequencyADS.
     */
    private void loadFrequencyInterstitialADS() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.frequency_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        frequencyInterstitial = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        frequencyInterstitial = null;
                    }
                });
    }

    /**
     * Pro accounts return before anything, so no reload happens either. Otherwise the ad is shown
     * only if one has loaded, and a new load starts even when nothing was shown.
     */
    public void displayInterstitial() {
        if (isProAccount()) {
            return;
        }

        // Show
        if (interstitial != null) {
            interstitial.show(this);
        }

        // Reload
        loadInterstitialADS();
    }

    /**
     * Same as displayInterstitial, for the frequency ad unit.
     */
    public void displayFrequencyInterstitial() {
        if (isProAccount()) {
            return;
        }

        // Show
        if (frequencyInterstitial != null) {
            frequencyInterstitial.show(this);
        }

        // Reload
        loadFrequencyInterstitialADS();
    }

    /**
     * True only after UpdateListener found an ad-removal purchase in this process; this class does
     * not save the flag.
     */
    public boolean isProAccount() {
        return isADSRemoved;
    }

    /**
     * Test-like states (challenge exam, exam, ticket study, mistakes) need at least one energy
     * point; at zero or below the add-energy dialog opens and the state stays. Pro accounts pass
     * because getEnergyCount returns 999. Other states, such as SPLASH, skip the energy read
     * because the && short-circuits.
     */
    public void setState(ViewStateControllerBase.VIEW_STATE state) {
        if ((state == ViewStateControllerBase.VIEW_STATE.CHALLENGE_EXAM
                || state == ViewStateControllerBase.VIEW_STATE.EXAM
                || state == ViewStateControllerBase.VIEW_STATE.TICKET_EDUCATION
                || state == ViewStateControllerBase.VIEW_STATE.MY_EXEPTIONS)
                && getEnergyCount() <= 0) {
            showAddEnergyDialog();
            return;
        }

        // Exceptions from the ad check or the controller are printed and swallowed, so callers are
        // not told that a switch failed.
        try {
            tryShowFrequencyADS(state);
            viewStateController.setState(state);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers exam, ticket study and mistakes but not the challenge exam. With ADS_FREQUENCY = 1,
     * (tests + 1) % 1 is 0 for every count, so each entry asks for the frequency interstitial. A
     * value of 3 would show it at tests 2, 5, 8 and so on.
     */
    private void tryShowFrequencyADS(ViewStateControllerBase.VIEW_STATE state) {
        if (isProAccount()) return;

        if (state == ViewStateControllerBase.VIEW_STATE.EXAM
                || state == ViewStateControllerBase.VIEW_STATE.TICKET_EDUCATION
                || state == ViewStateControllerBase.VIEW_STATE.MY_EXEPTIONS) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

            int countTicket = pref.getInt("tests", 0);
            if ((countTicket + 1) % ADS_FREQUENCY == 0) {
                displayFrequencyInterstitial();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is left to the state controller; super.onBackPressed is not called, so
        // the controller decides whether the activity finishes.
        viewStateController.onBackPressed();
    }

    public List<TicketStatistic> getStatistic() {
        return statistic;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the loaded list.
     */
    public TicketStatistic getStatistic(int index) {
        return statistic.get(index);
    }

    synchronized public Tracker getTracker() {
        return tracker;
    }

    public boolean isTestMode() {
        return false;
    }

    /**
     * Shows the dialog with no tag through a new transaction, which the show call commits.
     */
    public void showDialogFragment(DialogFragment dialogFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialogFragment.show(ft, null);
    }

    @Override
    protected void onStart() {
        // Runs only on the first start: data is loaded before SPLASH is set, so energy and tickets
        // exist before any state code reads them, and later starts skip both.
        if (!isDataLoaded) {
            loadData();

            setState(ViewStateControllerBase.VIEW_STATE.SPLASH);
        }

        // An exception from the superclass start calls restartApp rather than letting it
        // propagate.
        try {
            super.onStart();

        } catch (Exception e) {
            // Restart app
            restartApp();
        }
    }

    /**
     * Relaunches MainActivity from the base context with FLAG_ACTIVITY_CLEAR_TOP; nothing here
     * finishes the current instance.
     */
    private void restartApp() {
        Context context = getBaseContext();
        Intent mStartActivity = new Intent(context, MainActivity.class);

        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    /**
     * Loose key-value channel between views; returns null for unknown keys and prints every read
     * to standard output. The map exists only after onCreate.
     */
    public Object getCommunicationValue(String key) {
        Object object = communicationMap.get(key);
        System.out.println("getCommunicationValue: " + object);
        return object;
    }

    /**
     * Overwrites any earlier value for the same key; values are held by reference until replaced.
     */
    public void setCommunicationValue(String key, Object value) {
        communicationMap.put(key, value);
    }

    public List<TicketData> getTickets() {
        return tickets;
    }

    /**
     * Parses the ticket data again on each call and replaces the list.
     */
    public void loadTickets() {
        tickets = new TicketsDataParser().parse(this);
    }

    /**
     * Builds a default list with one entry per ticket, ids 0 to TICKETS_COUNT - 1 with value 0,
     * and passes it to loadObject with the STATISTIC key; the exam history is loaded the same way
     * with an empty ExamingStatistic. With TICKETS_COUNT = 16 the default has 16 entries.
     */
    public void loadStatistic() {
        List<TicketStatistic> tempStatistic = new ArrayList<>();
        for (int i = 0; i < TICKETS_COUNT; ++i) {
            TicketStatistic ticketStatistic = new TicketStatistic(i, 0);
            tempStatistic.add(ticketStatistic);
        }
        statistic = (List<TicketStatistic>) FileManager.loadObject(this, FileManager.STATISTIC, tempStatistic);

        examingStatistic = (ExamingStatistic) FileManager.loadObject(this, "examing_statistic", new ExamingStatistic());
    }

    // For screenshots
    private void setStatisticToScreenShot() {
        // Writes fixed best results into entries 0 to 14 except 11, in memory only; it needs at
        // least 15 statistic entries.
        statistic.get(0).setBestResult(100);
        statistic.get(1).setBestResult(95);

        statistic.get(2).setBestResult(100);
        statistic.get(3).setBestResult(80);

        statistic.get(4).setBestResult(90);
        statistic.get(5).setBestResult(80);

        statistic.get(6).setBestResult(70);
        statistic.get(7).setBestResult(65);

        statistic.get(8).setBestResult(80);
        statistic.get(9).setBestResult(70);

        statistic.get(10).setBestResult(65);

        // Skip 11

        statistic.get(12).setBestResult(100);

        statistic.get(13).setBestResult(80);
        statistic.get(14).setBestResult(90);
    }

    /**
     * Cancels the retry timer so it stops posting to this activity, and releases the billing
     * connection before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        rewardVideoRetryTimer.cancel();
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only checks that an active network exists; its connection state is not examined.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    void complain(String message) {
    }

    /** Verifies the developer payload of a purchase; every payload is accepted. */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    /**
     * Plain system alert with one OK button that just closes it.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Checks run in order: a pro account gets an "already disabled" toast, unavailable removal
     * gets an explanation toast, and a missing billing manager returns silently; only then does
     * the purchase flow start.
     */
    public void removeADSButtonPressed() {
        if (isProAccount()) {
            Toast.makeText(this, getString(R.string.ads_is_already_disabled), Toast.LENGTH_LONG).show();
            return;
        }

        if (!isRemoveADSAvailable()) {
            Toast.makeText(this, getString(R.string.ads_remove_error_explain), Toast.LENGTH_LONG).show();
            return;
        }

        if (billingManager == null) return;

        // If getPrices has not run, priceData is null and the lookup throws; any exception here,
        // including from the purchase call, ends in the connection toast.
        try {
            SkuDetails skuDetails = priceData.get(SKU_ADS);
            billingManager.initiatePurchaseFlow(skuDetails);
        } catch (Exception e) {
            Toast.makeText(this, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Billing callbacks, called after BillingManager finishes setup or reports purchases.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            // Prices can be queried only once the billing client is set up, so the query waits for
            // this callback.
            getPrices();
        }

        @Override
        public void onConsumeFinished(String token, BillingResult result) {}

        /**
         * Scans every purchase for the ad-removal SKU in the PURCHASED state; pending or other
         * states are skipped. Any match sets the pro flag, and the last match in the list is the
         * one acknowledged. An empty list changes nothing.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchaseList) {
            boolean containsADS = false;
            Purchase adsPurchase = null;

            for (Purchase purchase : purchaseList) {
                if (purchase.getSkus().contains(SKU_ADS)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    containsADS = true;
                    isADSRemoved = true;

                    long time = purchase.getPurchaseTime();
                    Date expirationDate = new Date(time);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(expirationDate);
                    cal.add(Calendar.MONTH, 3);

                    purchase.getPurchaseToken();
                    adsPurchase = purchase;
                }
            }
            if (containsADS && adsPurchase != null) {
                billingManager.acknowledgePurchase(adsPurchase);
            }
        }
    }

    public boolean isMainMenuAnimationShowed() {
        return mainMenuAnimationShowed;
    }

    public void setMainMenuAnimationShowed(boolean mainMenuAnimationShowed) {
        this.mainMenuAnimationShowed = mainMenuAnimationShowed;
    }

    public boolean isRemoveADSAvailable() {
        return removeADSAvailable;
    }

    /**
     * The remove-ads entry is visible only while removal is offered and the user is not yet pro.
     */
    public boolean isRemoveADSVisible() {
        return removeADSAvailable && !isProAccount();
    }

    /**
     * Sums best-result answer counts over all tickets and divides by TICKETS_COUNT * EXAM_SIZE,
     * then truncates. Example: 16 * 40 = 640; a sum of 330 gives 330 / 640 * 100 = 51.56, returned
     * as 51. An empty list gives 0.
     */
    public int getTicketsProgress() {
        int count = 0;
        for (TicketStatistic ticketStatistic : statistic) {
            count += ticketStatistic.getBestResultAnswers();
        }
        float currentValue = count;
        float maxValue = TICKETS_COUNT * EXAM_SIZE;

        return (int) (currentValue / maxValue * 100);
    }

    /**
     * Delegates to the exam history loaded in loadStatistic; before loadData the field is null and
     * this throws.
     */
    public int getExamProgress() {
        return examingStatistic.getExamProgress();
    }

    /**
     * Adds the finished exam to the history and writes it to storage at once.
     */
    public void examFinished(ExamingViewStateData examingViewStateData) {
        examingStatistic.addData(examingViewStateData);
        FileManager.saveObject(this, "examing_statistic", examingStatistic);
    }

    public boolean isAppRated() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isAppRated", false);
    }

    /**
     * Default shared preferences; commit writes synchronously.
     */
    public void saveAppRated() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isAppRated", true).commit();
    }

    public TicketData getExeptionsTicket() {
        return exeptionsTicket;
    }

    /**
     * Writes to storage only when addQuestion returns true; the second argument is passed as 0.
     */
    public void addMyExeption(QuestionData questionData) {
        if (exeptionsTicket.addQuestion(questionData, 0)) {
            FileManager.saveObject(MainActivity.this, "exeptions", exeptionsTicket);
        }
    }

    /**
     * Saves after every removal, whether or not the question was present.
     */
    public void removeMyExeption(QuestionData questionData) {
        exeptionsTicket.removeQuestion(questionData);
        FileManager.saveObject(MainActivity.this, "exeptions", exeptionsTicket);
    }

    /**
     * Needs loadData to have run; exeptionsTicket is null before that.
     */
    public boolean isHasMyExeptions() {
        return !exeptionsTicket.isEmpty();
    }

    /**
     * Public form of the launch-or-store fallback: launch intent first, then the market: scheme,
     * then the web store URL.
     */
    public void runAppOrOpenPlayMarket(String appPackageName) {
        // Launch the app if installed, otherwise open its store page
        final Intent tryApp = getPackageManager()
                .getLaunchIntentForPackage(appPackageName);
        if (tryApp != null) {
            startActivity(tryApp);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes; unlocked restores normal
     * gestures.
     */
    public void setDrawerLock(boolean lock) {
        if (lock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Hides the toggle indicator and locks the drawer together, so the drawer can be opened
     * neither by tap nor by swipe; showMenuButton reverses both.
     */
    public void hideMenuButton() {
        mNavigationDrawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(false);
        setDrawerLock(true);
    }

    public void showMenuButton() {
        mNavigationDrawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(true);
        setDrawerLock(false);
    }

    /**
     * The given layout must contain messageTextView and closeImageView, or a lookup returns null
     * and the next call on it throws.
     */
    public void showMessage(int layout, String text) {
        final Dialog messageDialog = new Dialog(MainActivity.this);

        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        messageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        messageDialog.setContentView(layout);

        final TextView messageTextView = messageDialog
                .findViewById(R.id.messageTextView);
        messageTextView.setText(text);

        ImageView closeImageView = messageDialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        messageDialog.show();
    }

    /**
     * Same dialog with the standard message_layout and a string resource id for the text.
     */
    public void showMessage(int text) {
        final Dialog messageDialog = new Dialog(MainActivity.this);

        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        messageDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        messageDialog.setContentView(R.layout.message_layout);

        final TextView messageTextView = messageDialog
                .findViewById(R.id.messageTextView);
        messageTextView.setText(text);

        ImageView closeImageView = messageDialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        messageDialog.show();
    }

    /**
     * Removes each given question, then saves once after the loop rather than per item.
     */
    public void removeMyExeptions(List<QuestionData> questions) {
        for (QuestionData questionData : questions) {
            exeptionsTicket.removeQuestion(questionData);
        }

        FileManager.saveObject(MainActivity.this, "exeptions", exeptionsTicket);
    }

    /**
     * Offers this app's own web store URL as plain text through a chooser titled by
     * share_chooser_label.
     */
    public void share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="
                + getPackageName());
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent,
                getString(R.string.share_chooser_label)));
    }

    /**
     * Tries the market: scheme first and the https store page second. The app is marked rated
     * after either succeeds and also when both fail, right after the toast, so isAppRated is true
     * on every path.
     */
    public void rate() {
        String packageName = getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        if (tryStartActivity(intent)) {
            saveAppRated();
            return;
        }
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        if (tryStartActivity(intent)) {
            saveAppRated();
            return;
        }

        Toast.makeText(this, "Could not open Android market, please install the market app.",
                Toast.LENGTH_SHORT).show();

        saveAppRated();
    }

    /**
     * Returns false instead of throwing when no activity handles the intent; other exceptions
     * still propagate.
     */
    protected boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException exception) {
            return false;
        }
    }

    /**
     * Resolves the string resource and writes it into the custom action bar title.
     */
    public void setActionBarTitle(int activityTitle) {
        titleTextView.setText(getResources().getString(activityTitle));
    }

    public void setActionBarTitle(String activityTitle) {
        titleTextView.setText(activityTitle);
    }

    /**
     * Shows getEnergyCount, so a pro account displays 999.
     */
    public void updateEnergyView() {
        energyButton.setText("" + getEnergyCount());
    }

    public void setEnergyButtonVisibility(int visibility) {
        energyButton.setVisibility(visibility);
    }

    /**
     * Pro accounts report 999, so the energy check in setState passes; otherwise the stored count
     * is returned, which needs loadData first.
     */
    public int getEnergyCount() {
        if (isProAccount()) return 999;
        return energy.getCount();
    }

    /**
     * The used count is read before use is called, so the analytics value is the count prior to
     * this use: if getUsedCount returns 4 beforehand, the event carries 4. The energy object is
     * saved last, after the view and tracker updates.
     */
    public void useEnergy() {
        int countTime = (int) energy.getUsedCount();

        energy.use();
        updateEnergyView();

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ENERGY")
                .setAction("USED")
                .setLabel("" + countTime)
                .setValue(countTime)
                .build());

        // Chnage energy information
        FileManager.saveObject(this, "energy", energy);
    }

    /**
     * Stores an action that onActivityResult runs once after a successful sign-in.
     */
    public void setSimpleActionListener(SimpleActionListener simpleActionListener) {
        this.simpleActionListener = simpleActionListener;
    }

    /**
     * Reads tickets, statistics, the mistakes ticket with a TicketData(-1) default and energy with
     * a fresh ExamEnergy default, then sets isDataLoaded so onStart skips this on later starts.
     */
    public void loadData() {
        loadTickets();
        loadStatistic();
        exeptionsTicket = (TicketData) FileManager.loadObject(this, "exeptions", new TicketData(-1));
        energy = (ExamEnergy) FileManager.loadObject(this, "energy", new ExamEnergy());
        isDataLoaded = true;
    }

    /**
     * Formats the seconds until energy restores; polled every second by the add-energy dialog.
     */
    public String getEnergyTimeRemaining() {
        return Tools.getStringTimeFromSeconds(energy.getSecondsRemaining());
    }

    /**
     * Polled by the add-energy dialog; true closes it and refreshes the button.
     */
    public boolean checkEnergyRestore() {
        return energy.checkRestore();
    }

    /**
     * Mirrors the guard in displayRewardVideo; false while a load runs, after a failure and while
     * an ad is on screen.
     */
    public boolean isRewardVideoReady() {
        return mRewardedVideoAd != null && rewardVideoIsLoaded;
    }

    /**
     * Offers a rewarded video for energy and shows a countdown. Yes plays the video only when one
     * is ready and otherwise keeps the dialog open with a toast; no closes it.
     */
    private void showAddEnergyDialog() {
        final Dialog hintDialog = new Dialog(MainActivity.this);

        hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hintDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        hintDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        hintDialog.setContentView(R.layout.add_energy_dialog_layout);

        View yesButton = hintDialog.findViewById(R.id.yesButton);
        View noButton = hintDialog.findViewById(R.id.noButton);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRewardVideoReady()) {
                    displayRewardVideo();
                    hintDialog.dismiss();
                } else {
                    Toast.makeText(MainActivity.this, "Нет интернет соединения или видео реклама еще не загружена", Toast.LENGTH_LONG).show();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });

        // Show timer
        final TextView hintTimeTextView = hintDialog.findViewById(R.id.hintTimeTextView);

        // Ticks at once and then every second on a timer thread, posting to the UI thread to
        // update the countdown; once energy has restored, the dialog closes and the timer cancels
        // itself.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hintTimeTextView.setText(getEnergyTimeRemaining());

                        if (checkEnergyRestore()) {
                            hintDialog.dismiss();
                            updateEnergyView();
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);

        // Cancels the timer on any dismissal so it stops ticking when the dialog closes early; a
        // second cancel after a restore has no effect.
        hintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface myDialogInterface) {
                timer.cancel();
            }
        });

        // Each opening logs an ENERGY/DIALOG event after the dialog appears.
        hintDialog.show();

        // Analytics
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("ENERGY")
                .setAction("DIALOG")
                .build());
    }

    /**
     * Builds a leaderboard client from the last signed-in account and opens its screen only on the
     * success path.
     */
    public void showLeaderboard() {
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getLeaderboardIntent(LEADERBOARD_RANK_ID)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * Sends the score only while an account is signed in; otherwise a toast asks the user to check
     * the connection.
     */
    public void submitResultToLeaderboard(long score) {
        if (isSignedIn()) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(LEADERBOARD_RANK_ID, score);
        } else {
            Toast.makeText(this, "Не удалось отправить результат. Проверьте интернет соединение", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps a leaderboard client bound to the signed-in account.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
    }

    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
        mLeaderboardsClient = null;
    }

    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Tries sign-in without UI; success stores a leaderboard client, failure clears it. The
     * listener is bound to this activity, so it is removed when the activity stops.
     */
    private void signInSilently() {
        Log.d(TAG, "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Handles only RC_SIGN_IN results; on success it connects and runs any pending action, and on
     * failure it clears the leaderboard client.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) return;

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            onConnected(task.getResult());
            // Go on to what the user asked for before signing in
            if (simpleActionListener != null) {
                // Detached before running, so the action fires once and an action set again from
                // inside onAction is not wiped.
                SimpleActionListener listener = simpleActionListener;
                simpleActionListener = null;
                listener.onAction();
            }
        } else {
            onDisconnected();
        }
    }

    /**
     * Opens the interactive Games sign-in; the result arrives in onActivityResult under
     * RC_SIGN_IN.
     */
    public void startSignInIntent() {
        startActivityForResult(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Returns early with a warning when no account is signed in; otherwise the leaderboard client
     * is cleared once the sign-out task completes, whether it succeeded or not.
     */
    private void signOut() {
        Log.d(TAG, "signOut()");

        if (!isSignedIn()) {
            Log.w(TAG, "signOut() called, but was not signed in!");
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));

                        onDisconnected();
                    }
                });
    }

    /**
     * Zero means no time has been recorded yet.
     */
    public long getMyBestTime() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getLong("myBestTime", 0);
    }

    /**
     * Lower times are better, and a stored 0 counts as empty. Example: stored 0 and new 300 saves
     * 300 and returns true; then 250 saves and returns true; then 320 returns false and keeps 250.
     * An equal time returns false.
     */
    public boolean updateMyBestTime(long newTime) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        long bestValue = getMyBestTime();
        if (bestValue > newTime || bestValue == 0L) {
            pref.edit().putLong("myBestTime", newTime).commit();
            return true;
        }
        return false;
    }

    /**
     * Enters the mistakes state only when the ticket has questions; setState may still refuse it
     * for lack of energy.
     */
    public void tryGoToWorkOnExceptionsMode() {
        if (isHasMyExeptions()) {
            setState(ViewStateControllerBase.VIEW_STATE.MY_EXEPTIONS);
        } else {
            Toast.makeText(this, R.string.no_exeptions, Toast.LENGTH_LONG).show();
        }
    }
}

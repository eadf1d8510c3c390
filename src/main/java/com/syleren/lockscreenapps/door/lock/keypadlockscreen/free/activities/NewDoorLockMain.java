/*
 * Runs a door-themed lock screen that opens when four seek bars match a stored code and the user
 * then touches the lock image. onCreate inflates the layout into overlayLayout, reads settings
 * from the "lock_prefs" preferences, applies one of ten themes, wires a sliding quick-settings
 * panel of device toggles, and starts background tasks that fill DoorConstant statics with
 * promotion and premium-app data. Seek bar moves fill enteredCode, and a touch on the lock
 * compares it with correctCode. A match plays the opening animation, runs any armed camera or
 * calculator action, then ends through the ad step; a mismatch counts the failure. Every third
 * failure since the last reset opens a forgot-password flow that checks a security answer or
 * emails the code. Several fields are static so the static nested tasks can reach the preferences
 * and views.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorConstant;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.ScreenLockLayout;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword.ActionView;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword.CloseAction;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword.MoreAction;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword.PopListener;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.helper.CameraHelper;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.like.LikeButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Lock screen activity built on ScreenLockLayout. It is also the listener for the four code seek
 * bars, for touches on the lock image and for the sliding quick-settings panel. Its state lives in
 * instance fields set up in onCreate, plus static fields shared with the nested AsyncTasks, so
 * onCreate must have run before any listener or task reads them.
 */
public class NewDoorLockMain extends ScreenLockLayout implements
        OnSeekBarChangeListener, OnTouchListener, PanelSlideListener {
    private final static String SETTINGS_PACKAGE = "com.android.settings";
    public static final String CALCULATOR_PACKAGE = "com.google.android.calculator";
    public static final String CALCULATOR_CLASS = "com.google.android.calculator.Calculator";
    /**
     * Component for the system data-usage screen. openSetting starts it when mobile data cannot be
     * switched through reflection.
     */
    private static final String SETTINGS_CLASS_DATA_USAGE_SETTINGS = "com.android.settings.Settings$DataUsageSummaryActivity";
    /**
     * Finishes the lock screen when the "com.lock.call" broadcast arrives. onCreate registers it
     * and onDestroy unregisters it.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Builds params for a view pinned to the bottom of its RelativeLayout and centred
     * horizontally. Size and margins are percentages turned into pixels by getSize, so
     * getScreenSize must have run first. The last argument is not read.
     */
    public RelativeLayout.LayoutParams bottomCenterLayoutParams(float heightPercent, float widthPercent,
            float marL, float marT, float marR, float marB, View ids) {
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                getSize("w", widthPercent), getSize("h", heightPercent));
        ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ll.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // All four margins, left and right included, are percentages of the screen height, not the
        // width.
        ll.setMargins(getSize("h", marL), getSize("h", marT),
                getSize("h", marR), getSize("h", marB));

        return ll;
    }

    /**
     * Same as bottomCenterLayoutParams but pinned to the parent's top. onCreate uses it to place
     * the date panel with a theme-specific top margin. The View argument is not read.
     */
    public RelativeLayout.LayoutParams topCenterLayoutParams(float heightPercent, float widthPercent,
            float marL, float marT, float marR, float marB, View ids) {
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                getSize("w", widthPercent), getSize("h", heightPercent));
        ll.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        ll.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ll.setMargins(getSize("h", marL), getSize("h", marT),
                getSize("h", marR), getSize("h", marB));

        return ll;
    }

    /**
     * Caches the display size in pixels in screenWidth and screenHeight. getSize reads these, so
     * this must run before any layout-param helper; onCreate calls it right after inflating the
     * layout.
     */
    public void getScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Turns a percentage into pixels: "w" scales screenWidth, any other string scales
     * screenHeight, and the cast truncates. Example: with screenWidth 1080, getSize("w", 44) gives
     * 44/100*1080 = 475.2, so 475. Before getScreenSize has run, both sizes are 0 and every result
     * is 0.
     */
    public int getSize(String size, float value) {
        return (int) (size.equals("w") ? value / 100 * screenWidth : value
                / 100 * screenHeight);
    }

    /**
     * Walks the view tree depth-first and calls invalidate on leaf views only; the ViewGroups
     * themselves are not invalidated. onCreate calls it after the background picture is applied,
     * so the children redraw over it. Any exception stops the walk and is only logged.
     */
    public void invalidateRecursive(ViewGroup viewGroup) {
        try {
            int count = viewGroup.getChildCount();
            View view = null;
            for (int i = 0; i < count; i++) {
                view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    invalidateRecursive((ViewGroup) view);
                } else {
                    view.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the Picasso callback in FullScreenPromotion when the promotion image has loaded.
     * InitAdmobInterstitial shows the full-screen promotion only while this is true.
     */
    private static boolean img_success = false;
    /**
     * Static so the static FullScreenPromotion task has a Context for Picasso. It is assigned in
     * onCreate.
     */
    public static Activity act;
    public static Bitmap myBitmap = null;

    /**
     * Static so FullScreenPromotion can load into ivFullScreen. rlFullScreen wraps the promotion
     * and its close button.
     */
    private static RelativeLayout rlFullScreen;
    private RelativeLayout rlDoorLockMain;
    private static ImageView ivFullScreen, ivCloseAd;
    /**
     * The "lock_prefs" preferences, opened in onCreate. They hold the code, theme, sound and
     * vibration switches, counters and service state, and the static tasks read them too.
     */
    static SharedPreferences prefs2;
    ImageView lockImage, doorView, blurImage, bellImage, topImage;
    private RelativeLayout lockLayout;
    Vibrator vibrator;
    SeekBar brightnessBar, codeSeekBar1, codeSeekBar2, codeSeekBar3,
            codeSeekBar4;
    static LinearLayout giftLayout;
    static LikeButton giftButton;
    /**
     * Four-slot codes. correctCode is loaded from preferences in onCreate, and onProgressChanged
     * writes the bar positions into enteredCode; onTouch compares the two.
     */
    Integer[] correctCode, enteredCode;
    RelativeLayout dateContainer, sliderLayout1, sliderLayout2, sliderLayout3, sliderLayout4, contentLayout;
    MediaPlayer clickSound, doorLockSound, creakingSound, doorbellSound;
    private AnimationDrawable frameAnim;
    private PublisherInterstitialAd interstitialAd;
    private CameraHelper mCameraHelper;
    /**
     * One map per installed package, with an "appName" label and a "packageName".
     * openCalculatorApp searches it by label.
     */
    ArrayList<HashMap<String, Object>> appList;
    PackageManager packageManager;
    List<PackageInfo> installedPackages;
    SlidingUpPanelLayout slidingLayout;
    /**
     * Marks that a bell or top-image touch has already asked the panel to expand, so repeated
     * touch events do not request it again. onPanelStateChanged clears it when the panel goes from
     * collapsed to dragging.
     */
    private boolean mSliderOpened = false;

    int screenWidth, screenHeight, brightness;
    private ImageView calc_btn, wifi_btn, camera_btn, blutooth_btn, rotate_btn,
            tourch_btn, sound_btn, data_connection_btn, airplan_btn;
    WifiManager wifiManager;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Static toggle states for the quick-settings panel. Each click handler flips its flag and
     * swaps the icon. cameraActive and calcActive only arm an action that runs after a successful
     * unlock.
     */
    static boolean dataActive = false, wifiActive = false, bluetoothActive = false,
            rotateActive = false, soundActive = false, torchActive = false,
            airplaneActive = false, cameraActive = false, calcActive = false;
    AudioManager audioManager;

    static Animation bounceAnim;
    /**
     * Set in the unlock animation's end handler when this unlock should show the interstitial ad
     * instead of the full-screen promotion.
     */
    private boolean showAd = false;

    /**
     * adCount mirrors "showadCount" and alternates between the interstitial and the promotion.
     * lockCount mirrors "showLockCount", the failed-attempt counter.
     */
    int adCount = 0, lockCount = 0;
    /**
     * One hour in milliseconds, 3,600,000. SendEmailTask waits this long before clearing
     * "emailCheck".
     */
    private final int interval = 1000 * 60 * 60;
    /**
     * Static handler that repeats likeAnimRunnable. animateGift replaces it, after first removing
     * pending runs from the old one.
     */
    static Handler likeHandler;
    /**
     * Loads a default request into each of the six banner views, but only when DoorConstant
     * reports a network. One failed load aborts the remaining ones, and the exception is only
     * logged.
     */
    private void InitAdmobBanner() {
        AdView mAdView = overlayLayout.findViewById(R.id.adViewBottom);
        AdView mAdBottom = overlayLayout.findViewById(R.id.adBannerBottom);
        AdView mAdBottom1 = overlayLayout.findViewById(R.id.adBannerBottom1);
        AdView mAdBottom2 = overlayLayout.findViewById(R.id.adBannerBottom2);
        AdView mAdBottom3 = overlayLayout.findViewById(R.id.adBannerBottom3);
        AdView mAdBottom4 = overlayLayout.findViewById(R.id.adBannerBottom4);
        if (DoorConstant.isNetworkAvailable(this)) {
            try {
                mAdView.loadAd(new AdRequest.Builder().build());
                mAdBottom.loadAd(new AdRequest.Builder().build());
                mAdBottom1.loadAd(new AdRequest.Builder().build());
                mAdBottom2.loadAd(new AdRequest.Builder().build());
                mAdBottom3.loadAd(new AdRequest.Builder().build());
                mAdBottom4.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Final step after a successful unlock, and the place where the screen usually finishes. It
     * first resets the failed-attempt counter.
     */
    private void InitAdmobInterstitial() {
        prefs2.edit().putInt("showLockCount", 0).commit();
        // Interstitial branch: the ad is shown only if it is loaded and there is a network, then a
        // new one is requested. The screen finishes in every case, even when no ad was shown.
        if (showAd) {
            try {
                if (DoorConstant.isNetworkAvailable(this)) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.loadAd(new PublisherAdRequest.Builder()
                                .build());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else {
            try {
                if (DoorConstant.isNetworkAvailable(this)) {
                    // Promotion branch: rlFullScreen becomes visible only with a network, a server
                    // status of "1" and a loaded image. In that case finish is left to the
                    // promotion's image or close-button click. Every other path finishes at once.
                    if (DoorConstant.status.equalsIgnoreCase("1")) {
                        if (img_success) {
                            rlFullScreen.setVisibility(View.VISIBLE);
                        } else {
                            rlFullScreen.setVisibility(View.GONE);
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

    }
    /**
     * Sets up the whole lock screen. The order of steps matters in places: screen size before
     * layout params, prefs2 before any preference read, and popView before initAnim. Theme arrays
     * are indexed by "theme_bg", so that value must be in 0..9.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.new_door_lock_main;
        // Inflates into overlayLayout from ScreenLockLayout, so every later view lookup goes
        // through overlayLayout.
        View.inflate(this, layoutId, overlayLayout);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        getScreenSize();
        act = this;
        appList = new ArrayList<HashMap<String, Object>>();
        packageManager = getPackageManager();
        // Lists installed packages once, at creation, so openCalculatorApp can search labels
        // without querying the package manager again. Apps installed later are not seen until the
        // screen is created again.
        installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo installedPackage : installedPackages) {
            HashMap<String, Object> appEntry = new HashMap<String, Object>();
            appEntry.put("appName", installedPackage.applicationInfo.loadLabel(
                    packageManager));
            appEntry.put("packageName", installedPackage.packageName);
            appList.add(appEntry);
        }
        prefs2 = getSharedPreferences("lock_prefs", MODE_PRIVATE);
        // Registers the receiver that closes the screen on the "com.lock.call" broadcast.
        registerReceiver(callReceiver, new IntentFilter("com.lock.call"));
        mCameraHelper = new CameraHelper(act);
        // Initialization of click sounds
        clickSound = MediaPlayer.create(NewDoorLockMain.this, R.raw.click);
        doorLockSound = MediaPlayer.create(NewDoorLockMain.this, R.raw.doorlock);
        creakingSound = MediaPlayer.create(NewDoorLockMain.this,
                R.raw.creakingdoor);
        doorbellSound = MediaPlayer.create(NewDoorLockMain.this, R.raw.doorbell);
        // When the last unlock stored showadCount 1, the next unlock will show the promotion, so
        // the promotion data and image are fetched now. This only happens with a network.
        try {
            adCount = prefs2.getInt("showadCount", 0);
            if (DoorConstant.isNetworkAvailable(this)) {
                if (adCount == 1) {
                    new FullScreenPromotion().execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rlDoorLockMain = overlayLayout.findViewById(R.id.rlDoorLockMain);

        rlForgotPasswordLayout = overlayLayout.findViewById(R.id.rlForgotPassword);
        rlMainLayout = overlayLayout.findViewById(R.id.rlMainLayout);
        tv_question = overlayLayout.findViewById(R.id.tv_question);
        answerEditText = overlayLayout.findViewById(R.id.secretanswer);
        toastLayout = overlayLayout.findViewById(R.id.toast_layout_root);
        toastImage = overlayLayout.findViewById(R.id.image);
        toastText = overlayLayout.findViewById(R.id.text);
        bounceAnim = AnimationUtils.loadAnimation(this, R.anim.bouncey);
        giftButton = overlayLayout.findViewById(R.id.ivGift);
        giftLayout = overlayLayout.findViewById(R.id.llGift);
        // Opens the stored premium-app link, unless it is the "noURL" marker, then hides the gift.
        // The gift is hidden even if the link could not be opened.
        giftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!prefs2.getString("premiumAppUrl", DoorConstant.premiumAppUrl).equalsIgnoreCase("noURL")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs2.getString("premiumAppUrl", DoorConstant.premiumAppUrl))));
                    }
                    if (prefs2.getBoolean("isVibration", false)) {
                        vibrator.vibrate(30);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                giftLayout.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
            }
        });
        // Same action as the gift button, so a tap anywhere on the gift area opens the link.
        giftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!prefs2.getString("premiumAppUrl", DoorConstant.premiumAppUrl).equalsIgnoreCase("noURL")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs2.getString("premiumAppUrl", DoorConstant.premiumAppUrl))));
                    }
                    if (prefs2.getBoolean("isVibration", false)) {
                        vibrator.vibrate(30);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                giftLayout.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
            }
        });
        // Throttles the premium-app lookup. On first run it stores a due time of now plus
        // DoorConstant.interval. Once that time has passed, it clears "ServiceCheck" and sets a
        // new due time, so PremiumAppLink is allowed to run again.
        if (prefs2.getLong("serviceCallTime", 0) == 0) {
            DoorConstant.expectedTime = System.currentTimeMillis() + DoorConstant.interval;
            prefs2.edit().putLong("serviceCallTime", DoorConstant.expectedTime).commit();
        } else if (System.currentTimeMillis() >= prefs2.getLong("serviceCallTime", 0)) {
            prefs2.edit().putBoolean("ServiceCheck", false).commit();
            DoorConstant.expectedTime = System.currentTimeMillis() + DoorConstant.interval;
            prefs2.edit().putLong("serviceCallTime", DoorConstant.expectedTime).commit();
        }
        // With a network, the gift is shown from the cached response and URL when neither holds
        // its "noResponse" or "noURL" marker. A fresh lookup starts only while "ServiceCheck" is
        // false; PremiumAppLink sets it back to true when it finishes.
        if (DoorConstant.isNetworkAvailable(this)) {
            if (!prefs2.getString("ServiceResponse", DoorConstant.premiumAppResponse).equalsIgnoreCase("noResponse") &&
                    !prefs2.getString("premiumAppUrl", DoorConstant.premiumAppUrl).equalsIgnoreCase("noURL")) {
                giftLayout.setVisibility(View.VISIBLE);
                giftButton.setVisibility(View.VISIBLE);
                animateGift(giftButton, bounceAnim);
            }
            if (!prefs2.getBoolean("ServiceCheck", false)) {
                new PremiumAppLink().execute();
            }
        }
        llSecurityQuestion = overlayLayout.findViewById(R.id.llSecurityQuestion);
        llJustContact = overlayLayout.findViewById(R.id.llJustContact);
        llSecurityEmail = overlayLayout.findViewById(R.id.llSecurityEmail);
        llEmailSend = overlayLayout.findViewById(R.id.llEmailSend);
        justContactUsBtn = overlayLayout.findViewById(R.id.justContactBtn);
        contactUsBtn = overlayLayout.findViewById(R.id.contactUsBtn);
        checkButton = overlayLayout.findViewById(R.id.btn_check);
        etEmail = overlayLayout.findViewById(R.id.etEmail);
        sendEmailBtn = overlayLayout.findViewById(R.id.sendEmailBtn);
        // popView must be looked up before initAnim runs, because initAnim gives popView to the
        // PopListener of both pop animations.
        popView = this.overlayLayout.findViewById(R.id.layout_pop);
        actionView = this.overlayLayout.findViewById(R.id.btn_forgot_password);
        // The theme index chooses matching entries from the parallel ten-entry arrays below. An
        // index outside 0..9 throws ArrayIndexOutOfBoundsException, and it is not caught here.
        int theme = prefs2.getInt("theme_bg", 0);
        final int[] slider_bg = {R.drawable.smseekbrown, R.drawable.smseekpurple, R.drawable.smseekblue, R.drawable.smseekgreen, R.drawable.smseekblue, R.drawable.smseekblue, R.drawable.smseekpink, R.drawable.smseekbrown, R.drawable.smseekbrown, R.drawable.smseekblue};
        final int[] door_img = {R.drawable.smdoor1, R.drawable.smdoor3, R.drawable.smdoor5, R.drawable.smdoor8, R.drawable.smdoor9, R.drawable.smdoor4, R.drawable.smdoor10, R.drawable.smdoor2, R.drawable.smdoor6, R.drawable.smdoor7};
        final int[] progress_drable = {R.drawable.smstoper, R.drawable.smstoper, R.drawable.smstoper, R.drawable.smstoper, R.drawable.smstoper, R.drawable.smstoper, R.drawable.smstoper, R.drawable.smstoper, R.drawable.smstoper, R.drawable.smstoper};
        final float height[] = {10.4f, 11.2f, 10.9f, 12.2f, 11.4f, 11.5f, 12.5f, 11.5f, 11.7f, 11.7f};
        Typeface tf = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
        initAnim(); //init animation

        TextView timeView = this.overlayLayout.findViewById(R.id.tvTime);
        TextView dateView = this.overlayLayout.findViewById(R.id.tvDate);
        setClockViews(timeView, dateView, tf);
        View phoneView = this.overlayLayout.findViewById(R.id.ivPhone);
        View messageView = this.overlayLayout.findViewById(R.id.ivMesg);
        setCounterState(phoneView, messageView, Color.parseColor("#b79671"), 1, true);
        LinearLayout batteryLayout = this.overlayLayout.findViewById(R.id.batteryLayout);
        initBatteryWidget(batteryLayout, R.xml.charge_level_icons, R.drawable.powerrr, 4, R.dimen._10sdp, Color.WHITE);

        slidingLayout = overlayLayout.findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(this);
        // Panel dragging starts disabled. The panel opens only through the bell and top-image
        // touch handlers, and onPanelStateChanged switches touch on and off from then on.
        slidingLayout.setTouchEnabled(false);
        rlFullScreen = overlayLayout.findViewById(R.id.rlFullScreen);
        ivFullScreen = overlayLayout.findViewById(R.id.ivFullScreen);
        ivCloseAd = overlayLayout.findViewById(R.id.ivCloseAd);

        // Tapping the promotion opens its redirect URL. The promotion is then closed and the
        // screen finishes, even when no activity could handle the URL.
        ivFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(DoorConstant.redirect_url)));
                    if (prefs2.getBoolean("isVibration", false)) {
                        vibrator.vibrate(30);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                rlFullScreen.setVisibility(View.GONE);
                finish();
            }
        });

        // Closes the promotion and finishes without opening anything.
        ivCloseAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlFullScreen.setVisibility(View.GONE);
                finish();
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });

        bellImage = overlayLayout.findViewById(R.id.bell);
        topImage = overlayLayout.findViewById(R.id.topImage);
        // The bell's background is a frame animation; animateDoorbell starts it later in onCreate.
        bellImage.setBackgroundResource(R.drawable.bell_anim);
        frameAnim = (AnimationDrawable) bellImage.getBackground();

        // Any touch event on the bell plays the doorbell, if sound is on. A down or hover-move
        // event also expands the panel once. Returning false leaves the event unconsumed.
        bellImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (prefs2.getBoolean("isSound", true)) {
                    try {
                        // Releases the previous player and makes a new one, so quick repeated
                        // touches restart the sound from the beginning.
                        stopPlaying(doorbellSound);
                        doorbellSound = MediaPlayer.create(NewDoorLockMain.this, R.raw.doorbell);
                        doorbellSound.seekTo(0);
                        doorbellSound.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (prefs2.getBoolean("isVibration", false)) {
                        vibrator.vibrate(30);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                    if (!mSliderOpened) {
                        slidingLayout.setPanelState(PanelState.EXPANDED);
                        mSliderOpened = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!mSliderOpened) {
                        slidingLayout.setPanelState(PanelState.EXPANDED);
                        mSliderOpened = true;
                    }
                }
                return false;
            }
        });

        // Expands the panel like the bell does, without the sound. Vibration runs on every touch
        // event it receives, not only on the first.
        topImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
                if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                    if (!mSliderOpened) {
                        slidingLayout.setPanelState(PanelState.EXPANDED);
                        mSliderOpened = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!mSliderOpened) {
                        slidingLayout.setPanelState(PanelState.EXPANDED);
                        mSliderOpened = true;
                    }
                }
                return false;
            }
        });

        brightnessBar = overlayLayout.findViewById(R.id.sbBrightness);
        sliderLayout1 = overlayLayout.findViewById(R.id.llsb1);
        sliderLayout2 = overlayLayout.findViewById(R.id.llsb2);
        sliderLayout3 = overlayLayout.findViewById(R.id.llsb3);
        sliderLayout4 = overlayLayout.findViewById(R.id.llsb4);
        data_connection_btn = overlayLayout
                .findViewById(R.id.data_connection_btn);
        wifi_btn = overlayLayout.findViewById(R.id.wifi_btn);
        blutooth_btn = overlayLayout
                .findViewById(R.id.blutooth_btn);
        airplan_btn = overlayLayout
                .findViewById(R.id.planemode_btn);
        rotate_btn = overlayLayout.findViewById(R.id.rotate_btn);
        tourch_btn = overlayLayout.findViewById(R.id.tourch_btn);
        sound_btn = overlayLayout.findViewById(R.id.sound_btn);
        calc_btn = overlayLayout.findViewById(R.id.calc_btn);
        camera_btn = overlayLayout.findViewById(R.id.camera_btn);
        // Flips the data flag and icon first, then asks the system to match. The icon is not
        // reverted when the call fails. A NoSuchMethodException, raised when the hidden method is
        // absent, opens the data-usage settings screen instead.
        data_connection_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dataActive) {
                    data_connection_btn
                            .setImageResource(R.drawable.data_active);
                    dataActive = true;
                } else {
                    data_connection_btn
                            .setImageResource(R.drawable.data_inactive);
                    dataActive = false;
                }
                try {
                    setMobileDataEnabled(NewDoorLockMain.this, dataActive);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    openSetting();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        // Requests the new Wi-Fi state, then WifiStatus reads the actual state back and resets the
        // icon and flag from it.
        wifi_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!wifiActive) {
                    wifi_btn.setImageResource(R.drawable.wifi_active);
                    wifiActive = true;
                } else {
                    wifi_btn.setImageResource(R.drawable.wifi_inactive);
                    wifiActive = false;
                }
                wifiManager.setWifiEnabled(wifiActive);
                WifiStatus();
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        // Enables or disables the default Bluetooth adapter. The flag and icon follow the tap, not
        // the adapter's confirmed state.
        blutooth_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bluetoothActive) {
                    bluetoothAdapter.enable();
                    bluetoothActive = true;
                    blutooth_btn
                            .setImageResource(R.drawable.bluetooth_active);
                } else {
                    bluetoothActive = false;
                    blutooth_btn
                            .setImageResource(R.drawable.bluetooth_inactive);
                    bluetoothAdapter.disable();
                }
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        // Only the flag and icon change here; no system setting is written.
        airplan_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!airplaneActive) {
                    airplaneActive = true;
                    airplan_btn.setImageResource(R.drawable.planmode_active);
                } else {
                    airplaneActive = false;
                    airplan_btn
                            .setImageResource(R.drawable.planmode_inactive);
                }
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        // Writes the system auto-rotate setting as 1 or 0 to match the new flag.
        rotate_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rotateActive) {
                    rotateActive = true;
                    rotate_btn.setImageResource(R.drawable.rotate_active);
                } else {
                    rotateActive = false;
                    rotate_btn
                            .setImageResource(R.drawable.rotate_inactive);
                }
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotateActive ? 1 : 0);
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        // Switches the flashlight through CameraHelper via setTorchEnabled.
        tourch_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!torchActive) {
                    torchActive = true;
                    tourch_btn.setImageResource(R.drawable.tourch_active);
                } else {
                    torchActive = false;
                    tourch_btn
                            .setImageResource(R.drawable.tourch_inactive);
                }
                setTorchEnabled(torchActive);
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        // An active sound button means silent mode: setSoundStatus(true) sets the ringer to silent
        // and false restores normal.
        sound_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!soundActive) {
                    soundActive = true;
                    sound_btn.setImageResource(R.drawable.sound_active);
                } else {
                    soundActive = false;
                    sound_btn
                            .setImageResource(R.drawable.sound_inactive);
                }
                setSoundStatus(soundActive);
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        // Arms the camera to open after the next successful unlock and collapses the panel. A
        // second tap disarms it. openCamera clears the flag when it runs.
        camera_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cameraActive) {
                    cameraActive = true;
                    camera_btn.setImageResource(R.drawable.camera_active);
                    slidingLayout.setPanelState(PanelState.COLLAPSED);
                } else {
                    cameraActive = false;
                    camera_btn.setImageResource(R.drawable.camera_inactive);
                }
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        // Arms the calculator launch for after unlock, in the same way as the camera button.
        // openCalculatorApp clears the flag.
        calc_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!calcActive) {
                    calcActive = true;
                    calc_btn.setImageResource(R.drawable.calc_active);
                    slidingLayout.setPanelState(PanelState.COLLAPSED);
                } else {
                    calcActive = false;
                    calc_btn.setImageResource(R.drawable.calc_inactive);
                }
                if (prefs2.getBoolean("isVibration", false)) {
                    vibrator.vibrate(30);
                }
            }
        });
        sliderLayout1.setBackgroundResource(slider_bg[theme]);
        sliderLayout2.setBackgroundResource(slider_bg[theme]);
        sliderLayout3.setBackgroundResource(slider_bg[theme]);
        sliderLayout4.setBackgroundResource(slider_bg[theme]);

        /**
         * Code Lock
         */
        contentLayout = overlayLayout.findViewById(R.id.relativeLayout1);
        dateContainer = overlayLayout.findViewById(R.id.dateLayout);
        codeSeekBar1 = overlayLayout.findViewById(R.id.firstSeekBar);
        codeSeekBar2 = overlayLayout.findViewById(R.id.secondSeekBar);
        codeSeekBar3 = overlayLayout.findViewById(R.id.thirldSeekBar);
        codeSeekBar4 = overlayLayout.findViewById(R.id.fourSeekBar);
        // Thumb drawable chosen by theme. Every entry of progress_drable is currently the same
        // drawable.
        codeSeekBar1.setThumb(getResources().getDrawable(progress_drable[theme]));
        codeSeekBar2.setThumb(getResources().getDrawable(progress_drable[theme]));
        codeSeekBar3.setThumb(getResources().getDrawable(progress_drable[theme]));
        codeSeekBar4.setThumb(getResources().getDrawable(progress_drable[theme]));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float[] date_margin = {30f, 30f, 30f, 47f, 47f, 48f, 50f, 47f, 35f, 35f};
        // Date panel: 44% of the width wide and 16% of the height tall, with a theme-dependent top
        // margin in percent of the height. Example: theme 3 gives 47, so on a 1920-pixel-high
        // screen the margin is 902 pixels.
        dateContainer.setLayoutParams(topCenterLayoutParams(16, 44, 0, date_margin[theme], 0, 0, null));
        int[] top_bg = {R.drawable.time_bg2, R.drawable.timelpink, R.drawable.timelblue, R.drawable.timegreen, R.drawable.timeblue, R.drawable.timeblue, R.drawable.timepink, R.drawable.time_bg2, R.drawable.time_bg1, R.drawable.timeblue};
        dateContainer.setBackgroundResource(top_bg[theme]);

        // Both codes start at zeros; correctCode is overwritten from preferences further down.
        enteredCode = new Integer[]{0, 0, 0, 0};
        correctCode = new Integer[]{0, 0, 0, 0};
        doorView = overlayLayout.findViewById(R.id.doorView);
        blurImage = overlayLayout.findViewById(R.id.myBlurImage);
        // An optional background picture from "picturePath" is decoded and applied with reduced
        // transparency. A blank path or a missing file leaves it as it is, and any error hides it.
        try {
            String picturePath = prefs2.getString("picturePath", "");
            if (picturePath.equals("") || picturePath.isEmpty()) {
                blurImage.setVisibility(View.GONE);
            } else {
                File picture = new File(picturePath);
                if (picture != null && picture.exists()) {
                    blurImage.setVisibility(View.VISIBLE);
                    myBitmap = DoorConstant.decodeFile(picture.getAbsolutePath());
                    DoorConstant.reduceTransparency(myBitmap, blurImage);
                    invalidateRecursive(rlDoorLockMain);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            blurImage.setVisibility(View.GONE);
        }
        doorView.setBackgroundResource(door_img[theme]);
        lockImage = overlayLayout.findViewById(R.id.openscreenLock);
        lockLayout = overlayLayout.findViewById(R.id.mylock);
        // This activity's onTouch on the lock image is where the code is checked.
        lockImage.setOnTouchListener(this);
        codeSeekBar1 = overlayLayout.findViewById(R.id.firstSeekBar);
        codeSeekBar2 = overlayLayout.findViewById(R.id.secondSeekBar);
        codeSeekBar3 = overlayLayout.findViewById(R.id.thirldSeekBar);
        codeSeekBar4 = overlayLayout.findViewById(R.id.fourSeekBar);
        codeSeekBar1.setOnSeekBarChangeListener(this);
        codeSeekBar2.setOnSeekBarChangeListener(this);
        codeSeekBar3.setOnSeekBarChangeListener(this);
        codeSeekBar4.setOnSeekBarChangeListener(this);
        // Loads the saved position of each bar. A value not yet stored keeps the 0 set above.
        correctCode[0] = prefs2.getInt("firstSeekBar", correctCode[0]);
        correctCode[1] = prefs2.getInt("secondSeekBar", correctCode[1]);
        correctCode[2] = prefs2.getInt("thirldSeekBar", correctCode[2]);
        correctCode[3] = prefs2.getInt("fourSeekBar", correctCode[3]);
        animateDoorbell();
        // Syncs the Wi-Fi and Bluetooth icons and flags with the current device state before any
        // toggle is tapped.
        WifiStatus();
        BlueToothStatus();
        getSoundAudioProfile();
        getAutoRotateStatus();
        getSoundAudioProfile();

        try {
            // The brightness bar starts at the current system brightness, read with a default of
            // 0. Each change switches brightness mode to manual and then writes the new level.
            Drawable brightnessThumb = getResources().getDrawable(R.drawable.thumb_image);
            brightnessBar.setThumb(brightnessThumb);
            brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0);
            brightnessBar.setProgress(brightness);
            brightnessBar
                    .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            try {
                                // An auto brightness mode would override the written level, so
                                // manual mode is set before each write; failures are ignored.
                                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                                if (prefs2.getBoolean("isVibration", false)) {
                                    vibrator.vibrate(30);
                                }
                            } catch (Exception e) {
                            }
                            Settings.System.putInt(getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS, progress);
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                            try {
                                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            } catch (Exception e) {
                            }
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The interstitial is requested at creation so it can be loaded by the time
        // InitAdmobInterstitial shows it. Banners load afterwards.
        try {
            interstitialAd = new PublisherInterstitialAd(this);
            interstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.admob_interstitial_id));
            interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            InitAdmobBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the default Bluetooth adapter into bluetoothAdapter and syncs the flag and icon with
     * it. The toggle handler needs this field. A device without an adapter ends in the caught
     * exception and leaves the field null.
     */
    private void BlueToothStatus() {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled()) {
                bluetoothActive = true;
                blutooth_btn
                        .setImageResource(R.drawable.bluetooth_active);
            } else {
                bluetoothActive = false;
                blutooth_btn
                        .setImageResource(R.drawable.bluetooth_inactive);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the Wi-Fi manager from the application context and syncs wifiActive and the icon
     * with the real radio state. The Wi-Fi toggle calls it again after each change.
     */
    private void WifiStatus() {
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifi_btn.setImageResource(R.drawable.wifi_active);
            wifiActive = true;
        } else {
            wifi_btn.setImageResource(R.drawable.wifi_inactive);
            wifiActive = false;
        }

    }

    /**
     * Releases drawable callbacks and views under the main layout, then unregisters the call
     * receiver. The two steps sit in separate try blocks, so a failure in the first does not skip
     * the unregister.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            getWindow().closeAllPanels();
            unbindDrawables(rlDoorLockMain);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (callReceiver != null) {
                unregisterReceiver(callReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the camera used for the flashlight and stops any sound that is still playing
     * whenever the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            mCameraHelper.releaseCamera();
            if (clickSound != null && clickSound.isPlaying()) {
                stopPlaying(clickSound);
            }
            if (doorLockSound != null && doorLockSound.isPlaying()) {
                stopPlaying(doorLockSound);
            }
            if (creakingSound != null && creakingSound.isPlaying()) {
                stopPlaying(creakingSound);
            }
            if (doorbellSound != null && doorbellSound.isPlaying()) {
                stopPlaying(doorbellSound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first, it clears each background drawable's callback so the drawable no longer refers
     * to its view, then removes all children of each group. Errors end the walk and are only
     * logged.
     */
    private void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arrays of different length never match. Otherwise it stops at the first pair of elements
     * that differ under the != operator.
     */
    private boolean compareArray(Object[] a1, Object[] a2) {
        if (a1.length != a2.length)
            return false;
        for (int i = 0; i < a1.length; i++)
            if (a1[i] != a2[i])
                return false;

        return true;
    }

    private void animateDoorbell() {
        frameAnim.start();
    }

    /**
     * Parameters are initialised before every switch, so the flashlight works no matter which call
     * happens first. Errors are only logged.
     */
    public void turnOnFlashLight() {
        try {
            mCameraHelper.initCameraParameters();
            mCameraHelper.turnOnFlashLight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOffFlashLight() {
        try {
            mCameraHelper.initCameraParameters();
            mCameraHelper.turnOffFlashLight();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getAutoRotateStatus() {
        try {
            Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
        } catch (Exception e) {
        }
    }

    private void getSoundAudioProfile() {
        try {
            audioManager.getRingerMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The flag means silence: true sets RINGER_MODE_SILENT and false sets RINGER_MODE_NORMAL.
     */
    private void setSoundStatus(boolean status) {
        try {
            if (!status) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the torch flag on to the matching flashlight method.
     */
    private void setTorchEnabled(boolean status) {

        if (status) {
            try {
                turnOnFlashLight();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                turnOffFlashLight();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Starts the data-usage settings screen through its component name. If no such component
     * exists, the exception is only logged.
     */
    public void openSetting() {
        try {
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.setComponent(new ComponentName(SETTINGS_PACKAGE,
                    SETTINGS_CLASS_DATA_USAGE_SETTINGS));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reaches the connectivity manager's private "mService" field through reflection and calls its
     * setMobileDataEnabled(boolean) method. Every reflection failure is thrown to the caller,
     * which handles each kind separately.
     */
    private void setMobileDataEnabled(Context context, boolean enabled)
            throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        final ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final Class conmanClass = Class.forName(conman.getClass().getName());
        final Field iConnectivityManagerField = conmanClass
                .getDeclaredField("mService");
        iConnectivityManagerField.setAccessible(true);
        final Object iConnectivityManager = iConnectivityManagerField
                .get(conman);
        final Class iConnectivityManagerClass = Class
                .forName(iConnectivityManager.getClass().getName());
        final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
        setMobileDataEnabledMethod.setAccessible(true);

        setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
    }

    /**
     * Disarms the camera first, so the action runs once. Without camera permission it only asks
     * for it, and the camera is not opened after the permission is granted. With permission it
     * starts an image-capture activity.
     */
    private void openCamera() {
        cameraActive = false;
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath());
                startActivity(cameraIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disarms the calculator, then looks for the first installed app whose label is exactly
     * "Calculator". matches needs the whole label to match, so a label like "My Calculator" is
     * skipped. If nothing matches, or the app has no launch intent, nothing is opened.
     */
    public void openCalculatorApp() {
        calcActive = false;
        try {
            if (appList.size() >= 1) {

                int index = 0;
                for (index = 0; index < appList.size(); index++) {
                    String settingApp = (String) appList.get(index).get(
                            "appName");

                    if (settingApp.matches("Calculator")) {

                        break;
                    }

                }
                // no calculator found: nothing to open
                if (index >= appList.size()) {
                    return;
                }

                String packageMainActivityName = (String) appList.get(index)
                        .get("packageName"); // storing package name
                Intent starter = packageManager
                        .getLaunchIntentForPackage(packageMainActivityName);
                if (starter != null) {
                    starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(starter);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onPanelSlide(View view, float slideOffset) {
    }

    /**
     * Keeps panel dragging enabled only while the panel is open. Going from collapsed to dragging
     * disables touch and clears mSliderOpened. Reaching expanded from dragging, or starting to
     * drag from expanded, enables it. Settling back to collapsed disables it.
     */
    public void onPanelStateChanged(View view, PanelState previousState,
                                    PanelState newState) {
        if (slidingLayout.getPanelHeight() <= 10) {

        }

        if (previousState.equals(PanelState.COLLAPSED)
                && newState.equals(PanelState.DRAGGING)) {
            mSliderOpened = false;
            slidingLayout.setTouchEnabled(false);
        } else if (newState.equals(PanelState.EXPANDED)
                && previousState.equals(PanelState.DRAGGING)) {

            slidingLayout.setTouchEnabled(true);
        }

        if (previousState.equals(PanelState.EXPANDED)
                && newState.equals(PanelState.DRAGGING)) {

            slidingLayout.setTouchEnabled(true);

        } else if (newState.equals(PanelState.COLLAPSED)
                && previousState.equals(PanelState.DRAGGING)) {
            slidingLayout.setTouchEnabled(false);

        }

        // An anchored stop is never kept: landing there from a drag snaps the panel back to
        // collapsed.
        if (previousState.equals(PanelState.DRAGGING)
                && newState.equals(PanelState.ANCHORED)) {
            slidingLayout.setTouchEnabled(false);

            slidingLayout.setPanelState(PanelState.COLLAPSED);
        }

        // Dragging away from the anchored state snaps the panel to fully expanded.
        if (previousState.equals(PanelState.ANCHORED)
                && newState.equals(PanelState.DRAGGING)) {
            slidingLayout.setTouchEnabled(true);

            slidingLayout.setPanelState(PanelState.EXPANDED);
        }

    }


    /**
     * Runs for every progress change on the four code bars, from the user or from code. It plays a
     * click and vibrates if those settings are on, then stores the position in the slot that
     * belongs to the bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (prefs2.getBoolean("isSound", true)) {
                stopPlaying(clickSound);
                clickSound = MediaPlayer.create(NewDoorLockMain.this,
                        R.raw.click);
                clickSound.seekTo(0);
                clickSound.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (prefs2.getBoolean("isVibration", false)) {
            vibrator.vibrate(30);
        }
        // Bars are told apart by view id. Any other id leaves enteredCode unchanged.
        switch (seekBar.getId()) {
            case R.id.firstSeekBar:
                enteredCode[0] = progress;
                break;
            case R.id.secondSeekBar:
                enteredCode[1] = progress;
                break;
            case R.id.thirldSeekBar:
                enteredCode[2] = progress;
                break;
            case R.id.fourSeekBar:
                enteredCode[3] = progress;
                break;
            default:
                break;
        }
    }

    /**
     * Stops and releases a player. Null is skipped. The released player cannot be used again,
     * which is why each caller creates a new one afterwards.
     */
    private void stopPlaying(MediaPlayer player) {
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


    }

    /**
     * Checks the code on each touch event the lock image receives. It plays the lock sound and
     * turns the lock 30 degrees over 500 ms around a pivot at the left edge and 70% of its height.
     * It then compares the codes. Returning false leaves the event unconsumed.
     */
    public boolean onTouch(View view, MotionEvent motionevent) {
        try {
            if (prefs2.getBoolean("isSound", true)) {
                try {
                    stopPlaying(doorLockSound);
                    doorLockSound = MediaPlayer.create(this, R.raw.doorlock);
                    doorLockSound.seekTo(0);
                    doorLockSound.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            RotateAnimation rotateanimation = new RotateAnimation(0.0F, 30F,
                    Animation.ABSOLUTE, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.7F);
            rotateanimation.setInterpolator(new LinearInterpolator());
            rotateanimation.setDuration(500L);
            rotateanimation.setFillEnabled(true);
            rotateanimation.setFillAfter(true);
            lockImage.startAnimation(rotateanimation);

            // Match: the background becomes transparent, the lock layout runs the opening
            // animation with a creaking sound at its start, and the end handler finishes the
            // unlock.
            if (compareArray(correctCode, enteredCode)) {

                rlDoorLockMain.setBackgroundResource(android.R.color.transparent);
                Animation myAnim = AnimationUtils.loadAnimation(this,
                        R.anim.animation);
                myAnim.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        if (prefs2.getBoolean("isSound", true)) {
                            try {
                                stopPlaying(creakingSound);
                                creakingSound = MediaPlayer.create(
                                        NewDoorLockMain.this, R.raw.creakingdoor);
                                creakingSound.seekTo(0);
                                creakingSound.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    // Alternates the ad. With showadCount 1 the count is reset to 0 and showAd
                    // stays false, so the promotion branch runs. Otherwise showAd becomes true and
                    // the count is incremented and saved. Example: 0 leads to an interstitial and
                    // stores 1; the next unlock, in a fresh screen, stores 0 and tries the
                    // promotion.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (adCount == 1) {
                            prefs2.edit().putInt("showadCount", 0).commit();
                        } else {
                            showAd = true;
                            adCount++;
                            prefs2.edit().putInt("showadCount", adCount)
                                    .commit();
                        }

                        // An armed camera wins over an armed calculator; only one of them runs for
                        // each unlock.
                        if (cameraActive) {
                            openCamera();
                        } else if (calcActive) {
                            openCalculatorApp();
                        }
                        InitAdmobInterstitial();
                    }
                });
                // The layout is set to GONE right after its animation starts. The end listener
                // still fires and carries out the rest of the unlock.
                lockLayout.startAnimation(myAnim);
                lockLayout.setVisibility(View.GONE);
            } else {
                // Mismatch: a long 300 ms vibration marks the failure, whatever the vibration
                // setting.
                vibrator.vibrate(300);

                // The counter is kept in preferences, so failures add up across sessions. Example:
                // stored 0, failures one and two save 1 and 2, and the third sees 2, resets to 0
                // and opens the forgot-password popup. Every other failure hides the button and
                // popup.
                lockCount = prefs2.getInt("showLockCount", 0);
                if (lockCount == 2) {
                    prefs2.edit().putInt("showLockCount", 0).commit();
                    actionView.setVisibility(View.VISIBLE);
                    btnForgotPassword();
                } else {
                    lockCount++;
                    prefs2.edit().putInt("showLockCount", lockCount).commit();
                    actionView.setVisibility(View.INVISIBLE);
                    popView.setVisibility(View.INVISIBLE);
                }
                // Turns the lock back from 30 to 0 degrees around the same pivot, so it closes
                // again after a wrong code.
                RotateAnimation rotateanim = new RotateAnimation(30F, 0.0F,
                        Animation.ABSOLUTE, 0.0F,
                        Animation.RELATIVE_TO_SELF, 0.7F);
                rotateanim.setInterpolator(new LinearInterpolator());
                rotateanim.setDuration(500L);
                rotateanim.setFillEnabled(true);
                rotateanim.setFillAfter(true);
                lockImage.startAnimation(rotateanim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Views of the forgot-password flow. onCreate looks them up and onForgotBtnClick switches them
     * between the security-question, contact and email panels.
     */
    private RelativeLayout rlForgotPasswordLayout, rlMainLayout;
    private TextView contactUsBtn, justContactUsBtn;
    private RelativeLayout checkButton;
    private TextView tv_question;
    private EditText answerEditText, etEmail;
    private LinearLayout llSecurityQuestion, llJustContact, llSecurityEmail, llEmailSend;
    private LinearLayout toastLayout;
    private ImageView toastImage;
    private TextView toastText;
    private Button sendEmailBtn;
    // variable for popup button
    private View popView;
    // Pop in animation
    private ScaleAnimation pop_in, pop_out;
    private ActionView actionView;

    /**
     * On API 19 and above, full-screen immersive-sticky flags are applied again each time the
     * window regains focus, so the status and navigation bars stay hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            if ( hasFocus ) {
                getWindow().getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
    /**
     * Sends the saved code to the typed address. It checks for a network, then for a blank field,
     * then the address format. The send button stays disabled until SendEmailTask reports a
     * result. The toast is shown in every branch and hidden after 4 seconds.
     */
    public void myEmailsendClick(View v) {
        String email = etEmail.getText().toString();
        int val1 = prefs2.getInt("firstSeekBar", 0), val2 = prefs2.getInt(
                "secondSeekBar", 0), val3 = prefs2.getInt("thirldSeekBar", 0), val4 = prefs2
                .getInt("fourSeekBar", 0);
        // The code goes out as one-based digits, each stored position plus one, concatenated.
        // Example: stored 0, 2, 4, 1 gives "1352". A position of 9 or more adds two digits.
        String code = "" + (val1 + 1) + (val2 + 1) + (val3 + 1) + (val4 + 1);
        if (DoorConstant.isNetworkAvailable(this)) {
            if (email.isEmpty()) {
                toastText.setText(getApplicationContext().getResources().getString(R.string.enterEmailError));
            } else {
                if (isValidEmail(email)) {
                    // Task parameters in order: the user address, the code, and the support
                    // address from resources.
                    new SendEmailTask().execute(email, code, getApplicationContext().getResources().getString(R.string.supportEmail));
                    sendEmailBtn.setEnabled(false);
                } else {
                    toastText.setText(getApplicationContext().getResources().getString(R.string.emailValidationError));
                }
            }
        } else {
            toastText.setText(getApplicationContext().getResources().getString(R.string.internetError));
        }
        toastLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toastLayout != null) {
                    toastLayout.setVisibility(View.GONE);
                }
            }
        }, 4000);
    }
    /**
     * Matches the whole input against Android's email pattern. A null input makes the matcher
     * throw; this is caught and reported as invalid.
     */
    public static final boolean isValidEmail(CharSequence target) {
        try {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Swaps the main layout for the forgot-password layout. When no security question is saved,
     * only the contact option appears. Otherwise the question and its check button appear, with
     * contact as a second option.
     */
    public void onForgotBtnClick(View v) {
        rlForgotPasswordLayout.setVisibility(View.VISIBLE);
        rlMainLayout.setVisibility(View.GONE);
        try {
            String answer = prefs2.getString("QuestionKey", "");
            if (TextUtils.isEmpty(answer)) {
                llSecurityQuestion.setVisibility(View.GONE);
                llSecurityEmail.setVisibility(View.GONE);
                llEmailSend.setVisibility(View.GONE);
                llJustContact.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.GONE);
                justContactUsBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (prefs2.getBoolean("isVibration", false)) {
                            vibrator.vibrate(30);
                        }
                        // "emailCheck" is true for an hour after a successful send. During that
                        // time the sent-confirmation panel is shown instead of the email form.
                        if (prefs2.getBoolean("emailCheck", false)) {
                            llSecurityEmail.setVisibility(View.GONE);
                            llEmailSend.setVisibility(View.VISIBLE);
                        } else {
                            llEmailSend.setVisibility(View.GONE);
                            llSecurityEmail.setVisibility(View.VISIBLE);
                        }
                        llJustContact.setVisibility(View.GONE);
                        checkButton.setVisibility(View.GONE);
                        sendEmailBtn.setEnabled(true);
                        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                        try {
                            // Fills the email field from the device accounts whose names look like
                            // email addresses. If several match, the last one wins; if none match,
                            // null is passed to setText.
                            Account[] accounts = AccountManager.get(NewDoorLockMain.this).getAccounts();
                            String email = null;
                            for (Account account : accounts) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    email = account.name;
                                }
                            }
                            etEmail.setText(email);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                llSecurityQuestion.setVisibility(View.VISIBLE);
                llSecurityEmail.setVisibility(View.GONE);
                llJustContact.setVisibility(View.GONE);
                llEmailSend.setVisibility(View.GONE);
                checkButton.setVisibility(View.VISIBLE);
                checkButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (prefs2.getBoolean("isVibration", false)) {
                            vibrator.vibrate(30);
                        }
                        // A correct answer sets "openResetPassword", opens the settings screen and
                        // finishes this one. A wrong or empty answer shows the message that
                        // checkSecret chose and hides it after 5 seconds.
                        if (checkSecret() == 1) {
                            prefs2.edit().putBoolean("openResetPassword", true).commit();
                            startActivity(new Intent(NewDoorLockMain.this, NewDoorSettings.class));
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            finish();
                            return;
                        }
                        toastImage.setImageResource(android.R.drawable.stat_notify_error);
                        toastLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (toastLayout != null) {
                                    toastLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 5000);
                    }
                });
                contactUsBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (prefs2.getBoolean("isVibration", false)) {
                            vibrator.vibrate(30);
                        }
                        if (prefs2.getBoolean("emailCheck", false)) {
                            llSecurityEmail.setVisibility(View.GONE);
                            llEmailSend.setVisibility(View.VISIBLE);
                        } else {
                            llEmailSend.setVisibility(View.GONE);
                            llSecurityEmail.setVisibility(View.VISIBLE);
                        }
                        llJustContact.setVisibility(View.GONE);
                        llSecurityQuestion.setVisibility(View.GONE);
                        checkButton.setVisibility(View.GONE);
                        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                        try {
                            Account[] accounts = AccountManager.get(NewDoorLockMain.this).getAccounts();
                            String email = null;
                            for (Account account : accounts) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    email = account.name;
                                }
                            }
                            etEmail.setText(email);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendEmailBtn.setEnabled(true);
                    }
                });
                // The saved question is a view id stored as a string and matched against the nine
                // question ids. An unknown id leaves the question text as it was. A non-numeric
                // value throws NumberFormatException, which the outer catch logs.
                String getQuestion = prefs2.getString("QuestionKey", "");
                if (!getQuestion.isEmpty()) {
                    int id = Integer.parseInt(getQuestion);
                    switch (id) {
                        case R.id.tv1:
                            tv_question.setText(getResources().getString(R.string.password_question_01));
                            break;
                        case R.id.tv2:
                            tv_question.setText(getResources().getString(R.string.password_question_02));
                            break;
                        case R.id.tv3:
                            tv_question.setText(getResources().getString(R.string.password_question_03));
                            break;
                        case R.id.tv4:
                            tv_question.setText(getResources().getString(R.string.password_question_04));
                            break;
                        case R.id.tv5:
                            tv_question.setText(getResources().getString(R.string.password_question_05));
                            break;
                        case R.id.tv6:
                            tv_question.setText(getResources().getString(R.string.password_question_06));
                            break;
                        case R.id.tv7:
                            tv_question.setText(getResources().getString(R.string.password_question_07));
                            break;
                        case R.id.tv8:
                            tv_question.setText(getResources().getString(R.string.password_question_08));
                            break;
                        case R.id.tv9:
                            tv_question.setText(getResources().getString(R.string.password_question_09));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Menu returns from the forgot-password layout to the main one. It hides the soft keyboard and
     * reapplies the immersive flags, because the keyboard can bring the system bars back.
     */
    public void onActionBarClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_password:
                btnForgotPassword();
                break;
            case R.id.btn_menu:
                rlForgotPasswordLayout.setVisibility(View.GONE);
                rlMainLayout.setVisibility(View.VISIBLE);
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                    overlayLayout.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Toggles the popup. When it is visible, the button shows the more icon and the popup scales
     * out; otherwise the button shows the close icon and the popup scales in. clearAnimation stops
     * a half-played pop before the new one starts.
     */
    private void btnForgotPassword() {
        if (popView.getVisibility() == View.VISIBLE) {
            actionView.setAction(new MoreAction(), 1);
            popView.clearAnimation();
            popView.startAnimation(pop_out);
        } else {
            actionView.setAction(new CloseAction(), 1);
            popView.clearAnimation();
            popView.startAnimation(pop_in);
        }
    }
    /**
     * Both pops scale from the popup's top-right corner over 160 ms with acceleration. The
     * listeners are built with popView, so it must already be assigned.
     */
    private void initAnim() {
        Interpolator accelerator = new AccelerateInterpolator();
        pop_in = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        pop_out = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        pop_in.setDuration(160);
        pop_in.setInterpolator(accelerator);
        pop_in.setAnimationListener(new PopListener(popView, 0));
        pop_out.setDuration(160);
        pop_out.setInterpolator(accelerator);
        pop_out.setAnimationListener(new PopListener(popView, 1));
    }
    /**
     * Returns 1 only when the typed answer equals the saved "AnswerKey", ignoring case. An empty
     * answer is rejected first, so an empty saved answer never matches. On 0 it sets the toast
     * text to match the reason.
     */
    private int checkSecret() {
        int flag = 0;
        String secretAnswer = null;
        try {
            secretAnswer = answerEditText.getText().toString();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(secretAnswer)) {
            toastText.setText(R.string.password_answer_null_toast);
        } else if (secretAnswer.equalsIgnoreCase(prefs2.getString("AnswerKey", ""))) {
            flag = 1;
        } else {
            toastText.setText(R.string.lock_check_toast_error);
        }
        return flag;
    }
    /**
     * Sends the code email off the main thread. onPreExecute shows a sending toast, doInBackground
     * makes the request, and onPostExecute reports the result and updates the layouts.
     */
    private class SendEmailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return sendEmailRequest(params);
        }

        protected String sendEmailRequest(String... params) {
            String resultCheck = "false";
            try {
                // Builds a GET URL from the stored mail-service base with each parameter
                // URL-encoded in UTF-8, plus the package name of this app.
                String url = prefs2.getString("mailServiceUrl", "https://mailservice.example") + "/adservices/studio.php?operation=SendEmail&accountemail=" + URLEncoder.encode(params[2], "UTF-8") + "&useremail=" + URLEncoder.encode(params[0], "UTF-8") + "&pass=" + URLEncoder.encode(params[1], "UTF-8") + "&type=doorlock&appname=" + getApplication().getPackageName();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
                httpResponse.getEntity();
                // Success means only that execute returned without throwing. The HTTP status and
                // body are not checked.
                resultCheck = "true";
            } catch (Exception e) {
                e.printStackTrace();
                resultCheck = "false";
            }
            return resultCheck;
        }

        /**
         * Failure re-enables the send button and hides its toast after 3 seconds. Success shows
         * the confirmation, then after 4 seconds returns to the main layout and sets "emailCheck".
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("false")) {
                    toastText.setText(getApplicationContext().getResources().getString(R.string.emailNotSend));
                    toastLayout.setVisibility(View.VISIBLE);
                    sendEmailBtn.setEnabled(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (toastLayout != null) {
                                toastLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 3000);
                } else {
                    toastText.setText(getApplicationContext().getResources().getString(R.string.emailSendSuccess));
                    toastLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (toastLayout != null) {
                                rlMainLayout.setVisibility(View.VISIBLE);
                                toastLayout.setVisibility(View.GONE);
                                rlForgotPasswordLayout.setVisibility(View.GONE);
                                prefs2.edit().putBoolean("emailCheck", true).commit();
                            }
                        }
                    }, 4000);
                    // Posts a runnable that clears "emailCheck" again, so after an hour the email
                    // form is offered instead of the sent panel.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            prefs2.edit().putBoolean("emailCheck", false).commit();
                        }
                    };
                    handler.postAtTime(runnable, System.currentTimeMillis() + interval);
                    handler.postDelayed(runnable, interval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toastText.setText(getApplicationContext().getResources().getString(R.string.emailSending));
            toastLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (toastLayout != null) {
                                toastLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 2000);
        }
    }
    /**
     * Plays the bounce once now. After 6 seconds it cancels any earlier repeat loop and starts
     * likeAnimRunnable on a new handler, so calling it twice does not run two loops.
     */
    static void animateGift(final LikeButton likeButton,
                            final Animation bouncey) {
        likeButton.startAnimation(bouncey);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (likeHandler != null) {
                    likeHandler.removeCallbacks(likeAnimRunnable);
                }
                likeHandler = new Handler();
                likeHandler.postDelayed(likeAnimRunnable, 0);
            }
        }, 6000);
    }
    /**
     * Calls LikeButton.myAnimation, then schedules itself 20 seconds later, so it repeats until
     * its callbacks are removed from likeHandler.
     */
    static Runnable likeAnimRunnable = new Runnable() {
        @Override
        public void run() {
            LikeButton.myAnimation();
            likeHandler.postDelayed(this, 20000);
        }
    };
    /**
     * Fetches the full-screen promotion. Status, image URL and redirect URL go into DoorConstant
     * statics, and the image is loaded into ivFullScreen. Static, so it reaches prefs2, act and
     * the views only through the static fields.
     */
    private static class FullScreenPromotion extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonObject = null;
            HttpPost httpPost;
            HttpResponse httpResponse;
            String jsonResult;
            // POSTs to the stored service base URL, or to DoorConstant.defaultServiceUrl when none
            // is stored, with a fixed promotion query.
            httpPost = new HttpPost(prefs2.getString("serviceUrl", DoorConstant.defaultServiceUrl) + "/adservices/studio.php?operation=GetPromossion&app_name=com.muhabbatpoint.door.lock.screen.free&type=fullscreen");
            try {
                httpResponse = new DefaultHttpClient().execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                jsonResult = EntityUtils.toString(entity);
                jsonObject = new JSONObject(jsonResult);
                if (jsonObject != null) {
                    try {
                        // Fetching Status
                        DoorConstant.jsonResult = jsonObject.getJSONObject("result")
                                .getJSONObject("fullscreen");

                        // These fields come from result.fullscreen in the JSON. A missing key
                        // stops the remaining assignments, and the earlier values stay in
                        // DoorConstant.
                        DoorConstant.status = DoorConstant.jsonResult.getString("status");
                        DoorConstant.image_url = DoorConstant.jsonResult.getString("image_url");
                        DoorConstant.redirect_url = DoorConstant.jsonResult.getString("redirect_url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Loads the image only when the status is "1". Its callback sets img_success, which
         * InitAdmobInterstitial checks later.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (DoorConstant.status.equalsIgnoreCase("1")) {
                    Picasso.with(act).load(DoorConstant.image_url).into(ivFullScreen, new Callback() {
                        @Override
                        public void onError() {
                            img_success = false;
                        }

                        @Override
                        public void onSuccess() {
                            img_success = true;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                img_success = false;
            }
        }
    }

    /**
     * Looks up the premium-app link, stores the response and URL in preferences, and shows or
     * hides the gift. It ends by setting "ServiceCheck" so onCreate skips the lookup until the
     * throttle time passes.
     */
    private static class PremiumAppLink extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonObject = null;
            HttpPost httpPost;
            HttpResponse httpResponse;
            String jsonResult;
            httpPost = new HttpPost(prefs2.getString("serviceUrl", DoorConstant.defaultServiceUrl) + "/adservices/studio.php?operation=GetPremiumApp");
            try {
                httpResponse = new DefaultHttpClient().execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();
                jsonResult = EntityUtils.toString(entity);
                jsonObject = new JSONObject(jsonResult);
                if (jsonObject != null) {
                    try {
                        // Fetching response
                        DoorConstant.premiumAppResponse = jsonObject.getString("response");
                        // The redirect URL is read only for a "true" response; otherwise
                        // DoorConstant.premiumAppUrl keeps its previous value.
                        if (DoorConstant.premiumAppResponse.equalsIgnoreCase("true")) {
                            DoorConstant.premiumAppUrl = jsonObject.getJSONObject("result").getJSONObject("premium").getString("redirect_url");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Both branches save the response and URL, so the gift check in onCreate works
                // even without a network.
                if (DoorConstant.premiumAppResponse.equalsIgnoreCase("true")) {
                    prefs2.edit().putString("ServiceResponse", DoorConstant.premiumAppResponse).commit();
                    giftLayout.setVisibility(View.VISIBLE);
                    giftButton.setVisibility(View.VISIBLE);
                    animateGift(giftButton, bounceAnim);
                    prefs2.edit().putString("premiumAppUrl", DoorConstant.premiumAppUrl).commit();
                } else {
                    giftLayout.setVisibility(View.GONE);
                    giftButton.setVisibility(View.GONE);
                    prefs2.edit().putString("ServiceResponse", DoorConstant.premiumAppResponse).commit();
                    prefs2.edit().putString("premiumAppUrl", DoorConstant.premiumAppUrl).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after both branches, even when the request or parsing failed.
            prefs2.edit().putBoolean("ServiceCheck", true).commit();
        }
    }
}

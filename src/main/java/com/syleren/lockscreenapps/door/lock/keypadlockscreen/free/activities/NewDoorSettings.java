/*
 * Settings screen for the lock screen. It reads five on/off flags from the "lock_prefs"
 * preferences and shows one button of each On/Off pair plus a status text, and clicks write the
 * flag back or open a child screen whose result is applied in onActivityResult. On creation it
 * also asks for overlay, system-settings-write and runtime permissions, may open password setup or
 * the user guide, and loads banner and interstitial ads. Once per interval it fetches a
 * premium-app link in a background task that shows or hides a gift button. The preferences, gift
 * views and animation handler are static so that task and the static helpers can reach them, and
 * onCreate must have run before any of them is used.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.store.Store;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorAppRater;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorConstant;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorLockService;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorUserGuid;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.like.LikeButton;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NewDoorSettings extends Activity {

    /**
     * Static so the static nested PremiumAppLink and the static checkOverlayPermission can use it;
     * checkOverlayPermission runs before the assignment in onCreate and creates it itself when it
     * is still null.
     */
    private static SharedPreferences sharedpreferences;
    /**
     * Result of the most recent checkOverlayPermission call; it is only read inside that method.
     */
    private static boolean permission = false;
    /**
     * Request code for the system overlay-permission screen; onActivityResult reopens that screen
     * when it returns cancelled and overlays are still not allowed.
     */
    private  static final int REQUEST_WINDOW_ALERT = 101;

    /**
     * Each On/Off pair mirrors one flag: the On button shows while the flag is true and the Off
     * button while it is false, so clicking the visible Off button is what switches a setting on.
     */
    Button protectionOnButton, protectionOffButton, soundOnButton, soundOffButton, vibrationOnButton, vibrationOffButton, photoOnThemeOnButton, photoOnThemeOffButton, timeOnButton, timeOffButton;
    TextView protectionStatusText, soundStatusText, vibrationStatusText, photoOnThemeStatusText, timeStatusText, settingText;
    TextView protectionTitleText, soundTitleText, vibrationTitleText, photoOnThemeTitleText, timeTitleText;
    /**
     * Copies of the preference keys isActivate, isSound, isVibration, isPhotoOnTheme and is_12;
     * only toggleButtonsVisibility reads them, and every caller rereads preferences into them
     * first.
     */
    boolean protectionEnabled, soundEnabled, vibrationEnabled, photoOnThemeEnabled, useTwelveHour;
    /**
     * Static so the static InitAdmobInterstitial can show it; it is created in onCreate, and an
     * earlier call throws a NullPointerException that InitAdmobInterstitial catches.
     */
    public static PublisherInterstitialAd interstitialAd;
    Vibrator mVibrator;

    /**
     * Instance set in onCreate and used as the context for the network check in static methods.
     */
    private static Activity act;
    static LikeButton giftButton;
    static Animation bounceAnimation;
    static LinearLayout giftLayout;
    /**
     * Runs the repeating like animation; startGiftAnimation removes animationTask from the old
     * handler before replacing it, so at most one loop is posted.
     */
    static Handler animationHandler;


    /**
     * Order matters: the permission prompts start first but do not block, views are looked up
     * before any listener or toggleButtonsVisibility touches them, and preferences are loaded
     * before the premium-link and ad code reads them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; after content is set it throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        setContentView(R.layout.new_door_settings);

        // On API 23 and above without overlay permission this opens the system overlay settings
        // with REQUEST_WINDOW_ALERT, and the rest of onCreate continues without waiting for the
        // answer.
        checkOverlayPermission(this);

        // Writing system settings on API 23 and above needs a grant made on a settings screen
        // rather than the runtime dialog; code 103 lets onActivityResult reopen that screen if it
        // comes back cancelled and the grant is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 103);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // The answer arrives in onRequestPermissionsResult with request code 1010.
        permissionCheckingMultiple();

        // One asset font is applied to every status and title text below.
        Typeface font = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");

        protectionOnButton = findViewById(R.id.btnProtectionOn);
        protectionOffButton = findViewById(R.id.btnProtectionOff);
        protectionStatusText = findViewById(R.id.tvProtectionStatus);
        protectionStatusText.setTypeface(font);

        soundOnButton = findViewById(R.id.btnSoundOn);
        soundOffButton = findViewById(R.id.btnSoundOff);
        soundStatusText = findViewById(R.id.tvSoundStatus);
        soundStatusText.setTypeface(font);

        vibrationOnButton = findViewById(R.id.btnVibrationOn);
        vibrationOffButton = findViewById(R.id.btnVibrationOff);
        vibrationStatusText = findViewById(R.id.tvVibrationStatus);
        vibrationStatusText.setTypeface(font);

        photoOnThemeOnButton = findViewById(R.id.btnPhotoOnThemeOn);
        photoOnThemeOffButton = findViewById(R.id.btnPhotoOnThemeOff);
        photoOnThemeStatusText = findViewById(R.id.tvPhotoOnThemeStatus);
        photoOnThemeStatusText.setTypeface(font);

        timeOnButton = findViewById(R.id.btnTimeOn);
        timeOffButton = findViewById(R.id.btnTimeOff);
        timeStatusText = findViewById(R.id.tvTimeStatus);
        timeStatusText.setTypeface(font);

        settingText = findViewById(R.id.settingTxt);
        protectionTitleText = findViewById(R.id.tvProtectionTitle);
        soundTitleText = findViewById(R.id.tvSoundTitle);
        vibrationTitleText = findViewById(R.id.tvVibrationTitle);
        photoOnThemeTitleText = findViewById(R.id.tvPhotoOnThemeTitle);
        timeTitleText = findViewById(R.id.tvTimeTitle);

        settingText.setTypeface(font);
        protectionTitleText.setTypeface(font);
        soundTitleText.setTypeface(font);
        vibrationTitleText.setTypeface(font);
        photoOnThemeTitleText.setTypeface(font);
        timeTitleText.setTypeface(font);

        sharedpreferences = getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);

        MobileAds.initialize(this, getApplicationContext().getResources().getString(R.string.admob_app_id));

        try {
            // One-shot flag: it is cleared before the password screen starts, so that screen opens
            // only once; its result comes back as code 0 and is handled like a new password setup.
            if (sharedpreferences.getBoolean("openResetPassword", false)) {
                sharedpreferences.edit().putBoolean("openResetPassword", false).commit();
                Intent i = new Intent(this, NewDoorResetPassword.class);
                i.putExtra("which", "1st");
                startActivityForResult(i, 0);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // isFirstTime is not written in this class, so the guide opens on each creation while the
        // key is absent or true.
        if (sharedpreferences.getBoolean("isFirstTime", true)) {
            Intent i = new Intent(this, DoorUserGuid.class);
            startActivity(i);
        }

        act = this;


        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bouncex);
        giftButton = findViewById(R.id.ivGift);
        giftLayout = findViewById(R.id.llGift);


        // Vibrates 30 ms when vibration is on, opens the stored premium link unless it equals
        // "noURL" ignoring case, and hides both gift views in every case, including when no app
        // handles the link.
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    if (sharedpreferences.getBoolean("isVibration", false)) {
                        mVibrator.vibrate(30);
                    }

                    if (sharedpreferences.getString("premiumAppUrl", DoorConstant.premiumAppUrl).equalsIgnoreCase("noURL")) {
                        Toast.makeText(getApplicationContext(), "No URL Found!", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedpreferences.getString("premiumAppUrl", DoorConstant.premiumAppUrl)));
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }

                giftLayout.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);
            }
        });

        // Same steps as the gift button listener, so a tap on the surrounding layout behaves like
        // a tap on the button.
        giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sharedpreferences.getBoolean("isVibration", false)) {
                        mVibrator.vibrate(30);
                    }

                    if (sharedpreferences.getString("premiumAppUrl", DoorConstant.premiumAppUrl).equalsIgnoreCase("noURL")) {
                        Toast.makeText(getApplicationContext(), "No URL Found!", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedpreferences.getString("premiumAppUrl", DoorConstant.premiumAppUrl)));
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }

                giftLayout.setVisibility(View.GONE);
                giftButton.setVisibility(View.GONE);

            }
        });

        // the premium app link is refreshed at most once every 24 hours
        if (sharedpreferences.getLong("serviceCallTime", 0) == 0) {
            // First run, when the stored time is 0: only the next refresh time is stored, and
            // ServiceCheck keeps its default false so the fetch below still runs when online.
            DoorConstant.expectedTime = System.currentTimeMillis() + DoorConstant.interval;
            sharedpreferences.edit().putLong("serviceCallTime", DoorConstant.expectedTime).commit();
        } else {
            // Once the deadline has passed, ServiceCheck is reset so the fetch runs again, and the
            // deadline moves forward from now. For example, with a stored time of 1,000 and a
            // current time of 1,500, the new stored time is 1,500 plus DoorConstant.interval.
            if (System.currentTimeMillis() >= sharedpreferences.getLong("serviceCallTime", 0)) {
                sharedpreferences.edit().putBoolean("ServiceCheck", false).commit();
                DoorConstant.expectedTime = System.currentTimeMillis() + DoorConstant.interval;
                sharedpreferences.edit().putLong("serviceCallTime", DoorConstant.expectedTime).commit();
            }
        }


        try {
            if (DoorConstant.isNetworkAvailable(this)) {
                // Shows the gift from cached values before any fetch: the stored response must
                // differ from "noResponse" and the stored link from "noURL", with the DoorConstant
                // values used when the keys are unset.
                if (!sharedpreferences.getString("ServiceResponse", DoorConstant.premiumAppResponse).equalsIgnoreCase("noResponse")) {
                    if (!sharedpreferences.getString("premiumAppUrl", DoorConstant.premiumAppUrl).equalsIgnoreCase("noURL")) {

                        giftLayout.setVisibility(View.VISIBLE);
                        giftButton.setVisibility(View.VISIBLE);
                        startGiftAnimation(giftButton, bounceAnimation);
                    }
                }

                // onPostExecute sets ServiceCheck to true whatever the outcome, so the task runs
                // at most once per deadline period unless the fetch never completes.
                if (!sharedpreferences.getBoolean("ServiceCheck", false)) {
                    new PremiumAppLink().execute();

                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            InitAdmobBanner();

            // Created and loaded at once so that a later click handler can show it through
            // InitAdmobInterstitial.
            interstitialAd = new PublisherInterstitialAd(this);
            interstitialAd.setAdUnitId(getApplicationContext().getResources().getString(R.string.admob_interstitial_id));

            interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Sound defaults to on, and every other flag defaults to off when its key is missing.
        protectionEnabled = sharedpreferences.getBoolean("isActivate", false);
        soundEnabled = sharedpreferences.getBoolean("isSound", true);
        useTwelveHour = sharedpreferences.getBoolean("is_12", false);
        photoOnThemeEnabled = sharedpreferences.getBoolean("isPhotoOnTheme", false);
        vibrationEnabled = sharedpreferences.getBoolean("isVibration", false);

        toggleButtonsVisibility();


        // The update check and rating prompt run only when the network is available; act was set
        // above, so it is not null here.
        try {
            if (DoorConstant.isNetworkAvailable(act)) {
                UpdateChecker checker = new UpdateChecker(this);
                UpdateChecker.setStore(Store.GOOGLE_PLAY);
                checker.start();
                DoorAppRater.app_launched(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the bottom banner only when online; otherwise the ad view is left without a request.
     */
    private void InitAdmobBanner() {

        if (DoorConstant.isNetworkAvailable(NewDoorSettings.this)) {
            try {
                AdRequest adBannerRequest = new AdRequest.Builder().build();
                AdView adView;
                adView = findViewById(R.id.adViewBottom);
                adView.loadAd(adBannerRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * When an interstitial is loaded it is shown and the next one is requested right away. When
     * none is loaded it only starts a load, so a later click can show it, and when offline it does
     * nothing.
     */
    public static void InitAdmobInterstitial() {
        try {
            if (DoorConstant.isNetworkAvailable(act)) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();

                    interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                } else {
                    interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Code 1010 comes back from the app-details settings opened by the force alert, so the
        // runtime permissions are checked and requested again.
        if (requestCode == 1010) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionCheckingMultiple();
            }
        } else if (requestCode == 0) {
            if (sharedpreferences.getBoolean("isPassword", false)) {
                sharedpreferences.edit().putBoolean("isActivate", true).commit();

                Intent i = new Intent(this, DoorLockService.class);
                startService(i);
            } else {
                sharedpreferences.edit().putBoolean("isActivate", false).commit();
            }


            // Each result branch rereads all five flags before redrawing, because the child
            // screens write preferences directly.
            protectionEnabled = sharedpreferences.getBoolean("isActivate", false);
            useTwelveHour = sharedpreferences.getBoolean("is_12", false);
            soundEnabled = sharedpreferences.getBoolean("isSound", true);
            photoOnThemeEnabled = sharedpreferences.getBoolean("isPhotoOnTheme", false);
            vibrationEnabled = sharedpreferences.getBoolean("isVibration", false);

            toggleButtonsVisibility();
        } else if (requestCode == 1) {
            if (!sharedpreferences.getBoolean("isPassword", true)) {
                sharedpreferences.edit().putBoolean("isActivate", false).commit();

                Intent i = new Intent(this, DoorLockService.class);
                stopService(i);
                Toast.makeText(getBaseContext(), "Lock screen disabled", Toast.LENGTH_SHORT).show();
            } else {
                sharedpreferences.edit().putBoolean("isActivate", true).commit();
            }

            protectionEnabled = sharedpreferences.getBoolean("isActivate", false);
            useTwelveHour = sharedpreferences.getBoolean("is_12", false);
            soundEnabled = sharedpreferences.getBoolean("isSound", true);
            photoOnThemeEnabled = sharedpreferences.getBoolean("isPhotoOnTheme", false);
            vibrationEnabled = sharedpreferences.getBoolean("isVibration", false);

            toggleButtonsVisibility();
        } else if (requestCode == 20) {

            // Code 20 returns from the photo chooser, and the photo flag follows whether
            // picturePath is non-empty; a missing path defaults to "" and so turns the flag off.
            try {
                if (sharedpreferences.getString("picturePath", "").isEmpty()) {
                    sharedpreferences.edit().putBoolean("isPhotoOnTheme", false).commit();
                } else {
                    sharedpreferences.edit().putBoolean("isPhotoOnTheme", true).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sharedpreferences.edit().putBoolean("isPhotoOnTheme", false).commit();
            }

            protectionEnabled = sharedpreferences.getBoolean("isActivate", false);
            useTwelveHour = sharedpreferences.getBoolean("is_12", false);
            soundEnabled = sharedpreferences.getBoolean("isSound", true);
            photoOnThemeEnabled = sharedpreferences.getBoolean("isPhotoOnTheme", false);
            vibrationEnabled = sharedpreferences.getBoolean("isVibration", false);

            toggleButtonsVisibility();
        } else if (requestCode == 103 && resultCode == RESULT_CANCELED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 103);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == REQUEST_WINDOW_ALERT && resultCode == RESULT_CANCELED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_WINDOW_ALERT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            getWindow().closeAllPanels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrates here and again in onMoreAppsClick, so a tap gives two 30 ms pulses when vibration
     * is on.
     */
    public void moreAppsClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        onMoreAppsClick();
    }

    public void onMoreAppsClick() {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse("https://play.google.com/store/search?q=examplestudio"));
        startActivity(browser);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Handles only the first denied permission in the reply. If a rationale may be shown, that
        // one permission is requested again with 1010 and its reply comes back here; otherwise the
        // blocking alert opens. An empty result array does nothing.
        switch (requestCode) {
            case 1010: {
                Log.e("SetttingActivity", "onActivityResult onRequest:" + requestCode);
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (shouldShowRequestPermissionRationale(permissions[i])) {
                                    permissionCheckingSingle(permissions[i]);

                                } else {
                                    show_permission_force_alert(permissions[i]);
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * When any one of the five is missing, all five are requested together, including those
     * already granted; below API 23 nothing is requested.
     */
    public void permissionCheckingMultiple() {


        int cameraPermission = ContextCompat.checkSelfPermission(NewDoorSettings.this.getApplicationContext(), Manifest.permission.CAMERA);
        int smsPermission = ContextCompat.checkSelfPermission(NewDoorSettings.this.getApplicationContext(), Manifest.permission.READ_SMS);
        int callLogPermission = ContextCompat.checkSelfPermission(NewDoorSettings.this.getApplicationContext(), Manifest.permission.READ_CALL_LOG);
        int storagePermission = ContextCompat.checkSelfPermission(NewDoorSettings.this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int accountsPermission = ContextCompat.checkSelfPermission(NewDoorSettings.this.getApplicationContext(), Manifest.permission.GET_ACCOUNTS);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED || smsPermission != PackageManager.PERMISSION_GRANTED || callLogPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED || accountsPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NewDoorSettings.this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS}, 1010);

            }

        }
    }

    /**
     * Uses request code 1010 too, so the reply goes back through the same loop in
     * onRequestPermissionsResult.
     */
    public void permissionCheckingSingle(String permit) {


        int permission = ContextCompat.checkSelfPermission(NewDoorSettings.this.getApplicationContext(), permit);


        if (permission != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NewDoorSettings.this.requestPermissions(new String[]{permit}, 1010);

            }

        }


    }

    /**
     * Visible while the photo flag is off. It opens the photo chooser, and the flag is decided by
     * the code 20 result rather than here.
     */
    public void photoOffClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        Intent i = new Intent(NewDoorSettings.this, NewDoorChoosePhoto.class);
        startActivityForResult(i, 20);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        InitAdmobInterstitial();
    }

    /**
     * Visible while the photo flag is on. It turns the flag off at once and clears the stored
     * path, so a later code 20 check also sees it as empty.
     */
    public void photoOnClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        // Two separate commits, so the flag and the path are written one after the other.
        sharedpreferences.edit().putBoolean("isPhotoOnTheme", false).commit();
        sharedpreferences.edit().putString("picturePath", "").commit();

        photoOnThemeOffButton.setVisibility(View.VISIBLE);
        photoOnThemeOnButton.setVisibility(View.INVISIBLE);
        photoOnThemeStatusText.setText(getResources().getString(R.string.status_disable));
    }

    public void privacyPolicyClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        InitAdmobInterstitial();

        Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sites.google.com/view/example-studio"));
        startActivity(privacy);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Visible while protection is off. It opens password setup with the "1st" mode, and isActivate
     * changes only when the code 0 result comes back.
     */
    public void protectionOffClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }


        Intent i = new Intent(this, NewDoorResetPassword.class);
        i.putExtra("which", "1st");
        startActivityForResult(i, 0);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        InitAdmobInterstitial();
    }

    /**
     * Visible while protection is on. It opens the password screen in "disable" mode, and the code
     * 1 result decides whether protection stays on.
     */
    public void protectionOnClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        Intent i = new Intent(this, NewDoorResetPassword.class);
        i.putExtra("which", "disable");
        startActivityForResult(i, 1);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        InitAdmobInterstitial();
    }

    public void rateUsClick(View v) {
        try {
            if (sharedpreferences.getBoolean("isVibration", false)) {
                mVibrator.vibrate(30);
            }

            String url = "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Unlike the other handlers it does not vibrate, and a missing store app is caught.
     */
    public void removeAdsClick(View v) {
        try {
            String url = "https://play.google.com/store/apps/details?id=com.examplevendor.door.lock.screen.pro";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    public void resetPasswordClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        // Reads isActivate fresh from preferences, so the answer does not depend on the field
        // being current.
        protectionEnabled = sharedpreferences.getBoolean("isActivate", false);

        if (protectionEnabled) {
            Intent i = new Intent(this, NewDoorResetPassword.class);
            i.putExtra("which", "1st");
            startActivityForResult(i, 0);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            InitAdmobInterstitial();
        } else {
            Toast.makeText(getApplicationContext(), "Please Enable Password!", Toast.LENGTH_SHORT).show();
        }
    }

    public void secretQuestionClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        Intent i = new Intent(this, NewDoorSecretQuestion.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        InitAdmobInterstitial();
    }

    public void selectThemeClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        Intent i = new Intent(this, NewDoorThemes.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        InitAdmobInterstitial();
    }

    public void shareAppClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        showShareOption(getResources().getString(R.string.share_app_text), getApplicationContext().getPackageName());
    }

    /**
     * The alert cannot be dismissed, so only its two buttons close it. "Go to Settings" opens the
     * app details with code 1010, which re-requests on return, and "Cancel" ends the whole process
     * with System.exit(0).
     */
    public void show_permission_force_alert(String permit) {

        AlertDialog alert = new AlertDialog.Builder(NewDoorSettings.this).create();
        alert.setTitle("Permission Alert");
        alert.setMessage("Please give " + permit + " Permission First");

        alert.setCancelable(false);

        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Go to Settings", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(i, 1010);
            }
        });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });

        alert.show();
    }

    /**
     * Visible while sound is off; it stores true and swaps the pair directly. The soundEnabled
     * field is not updated here, which is harmless because every toggleButtonsVisibility call is
     * preceded by a reread.
     */
    public void soundOffClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }
        sharedpreferences.edit().putBoolean("isSound", true).commit();

        soundOnButton.setVisibility(View.VISIBLE);
        soundOffButton.setVisibility(View.INVISIBLE);
        soundStatusText.setText(getResources().getString(R.string.status_enable));
    }

    /**
     * Visible while sound is on; it stores false and shows the Off button with the disabled
     * status.
     */
    public void soundOnClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }
        sharedpreferences.edit().putBoolean("isSound", false).commit();

        soundOffButton.setVisibility(View.VISIBLE);
        soundOnButton.setVisibility(View.INVISIBLE);
        soundStatusText.setText(getResources().getString(R.string.status_disable));
    }

    /**
     * Visible while is_12 is false; a true is_12 is shown as enabled.
     */
    public void timeOffClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        sharedpreferences.edit().putBoolean("is_12", true).commit();

        timeOnButton.setVisibility(View.VISIBLE);
        timeOffButton.setVisibility(View.INVISIBLE);
        timeStatusText.setText(getResources().getString(R.string.status_enable));
    }

    public void timeOnClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }
        sharedpreferences.edit().putBoolean("is_12", false).commit();

        timeOffButton.setVisibility(View.VISIBLE);
        timeOnButton.setVisibility(View.INVISIBLE);
        timeStatusText.setText(getResources().getString(R.string.status_disable));
    }

    public void userGuideClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }

        Intent i = new Intent(this, DoorUserGuid.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * The vibration check reads the old value before the write, so switching vibration on gives no
     * pulse and switching it off gives one.
     */
    public void vibrationOffClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }
        sharedpreferences.edit().putBoolean("isVibration", true).commit();

        vibrationOnButton.setVisibility(View.VISIBLE);
        vibrationOffButton.setVisibility(View.INVISIBLE);
        vibrationStatusText.setText(getResources().getString(R.string.status_enable));
    }

    public void vibrationOnClick(View v) {
        if (sharedpreferences.getBoolean("isVibration", false)) {
            mVibrator.vibrate(30);
        }
        sharedpreferences.edit().putBoolean("isVibration", false).commit();

        vibrationOffButton.setVisibility(View.VISIBLE);
        vibrationOnButton.setVisibility(View.INVISIBLE);
        vibrationStatusText.setText(getResources().getString(R.string.status_disable));
    }

    /**
     * Builds "Hi,", a newline, text, a newline, then the store details link for pkgName with a
     * feature=search_result parameter, and offers it through a chooser. The returned body is not
     * used by shareAppClick.
     */
    private String showShareOption(String text, String pkgName) {
        String shareBody = "";

        shareBody += "Hi,\n";
        shareBody += text;
        shareBody += "\n";
        shareBody += "https://play.google.com/store/apps/details?id=" + pkgName;
        shareBody += "&feature=search_result";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(intent, "Share Using"));


        return shareBody;
    }

    /**
     * Redraws all five pairs from the fields only. For each flag one button becomes VISIBLE and
     * the other INVISIBLE, so the layout keeps its space, and the status text follows the flag.
     */
    private void toggleButtonsVisibility() {
        if (protectionEnabled) {
            protectionOnButton.setVisibility(View.VISIBLE);
            protectionOffButton.setVisibility(View.INVISIBLE);
            protectionStatusText.setText(getResources().getString(R.string.status_enable));
        } else {
            protectionOffButton.setVisibility(View.VISIBLE);
            protectionOnButton.setVisibility(View.INVISIBLE);
            protectionStatusText.setText(getResources().getString(R.string.status_disable));
        }


        if (useTwelveHour) {
            timeOnButton.setVisibility(View.VISIBLE);
            timeOffButton.setVisibility(View.INVISIBLE);
            timeStatusText.setText(getResources().getString(R.string.status_enable));
        } else {
            timeOffButton.setVisibility(View.VISIBLE);
            timeOnButton.setVisibility(View.INVISIBLE);
            timeStatusText.setText(getResources().getString(R.string.status_disable));
        }

        if (soundEnabled) {
            soundOnButton.setVisibility(View.VISIBLE);
            soundOffButton.setVisibility(View.INVISIBLE);
            soundStatusText.setText(getResources().getString(R.string.status_enable));
        } else {
            soundOffButton.setVisibility(View.VISIBLE);
            soundOnButton.setVisibility(View.INVISIBLE);
            soundStatusText.setText(getResources().getString(R.string.status_disable));
        }

        if (photoOnThemeEnabled) {
            photoOnThemeOnButton.setVisibility(View.VISIBLE);
            photoOnThemeOffButton.setVisibility(View.INVISIBLE);
            photoOnThemeStatusText.setText(getResources().getString(R.string.status_enable));
        } else {
            photoOnThemeOffButton.setVisibility(View.VISIBLE);
            photoOnThemeOnButton.setVisibility(View.INVISIBLE);
            photoOnThemeStatusText.setText(getResources().getString(R.string.status_disable));
        }

        if (vibrationEnabled) {
            vibrationOnButton.setVisibility(View.VISIBLE);
            vibrationOffButton.setVisibility(View.INVISIBLE);
            vibrationStatusText.setText(getResources().getString(R.string.status_enable));
        } else {
            vibrationOffButton.setVisibility(View.VISIBLE);
            vibrationOnButton.setVisibility(View.INVISIBLE);
            vibrationStatusText.setText(getResources().getString(R.string.status_disable));
        }
    }


    /**
     * Reposts itself every 5000 ms on animationHandler, so the loop keeps running until
     * removeCallbacks takes it off that handler.
     */
    static Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            LikeButton.myAnimation();
            animationHandler.postDelayed(this, 5000);
        }
    };


    /**
     * Bounces the button at once, then after 2000 ms starts the repeating loop. If it is called
     * twice within that delay, the second delayed run removes the first loop, so only one keeps
     * going.
     */
    static void startGiftAnimation(LikeButton giftButton, Animation bounceAnimation) {

        giftButton.startAnimation(bounceAnimation);

        // start the repeating like animation after the bounce
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NewDoorSettings.animationHandler != null) {
                    NewDoorSettings.animationHandler.removeCallbacks(animationTask);
                }
                NewDoorSettings.animationHandler = new Handler();
                NewDoorSettings.animationHandler.postDelayed(animationTask, 0);

            }
        }, 2000);
    }


    /**
     * Static nested task that reaches the screen only through static fields. doInBackground posts
     * to the configured service URL plus a fixed path and stores the results in DoorConstant
     * statics, and onPostExecute reads them on the UI thread.
     */
    private static class PremiumAppLink extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... params) {


            // The base URL comes from the serviceUrl preference and falls back to
            // DoorConstant.defaultServiceUrl when that key is unset.
            HttpPost httppost = new HttpPost(sharedpreferences.getString("serviceUrl", DoorConstant.defaultServiceUrl) + "/adservices/studio.php?operation=GetPremiumApp");

            try {
                HttpResponse response = new DefaultHttpClient().execute(httppost);
                String responseBody = EntityUtils.toString(response.getEntity());
                JSONObject json = new JSONObject(responseBody);

                if (json != null) {
                    try {
                        // A missing "response" key throws, which is caught, and the DoorConstant
                        // values from earlier then stay. The link is replaced only when the
                        // response is "true".
                        DoorConstant.premiumAppResponse = json.getString("response");
                        if (DoorConstant.premiumAppResponse.equalsIgnoreCase("true")) {
                            DoorConstant.premiumAppUrl = json.getJSONObject("result").getJSONObject("premium").getString("redirect_url");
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
                // Both branches store the current response and link, so the cached check in
                // onCreate on the next launch sees the same values.
                if (DoorConstant.premiumAppResponse.equalsIgnoreCase("true")) {
                    sharedpreferences.edit().putString("ServiceResponse", DoorConstant.premiumAppResponse).commit();
                    giftLayout.setVisibility(View.VISIBLE);
                    giftButton.setVisibility(View.VISIBLE);
                    startGiftAnimation(giftButton, bounceAnimation);
                    sharedpreferences.edit().putString("premiumAppUrl", DoorConstant.premiumAppUrl).commit();


                } else {

                    giftLayout.setVisibility(View.GONE);
                    giftButton.setVisibility(View.GONE);
                    sharedpreferences.edit().putString("ServiceResponse", DoorConstant.premiumAppResponse).commit();
                    sharedpreferences.edit().putString("premiumAppUrl", DoorConstant.premiumAppUrl).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Set even after a failed request, so no retry happens until the deadline passes and
            // onCreate clears the flag again.
            sharedpreferences.edit().putBoolean("ServiceCheck", true).commit();


        }
    }


    /**
     * Only a grant is recorded, as window_permission_check set to true, and a denial never writes
     * false. When permission is missing, API 23 and above opens the overlay settings screen, and
     * older versions go through the runtime permission request; both use REQUEST_WINDOW_ALERT.
     */
    public static void checkOverlayPermission(Activity act) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permission = Settings.canDrawOverlays(act);
            } else {
                int result = ContextCompat.checkSelfPermission(act, Manifest.permission.SYSTEM_ALERT_WINDOW);
                if (result != PackageManager.PERMISSION_GRANTED)
                    permission = false;
                else
                    permission = true;
            }
            if (permission) {
                // Needed because onCreate calls this before it assigns the preferences itself.
                if (sharedpreferences == null) {
                    sharedpreferences = act.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
                }
                sharedpreferences.edit().putBoolean("window_permission_check", true).commit();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + act.getPackageName()));
                    act.startActivityForResult(intent, REQUEST_WINDOW_ALERT);
                } else {
                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, REQUEST_WINDOW_ALERT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

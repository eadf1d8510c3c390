/*
 * Drives the lock screen activity under Robolectric and checks what each screen element does,
 * using the passcode and switches seeded into the lock_prefs store. Each test writes preferences
 * and then calls lock() to build a fresh activity that reads them, so changing a setting mid-test
 * means building another activity. Input goes through the real views: dials are moved with
 * setProgress and taps are dispatched as touch events. The main looper and the door animation are
 * advanced by hand, because nothing is drawn and the looper only runs when idled.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.TestStudio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Before each test the rule starts the server and writes its URL into the service settings;
     * studio.prefs() is the same lock_prefs store the tests seed beforehand and read back after
     * the activity acts.
     */
    @Rule public TestStudio studio = new TestStudio();

    /**
     * Indexes line up with CODE: DIALS[i] is the seek bar that must show CODE[i].
     */
    static final int[] DIALS = {R.id.firstSeekBar, R.id.secondSeekBar, R.id.thirldSeekBar, R.id.fourSeekBar};
    /**
     * Saved as the passcode in setUp, so tryCode(a, CODE) is the right code and any other four
     * digits are a wrong one.
     */
    static final int[] CODE = {3, 7, 4, 1};
    Application app;

    @Before
    public void setUp() {
        // These are static fields of the activity class, so a value set by an earlier activity
        // would otherwise still be set when the next one is created.
        NewDoorLockMain.dataActive = NewDoorLockMain.wifiActive = NewDoorLockMain.bluetoothActive = false;
        NewDoorLockMain.rotateActive = NewDoorLockMain.soundActive = NewDoorLockMain.torchActive = false;
        NewDoorLockMain.airplaneActive = NewDoorLockMain.cameraActive = NewDoorLockMain.calcActive = false;
        app = RuntimeEnvironment.getApplication();
        // Every test starts with protection active and a passcode of 3, 7, 4, 1 stored under the
        // four dial keys.
        studio.prefs().edit().putBoolean("isActivate", true).putBoolean("isPassword", true)
                .putInt("firstSeekBar", CODE[0]).putInt("secondSeekBar", CODE[1])
                .putInt("thirldSeekBar", CODE[2]).putInt("fourSeekBar", CODE[3]).commit();
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the 100 ms idle then
     * runs work it posted to the main looper, such as the first clock or battery update.
     */
    NewDoorLockMain lock() {
        Intent i = new Intent(app, NewDoorLockMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NewDoorLockMain a = Robolectric.buildActivity(NewDoorLockMain.class, i).setup().get();
        idle(100);
        return a;
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(NewDoorLockMain a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets the dials and taps the lock as a finger would (one ACTION_DOWN on openscreenLock). */
    static void tryCode(NewDoorLockMain a, int... code) {
        for (int i = 0; i < 4; i++) ((SeekBar) a.findViewById(DIALS[i])).setProgress(code[i]);
        // Only ACTION_DOWN is sent, with no matching UP, so these tests depend on the lock
        // reacting to the down event alone.
        a.findViewById(R.id.openscreenLock).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Robolectric never draws, so the door's animation is run to its end by hand. */
    static void openDoor(NewDoorLockMain a) {
        // getAnimation returns whatever was last started on the view with startAnimation; null
        // means the right code never set off the door.
        Animation door = a.findViewById(R.id.mylock).getAnimation();
        assertNotNull("no door animation started", door);
        Transformation t = new Transformation();
        // The first call at time 1000 fixes the animation's start time. The second call lands 100
        // ms past its end, which completes it and fires its end listener. The idle then runs
        // anything that listener posted, such as finishing the activity.
        door.getTransformation(1000, t);
        door.getTransformation(1000 + door.getDuration() + 100, t);
        idle(100);
    }

    @Test
    public void lockObeysSoundAndVibrationSwitchesAndRingsTheBell() {
        // Every MediaPlayer the activity creates reports a 500 ms length and prepares with no
        // delay, so its playback completes once the looper has advanced past 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        studio.prefs().edit().putBoolean("isSound", true).putBoolean("isVibration", true).commit();
        NewDoorLockMain a = lock();
        Vibrator vibrator = a.getSystemService(Vibrator.class);
        ((SeekBar) a.findViewById(R.id.firstSeekBar)).setProgress(5);
        // Moving one dial alone must click and buzz for 30 ms while both switches are on.
        assertTrue(a.clickSound.isPlaying());
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertTrue(((AnimationDrawable) a.findViewById(R.id.bell).getBackground()).isRunning());
        a.findViewById(R.id.bell).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(a.doorbellSound.isPlaying());
        // The reference is kept because the second tap below may put a new player into the field.
        MediaPlayer rung = a.doorbellSound;
        // 600 ms is past the 500 ms length given above, so the first ring has completed before the
        // bell is tapped again.
        idle(600); // the bell has finished
        a.findViewById(R.id.bell).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // END is the state a MediaPlayer enters after release(), so the finished player is
        // released rather than reused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(rung).getState());

        studio.prefs().edit().putBoolean("isSound", false).putBoolean("isVibration", false).commit();
        a = lock();
        ((SeekBar) a.findViewById(R.id.firstSeekBar)).setProgress(5);
        a.findViewById(R.id.bell).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(a.clickSound.isPlaying());
        assertFalse(a.doorbellSound.isPlaying());
        // The vibrator reports the last length it recorded, which is still the 30 ms from the
        // first half.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void clockFollowsTwelveHourSwitch() {
        studio.prefs().edit().putBoolean("is_12", true).commit();
        String t12 = text(lock(), R.id.tvTime);
        studio.prefs().edit().putBoolean("is_12", false).commit();
        NewDoorLockMain a = lock();
        String t24 = text(a, R.id.tvTime);
        // A 12-hour time such as "9:05 PM" has a marker after the minutes; the second match
        // rejects a bare "21:05".
        assertTrue(t12, t12.matches("\\d{1,2}:\\d{2}\\s?\\S+") && !t12.matches("\\d{2}:\\d{2}"));
        assertTrue(t24, t24.matches("\\d{2}:\\d{2}"));
        long now = System.currentTimeMillis();
        SimpleDateFormat h24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The minute can roll over between drawing and checking. Drawn at 10:59:59.9 and checked
        // at 11:00:00.1, the view shows "10:59", which equals the format of now minus 60000 ms.
        assertTrue(t24, t24.equals(h24.format(new Date(now))) || t24.equals(h24.format(new Date(now - 60000))));
        String today = new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(new Date(now));
        // The same one-minute allowance covers a date that changes at midnight between drawing and
        // checking.
        String yesterday = new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(new Date(now - 60000));
        String date = text(a, R.id.tvDate);
        assertTrue(date, date.equals(today) || date.equals(yesterday));
    }

    /** Answers a count of rows by "uri?selection"; an unfiltered query gets 9 rows. */
    public static class Log extends ContentProvider {
        /**
         * Static and keyed by the full "uri?selection" string, so both registered authorities
         * share one table, and any selection not listed (including null, which becomes "uri?null")
         * falls back to 9 rows.
         */
        static final Map<String, Integer> ROWS = new HashMap<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] a, String s) {
            Integer n = ROWS.get(uri + "?" + sel);
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            for (int i = 0; i < (n == null ? 9 : n); i++) c.addRow(new Object[]{i});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void missedCallsAndUnreadMessagesShowOnlyWithPermission() {
        // The badges can show 2 and 3 only if the activity sends exactly these selections; any
        // other selection would give the default 9.
        Log.ROWS.put("content://call_log/calls?type=3 AND new=1", 2);
        Log.ROWS.put("content://sms/inbox?read=0", 3);
        Robolectric.setupContentProvider(Log.class, "call_log");
        Robolectric.setupContentProvider(Log.class, "sms");
        NewDoorLockMain a = lock();
        assertEquals(View.GONE, a.findViewById(R.id.ivPhone).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ivMesg).getVisibility());
        // Permissions are granted only after the first activity was built, and a second activity
        // is needed because the first has already drawn its badges.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS);
        a = lock();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivPhone).getVisibility());
        assertEquals("2", text(a, R.id.ivPhone));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivMesg).getVisibility());
        assertEquals("3", text(a, R.id.ivMesg));
    }

    /**
     * Builds the sticky battery intent; the shown percentage is level * 100 / scale.
     */
    static Intent battery(int level, int scale, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void batteryShowsPercentageAndCharging() {
        // 45 of 50 is 90%, and the AC plug makes the charging bolt visible.
        app.sendStickyBroadcast(battery(45, 50, BatteryManager.BATTERY_PLUGGED_AC));
        NewDoorLockMain a = lock();
        assertEquals("90%", text(a, R.id.level4).trim());
        assertEquals(View.VISIBLE, a.findViewById(R.id.level4).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lightning).getVisibility());
        // A sticky broadcast also reaches receivers that are already registered; the idle lets it
        // be delivered. 30 of 100 is 30%, and a plugged value of 0 hides the bolt.
        app.sendStickyBroadcast(battery(30, 100, 0));
        idle(100);
        assertEquals("30%", text(a, R.id.level4).trim());
        assertEquals(View.GONE, a.findViewById(R.id.lightning).getVisibility());
    }

    /**
     * Reports the drawable resource the view's background was inflated from.
     */
    static int resId(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void drawsChosenTheme() {
        // Theme index 3 must give the door, dial and clock backgrounds these drawables.
        studio.prefs().edit().putInt("theme_bg", 3).commit();
        NewDoorLockMain a = lock();
        assertEquals(R.drawable.smdoor8, resId(a.findViewById(R.id.doorView)));
        assertEquals(R.drawable.smseekgreen, resId(a.findViewById(R.id.llsb1)));
        assertEquals(R.drawable.smseekgreen, resId(a.findViewById(R.id.llsb4)));
        assertEquals(R.drawable.timegreen, resId(a.findViewById(R.id.dateLayout)));
    }

    @Test
    public void rightCodeOpensDoorAndFinishes() {
        NewDoorLockMain a = lock();
        tryCode(a, CODE);
        // The lock view is hidden at once, but the activity finishes only when the door animation
        // ends.
        assertEquals(View.GONE, a.findViewById(R.id.mylock).getVisibility());
        assertFalse(a.isFinishing());
        openDoor(a);
        assertTrue(a.isFinishing());
        // Each completed unlock adds one to showadCount, which starts unset (read as 0) in every
        // test.
        assertEquals(1, studio.prefs().getInt("showadCount", 0));
    }

    @Test
    public void wrongCodeVibratesAndThirdTryOffersForgotPassword() {
        NewDoorLockMain a = lock();
        View forgot = a.findViewById(R.id.btn_forgot_password);
        tryCode(a, 3, 7, 4, 2);
        // A wrong code vibrates for 300 ms, ten times the 30 ms dial tick.
        assertEquals(300, shadowOf((Vibrator) a.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mylock).getVisibility());
        tryCode(a, 0, 0, 0, 0);
        // After two wrong tries the forgot-password button is still not shown; it appears on the
        // third.
        assertNotEquals(View.VISIBLE, forgot.getVisibility());
        tryCode(a, 9, 9, 9, 9);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rightAnswerOpensSettingsIntoNewPasscode() {
        // The question is stored as the decimal string of the view id R.id.tv2, which must map
        // back to question 02. isFirstTime false keeps the settings screen started below from
        // taking its first-run path.
        studio.prefs().edit().putString("QuestionKey", String.valueOf(R.id.tv2))
                .putString("AnswerKey", "Rex").putBoolean("isFirstTime", false).commit();
        NewDoorLockMain a = lock();
        ((ViewGroup) a.findViewById(R.id.layout_pop)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlForgotPassword).getVisibility());
        assertEquals(a.getString(R.string.password_question_02), text(a, R.id.tv_question));
        View check = a.findViewById(R.id.btn_check);
        check.performClick();
        // An empty answer is refused with the empty-answer message shown in the text view.
        assertEquals(a.getString(R.string.password_answer_null_toast), text(a, R.id.text));
        EditText answer = a.findViewById(R.id.secretanswer);
        answer.setText("Max");
        check.performClick();
        assertEquals(a.getString(R.string.lock_check_toast_error), text(a, R.id.text));
        assertFalse(a.isFinishing());
        answer.setText("Rex");
        check.performClick();
        assertTrue(a.isFinishing());
        // The right answer finishes the lock and leaves openResetPassword set for the settings
        // screen to act on.
        assertTrue(studio.prefs().getBoolean("openResetPassword", false));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewDoorSettings.class.getName(), next.getComponent().getClassName());
        NewDoorSettings s = Robolectric.buildActivity(NewDoorSettings.class, next).setup().get();
        Intent reset = null, i;
        // Drains every start recorded for the settings activity and keeps the last one aimed at
        // NewDoorResetPassword; starts with no component, such as settings actions, are skipped by
        // the null check.
        while ((i = shadowOf(s).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(NewDoorResetPassword.class.getName())) reset = i;
        }
        assertNotNull(reset);
        // "1st" is the same extra that turning protection on sends, so the reset begins with
        // entering a new passcode.
        assertEquals("1st", reset.getStringExtra("which"));
    }

    @Test
    public void quickPanelSwitchesDevices() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        CameraManager cams = app.getSystemService(CameraManager.class);
        // Without a registered camera there would be no id "0" for the torch to switch.
        shadowOf(cams).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        NewDoorLockMain a = lock();
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        AudioManager audio = a.getSystemService(AudioManager.class);
        // Wi-Fi and Bluetooth are checked against their starting state, so the test holds
        // whichever state the shadows begin in.
        boolean wifiOn = wifi.isWifiEnabled();
        boolean btOn = bt.isEnabled();
        a.findViewById(R.id.wifi_btn).performClick();
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        a.findViewById(R.id.wifi_btn).performClick();
        assertEquals(wifiOn, wifi.isWifiEnabled());
        a.findViewById(R.id.blutooth_btn).performClick();
        assertEquals(!btOn, bt.isEnabled());
        a.findViewById(R.id.blutooth_btn).performClick();
        assertEquals(btOn, bt.isEnabled());
        a.findViewById(R.id.sound_btn).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        a.findViewById(R.id.sound_btn).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        a.findViewById(R.id.rotate_btn).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        a.findViewById(R.id.rotate_btn).performClick();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        ((SeekBar) a.findViewById(R.id.sbBrightness)).setProgress(120);
        // The seek bar's progress is written unchanged into SCREEN_BRIGHTNESS: 120 in, 120 stored.
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        a.findViewById(R.id.tourch_btn).performClick();
        assertTrue(shadowOf(cams).getTorchMode("0"));
        // The torch is turned off from a freshly built activity, so that activity must learn that
        // the torch is on from state kept beyond the first activity, not from the first activity's
        // views.
        lock().findViewById(R.id.tourch_btn).performClick();
        assertFalse(shadowOf(cams).getTorchMode("0"));
    }

    /** A quick tap on the panel's handle, sent through the window as a finger would, opens the panel. */
    @Test
    public void handleTapOpensQuickPanel() {
        NewDoorLockMain a = lock();
        SlidingUpPanelLayout panel = a.findViewById(R.id.sliding_layout);
        View handle = a.findViewById(R.id.topImage);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The centre of the handle in window coordinates, because the touch is dispatched through
        // the decor view, where coordinates are window-relative.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        View window = a.getWindow().getDecorView();
        // Going through the decor view lets the panel's own touch handling see the gesture; a DOWN
        // and an UP 80 ms apart at the same point form a tap, not a drag.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(80);
        window.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, x, y, 0));
        // Nothing is drawn, so the settle animation is stepped by hand: at most 100 frames of 16
        // ms (1.6 s), calling computeScroll each time until the panel reports EXPANDED.
        for (int i = 0; i < 100 && panel.getPanelState() != PanelState.EXPANDED; i++) {
            idle(16);
            panel.computeScroll();
        }
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
    }

    @Test
    public void cameraAndCalculatorOpenAfterUnlock() {
        PackageInfo calc = new PackageInfo();
        calc.packageName = "org.example.calc";
        calc.applicationInfo = new ApplicationInfo();
        calc.applicationInfo.packageName = calc.packageName;
        calc.applicationInfo.nonLocalizedLabel = "Calculator";
        // Installs a package whose activity answers MAIN with LAUNCHER and DEFAULT, so a launcher
        // query can find org.example.calc.Main and label it "Calculator".
        shadowOf(app.getPackageManager()).installPackage(calc);
        ComponentName main = new ComponentName(calc.packageName, "org.example.calc.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        NewDoorLockMain a = lock();
        a.findViewById(R.id.camera_btn).performClick();
        tryCode(a, CODE);
        // The camera button only marks the camera to open later: nothing starts until the door
        // animation has ended.
        assertNull(shadowOf(a).getNextStartedActivity());
        openDoor(a);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(a.isFinishing());

        // The first unlock raised the counter; it is put back to 0 so the second unlock sees the
        // same count as the first.
        studio.prefs().edit().putInt("showadCount", 0).commit();
        a = lock();
        a.findViewById(R.id.calc_btn).performClick();
        tryCode(a, CODE);
        openDoor(a);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertTrue(a.isFinishing());

        a = lock();
        tryCode(a, CODE);
        openDoor(a);
        // A third activity with no button pressed starts nothing after unlocking, so the earlier
        // choices do not carry over to it.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

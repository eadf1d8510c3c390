/*
 * Starts the settings activity from the app's launcher intent and drives each settings job through
 * its views: passcode on, off and reset, the switches, the secret question, themes, the lock
 * photo, store and share links, and permission requests. Rows without an id are found by their
 * displayed text, and each start the settings screen makes is read back from the shadow's record
 * of starts for result. A child screen is then built from the recorded intent, so its extras reach
 * it. Because separately built activities do not pass results to each other here, tests hand the
 * child's result code back with receiveResult, then check the preferences and the status views.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorLockService;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorUserGuid;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.TestStudio;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.forgotpassword.DoorLockApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/* Settings' jobs (1-8, 17, 18), each started from the launcher and driven by the layout's views. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * studio.prefs() is the lock_prefs store that the screens write and the tests read back.
     */
    @Rule public TestStudio studio = new TestStudio();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Store page prefix; appending a package name gives the page the rate and share actions must
     * point to.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Checks that the launcher intent names NewDoorSettings before using it; the idle runs work
     * posted during startup, such as the starts the later tests drain.
     */
    private NewDoorSettings start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(NewDoorSettings.class.getName(), launch.getComponent().getClassName());
        NewDoorSettings s = Robolectric.buildActivity(NewDoorSettings.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /** Every start since the last call, oldest first. */
    private static List<IntentForResult> started(Activity a) {
        // The shadow hands out each start only once; each one taken is put at the front, so the
        // list reverses the order in which they are handed out. The record is left empty, so
        // calling this just to clear it means later checks see only newer starts.
        List<IntentForResult> all = new ArrayList<>();
        IntentForResult i;
        while ((i = shadowOf(a).getNextStartedActivityForResult()) != null) all.add(0, i);
        return all;
    }

    private static IntentForResult last(Activity a) {
        List<IntentForResult> all = started(a);
        // Drains the record like started() and returns the newest start, or null when nothing was
        // started.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static String target(IntentForResult i) {
        // Explicit intents are named by their class, and implicit ones such as a pick or capture
        // by their action.
        return i.intent.getComponent() == null ? i.intent.getAction() : i.intent.getComponent().getClassName();
    }

    private static <T extends Activity> T open(Class<T> c, IntentForResult i) {
        assertEquals(c.getName(), target(i));
        // Building from the recorded intent passes its extras, such as "which" or "text", to the
        // new activity.
        return Robolectric.buildActivity(c, i.intent).setup().get();
    }

    private String s(int res) { return app.getString(res); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The layout's view showing that text (rows without an id). */
    private View row(Activity a, int res) {
        // Searches the whole window depth first and takes the first TextView whose text is exactly
        // the string; a missing row fails with that string as the message.
        View v = find(a.getWindow().getDecorView(), s(res));
        assertNotNull(s(res), v);
        return v;
    }

    private static View find(View v, String t) {
        // contentEquals compares characters, so styled CharSequence text still matches a plain
        // String.
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), t);
            if (f != null) return f;
        }
        return null;
    }

    private static void dial(Activity a, int... code) {
        int[] ids = {R.id.firstSeekBar, R.id.secondSeekBar, R.id.thirldSeekBar, R.id.fourSeekBar};
        for (int i = 0; i < 4; i++) ((SeekBar) a.findViewById(ids[i])).setProgress(code[i]);
        // performClick returns true only when a click listener is set, so this also fails if the
        // select button does nothing.
        assertTrue(a.findViewById(R.id.tvSelect).performClick());
    }

    @Test
    public void startOpensGuideOnlyTheFirstTime() {
        // The manifest must name DoorLockApplication as the application class.
        assertTrue(app instanceof DoorLockApplication);
        NewDoorSettings s = start();
        IntentForResult guide = null;
        for (IntentForResult i : started(s)) if (DoorUserGuid.class.getName().equals(target(i))) guide = i;
        assertNotNull("first start opens the guide", guide);
        // Building the guide is what clears isFirstTime, as the next line checks.
        open(DoorUserGuid.class, guide);
        assertFalse(studio.prefs().getBoolean("isFirstTime", true));
        // A second start reads isFirstTime as false and must start no guide.
        for (IntentForResult i : started(start())) assertNotEquals(DoorUserGuid.class.getName(), target(i));
    }

    @Test
    public void passcodeOnOffAndReset() {
        NewDoorSettings s = start();
        // Discards the startup starts, such as the guide and permission screens, so last() below
        // sees only what the row click started.
        started(s);
        row(s, R.string.settings_reset_password).performClick();
        assertEquals("Please Enable Password!", ShadowToast.getTextOfLatestToast());
        // With protection off, reset only shows a toast and starts nothing.
        assertNull(last(s));

        s.findViewById(R.id.btnProtectionOff).performClick();
        IntentForResult on = last(s);
        assertEquals(0, on.requestCode);
        assertEquals("1st", on.intent.getStringExtra("which"));
        NewDoorResetPassword r = open(NewDoorResetPassword.class, on);
        // Setting a passcode takes an entry and a confirmation. 3579 then 3578 do not match, so
        // the screen returns to the new-passcode title with the fourth dial back at 0 and stays
        // open.
        dial(r, 3, 5, 7, 9);
        dial(r, 3, 5, 7, 8);
        assertEquals("Wrong Passcode", ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.new_password_title), text(r, R.id.tvSetPasswordTitle));
        assertEquals(0, ((SeekBar) r.findViewById(R.id.fourSeekBar)).getProgress());
        assertFalse(r.isFinishing());
        // Entering 3579 twice matches, which saves the digits under the dial keys and finishes the
        // screen.
        dial(r, 3, 5, 7, 9);
        dial(r, 3, 5, 7, 9);
        assertTrue(r.isFinishing());
        assertTrue(studio.prefs().getBoolean("isPassword", false));
        assertEquals(7, studio.prefs().getInt("thirldSeekBar", -1));
        assertEquals(9, studio.prefs().getInt("fourSeekBar", -1));
        // Delivers the child's result code to the request with code 0; that result is what
        // switches protection on, shows it as enabled and starts DoorLockService.
        shadowOf(s).receiveResult(on.intent, shadowOf(r).getResultCode(), null);
        assertTrue(studio.prefs().getBoolean("isActivate", false));
        assertEquals(s(R.string.status_enable), text(s, R.id.tvProtectionStatus));
        assertEquals(View.VISIBLE, s.findViewById(R.id.btnProtectionOn).getVisibility());
        assertEquals(DoorLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        row(s, R.string.settings_reset_password).performClick();
        assertEquals("1st", last(s).intent.getStringExtra("which"));

        // With protection on, the On button starts the same screen with request code 1 and
        // "disable", which asks for the stored code once.
        s.findViewById(R.id.btnProtectionOn).performClick();
        IntentForResult off = last(s);
        assertEquals(1, off.requestCode);
        assertEquals("disable", off.intent.getStringExtra("which"));
        NewDoorResetPassword d = open(NewDoorResetPassword.class, off);
        // Clears the earlier "Wrong Passcode" toast, so the next check can only pass on a new one.
        ShadowToast.reset();
        dial(d, 3, 5, 7, 1);
        assertEquals("Wrong Passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        dial(d, 3, 5, 7, 9);
        assertTrue(d.isFinishing());
        assertFalse(studio.prefs().getBoolean("isPassword", true));
        shadowOf(s).receiveResult(off.intent, shadowOf(d).getResultCode(), null);
        assertFalse(studio.prefs().getBoolean("isActivate", true));
        assertEquals(s(R.string.status_disable), text(s, R.id.tvProtectionStatus));
        assertEquals(DoorLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Clicks the visible half of a two-button switch and checks that key now equals now; the
     * default !now makes a missing key fail. The clicked button must turn INVISIBLE, its partner
     * VISIBLE, and the status text must match.
     */
    private void flip(Activity a, int shown, int other, int status, String key, boolean now) {
        assertEquals(View.VISIBLE, a.findViewById(shown).getVisibility());
        assertTrue(a.findViewById(shown).performClick());
        assertEquals(now, studio.prefs().getBoolean(key, !now));
        assertEquals(View.INVISIBLE, a.findViewById(shown).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(other).getVisibility());
        assertEquals(s(now ? R.string.status_enable : R.string.status_disable), text(a, status));
    }

    @Test
    public void soundVibrationAndClockSwitches() {
        NewDoorSettings s = start();
        // The order follows the starting state: sound on, vibration off and 12-hour time off. Each
        // pair turns a switch over and back again.
        flip(s, R.id.btnSoundOn, R.id.btnSoundOff, R.id.tvSoundStatus, "isSound", false);
        flip(s, R.id.btnSoundOff, R.id.btnSoundOn, R.id.tvSoundStatus, "isSound", true);
        flip(s, R.id.btnVibrationOff, R.id.btnVibrationOn, R.id.tvVibrationStatus, "isVibration", true);
        flip(s, R.id.btnVibrationOn, R.id.btnVibrationOff, R.id.tvVibrationStatus, "isVibration", false);
        flip(s, R.id.btnTimeOff, R.id.btnTimeOn, R.id.tvTimeStatus, "is_12", true);
        flip(s, R.id.btnTimeOn, R.id.btnTimeOff, R.id.tvTimeStatus, "is_12", false);
    }

    @Test
    public void secretQuestionStoresAnswer() {
        NewDoorSettings s = start();
        started(s);
        row(s, R.string.settings_secret_question).performClick();
        NewDoorSecretQuestion q = open(NewDoorSecretQuestion.class, last(s));
        int[] qs = {R.string.password_question_01, R.string.password_question_02, R.string.password_question_03,
                R.string.password_question_04, R.string.password_question_05, R.string.password_question_06,
                R.string.password_question_07, R.string.password_question_08, R.string.password_question_09};
        NewDoorAnswerActivity a = null;
        for (int n = 0; n < 9; n++) {
            // Relies on tv1 to tv9 having consecutive values in R.
            int id = R.id.tv1 + n;
            assertEquals(s(qs[n]), text(q, id));
            q.findViewById(id).performClick();
            IntentForResult i = last(q);
            // The question travels as the decimal string of its view id, the same form later saved
            // under QuestionKey.
            assertEquals(String.valueOf(id), i.intent.getStringExtra("text"));
            a = open(NewDoorAnswerActivity.class, i);
            assertEquals(s(qs[n]), text(a, R.id.tvQuestion));
        }
        // After the loop a is the answer screen for tv9; an empty answer is refused and nothing is
        // saved.
        a.findViewById(R.id.tvSelect).performClick();
        assertEquals(s(R.string.password_answer_null_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(studio.prefs().contains("QuestionKey") || studio.prefs().contains("AnswerKey"));
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.secretAnswer)).setText("Rex");
        a.findViewById(R.id.tvSelect).performClick();
        assertEquals(String.valueOf(R.id.tv9), studio.prefs().getString("QuestionKey", null));
        assertEquals("Rex", studio.prefs().getString("AnswerKey", null));
        // Saving the answer starts the settings screen again and finishes the answer screen.
        assertEquals(NewDoorSettings.class.getName(), target(last(a)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectThemeOpensThemesAndSelectFinishesWithoutAd() {
        NewDoorSettings s = start();
        started(s);
        row(s, R.string.settings_select_theme).performClick();
        NewDoorThemes t = open(NewDoorThemes.class, last(s));
        t.findViewById(R.id.tvSelect).performClick();
        assertTrue(t.isFinishing());
    }

    /** Answers a gallery pick with a content Uri whose DATA column names the file. */
    public static class Media extends ContentProvider {
        /**
         * Static, so the test sets the file path before the activity queries; every query returns
         * that one path, whatever the Uri.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoFromGalleryAndCancel() throws Exception {
        File png = File.createTempFile("photo", ".png");
        png.deleteOnExit();
        // An 8 by 6 image written as a real PNG, so the chooser can decode it from the path it
        // reads.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        Media.path = png.getAbsolutePath();
        Robolectric.setupContentProvider(Media.class, "test.media");

        NewDoorSettings s = start();
        started(s);
        s.findViewById(R.id.btnPhotoOnThemeOff).performClick();
        IntentForResult choose = last(s);
        // Turning the photo on opens the chooser with request code 20; its result code decides
        // whether the photo is turned on.
        assertEquals(20, choose.requestCode);
        NewDoorChoosePhoto p = open(NewDoorChoosePhoto.class, choose);
        row(p, R.string.settings_gallery).performClick();
        IntentForResult pick = last(p);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A gallery pick answers with a content Uri; the chooser must turn it into the file path
        // from the DATA column and show the decoded bitmap.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.media/images/1")));
        assertEquals(View.VISIBLE, p.findViewById(R.id.rlImageShow).getVisibility());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) p.findViewById(R.id.myBlurPhoto)).getDrawable();
        assertNotNull(shown.getBitmap());
        p.findViewById(R.id.setThemeBtn).performClick();
        // Setting the photo saves the file path and finishes the chooser.
        assertEquals(png.getAbsolutePath(), studio.prefs().getString("picturePath", null));
        assertTrue(p.isFinishing());
        shadowOf(s).receiveResult(choose.intent, shadowOf(p).getResultCode(), null);
        assertTrue(studio.prefs().getBoolean("isPhotoOnTheme", false));
        assertEquals(s(R.string.status_enable), text(s, R.id.tvPhotoOnThemeStatus));
        // A newly built lock screen must load the saved path into its photo view.
        ImageView onLock = Robolectric.buildActivity(NewDoorLockMain.class).setup().get().findViewById(R.id.myBlurImage);
        assertEquals(View.VISIBLE, onLock.getVisibility());
        assertNotNull(((BitmapDrawable) onLock.getDrawable()).getBitmap());

        // Turning the photo off and on again reopens the chooser for the camera path.
        s.findViewById(R.id.btnPhotoOnThemeOn).performClick();
        s.findViewById(R.id.btnPhotoOnThemeOff).performClick();
        choose = last(s);
        p = open(NewDoorChoosePhoto.class, choose);
        row(p, R.string.settings_camera).performClick();
        IntentForResult cam = last(p);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        assertEquals(15, cam.requestCode);
        // A cancelled capture shows the formatString message instead of an image.
        shadowOf(p).receiveResult(cam.intent, Activity.RESULT_CANCELED, null);
        assertEquals(s(R.string.formatString), ShadowToast.getTextOfLatestToast());
        // Cancelling clears the saved path, and handing its result back to settings turns the
        // photo option off.
        p.findViewById(R.id.cancelBtn).performClick();
        assertEquals("", studio.prefs().getString("picturePath", null));
        shadowOf(s).receiveResult(choose.intent, shadowOf(p).getResultCode(), null);
        assertFalse(studio.prefs().getBoolean("isPhotoOnTheme", true));
        assertEquals(s(R.string.status_disable), text(s, R.id.tvPhotoOnThemeStatus));
    }

    /**
     * Clicks the row found by its text and returns the intent of the newest start, draining the
     * record.
     */
    private Intent tap(Activity a, int res) {
        row(a, res).performClick();
        return last(a).intent;
    }

    @Test
    public void shareRateMoreAppsRemoveAdsPrivacy() {
        NewDoorSettings s = start();
        started(s);
        String pkg = app.getPackageName();
        Intent chooser = tap(s, R.string.settings_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share action wraps an ACTION_SEND of plain text in a chooser; the body must hold the
        // share text and this app's store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(s(R.string.share_app_text)) && body.contains(STORE + pkg));
        Intent rate = tap(s, R.string.settings_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE + pkg, rate.getDataString());
        assertEquals("https://play.google.com/store/search?q=examplestudio", tap(s, R.string.settings_more_apps).getDataString());
        // Remove ads opens the store page of a different package from this app's own.
        assertEquals(STORE + "com.examplevendor.door.lock.screen.pro", tap(s, R.string.settings_remove_ads).getDataString());
        Intent privacy = tap(s, R.string.settings_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://sites.google.com/view/example-studio", privacy.getDataString());
    }

    @Test
    public void permissionsRequestedWithRationaleAndForcedAlert() {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // Denying the WRITE_SETTINGS app op makes Settings.System.canWrite false, so the settings
        // screen must ask for it at startup.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(app));
        NewDoorSettings s = start();
        String pkg = "package:" + app.getPackageName();
        boolean overlay = false, write = false;
        for (IntentForResult i : started(s)) {
            // Both special-access screens must be requested with their own codes, 101 and 103, and
            // with a "package:" Uri for this app.
            overlay |= Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.intent.getAction()) && i.requestCode == 101 && pkg.equals(i.intent.getDataString());
            write |= Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(i.intent.getAction()) && i.requestCode == 103 && pkg.equals(i.intent.getDataString());
        }
        assertTrue("overlay request", overlay);
        assertTrue("write-settings request", write);
        String[] all = {Manifest.permission.CAMERA, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};
        // All five runtime permissions go in one request with code 1010.
        assertArrayEquals(all, shadowOf(s).getLastRequestedPermission().requestedPermissions);
        assertEquals(1010, shadowOf(s).getLastRequestedPermission().requestCode);

        // Only READ_SMS has a rationale; CAMERA keeps the default of false.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_SMS, true);
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED. Camera granted and SMS denied
        // with a rationale means only SMS is asked for again, with no dialog.
        s.onRequestPermissionsResult(1010, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_SMS}, new int[]{0, -1});
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, shadowOf(s).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A denial with no rationale to show leads to the "Permission Alert" dialog instead of
        // another request.
        s.onRequestPermissionsResult(1010, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Permission Alert", shadowOf(alert).getTitle().toString());
        // Clears the record, so the start read below can only come from the dialog button.
        started(s);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs any work the button click posted before the start is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = last(s).intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(pkg, details.getDataString());
    }
}

/*
 * Robolectric tests that drive the settings and lock activities against the local studio service
 * and check three flows: the premium gift link being fetched into preferences, shown and opened;
 * the full-screen promotion after a correct unlock, which is opened, closed, or has no app to open
 * it; and the forgot-password mail, with each error and the fields of the sent mail. reset() puts
 * the DoorConstant statics, the stored code and the flags into known values before each test, and
 * again inside the loop that covers two screens. waitFor polls a condition while running the main
 * looper, and nextStarted takes recorded started intents one at a time.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.DoorConstant;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.R;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.TestStudio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import studio.StudioServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudioServiceTest {
    /**
     * The tests use this rule only for its preferences (prefs()) and its server (baseUrl() and the
     * recorded mails()).
     */
    @Rule public TestStudio studio = new TestStudio();

    /**
     * DIALS, KEYS and CODE are parallel by index: dial i's view id, the preference key that stores
     * digit i of the code, and that digit's value.
     */
    private static final int[] DIALS = {R.id.firstSeekBar, R.id.secondSeekBar, R.id.thirldSeekBar, R.id.fourSeekBar};
    private static final String[] KEYS = {"firstSeekBar", "secondSeekBar", "thirldSeekBar", "fourSeekBar"};
    private static final int[] CODE = {3, 5, 7, 2};

    @Before
    public void reset() {
        // These fields are static, so they are set to placeholders here; status "num" is not "1",
        // so the wait in unlockWithPromotion only passes once a fetch has changed it.
        DoorConstant.premiumAppUrl = "noURL";
        DoorConstant.premiumAppResponse = "noResponse";
        DoorConstant.status = "num";
        DoorConstant.image_url = "image_url";
        DoorConstant.redirect_url = "store_url";
        // commit() writes synchronously, so the stored code and the flags are in place before any
        // activity built afterwards reads them.
        for (int i = 0; i < 4; i++) studio.prefs().edit().putInt(KEYS[i], CODE[i]).commit();
        studio.prefs().edit().putBoolean("isPassword", true).putBoolean("isActivate", true).commit();
    }

    /**
     * Each round sleeps 20 ms of real time and then runs 50 ms of looper time, for at most 250
     * rounds (about 5 s real). This lets results that other threads post to the main thread get
     * run; the final assert fails the test if the condition never became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // idleFor advances the main looper's clock and runs the tasks that fall due, including
            // ones posted from background threads during the sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Each call removes one intent from the application's record, so a loop until null drains
     * intents started earlier.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void giftLinkIsFetchedShownAndOpenedOnSettingsAndLock() throws Exception {
        // @Before ran once for this method, so each screen calls reset() itself, and the three
        // keys are removed so the wait below sees this screen's fetch, not the previous one's.
        for (Class<? extends Activity> screen : java.util.List.of(NewDoorSettings.class, NewDoorLockMain.class)) {
            reset();
            studio.prefs().edit().remove("premiumAppUrl").remove("ServiceResponse").remove("ServiceCheck").commit();
            Activity a = Robolectric.buildActivity(screen).setup().get();
            waitFor(() -> studio.prefs().contains("premiumAppUrl"));
            assertEquals(StudioServer.PREMIUM_APP_URL, studio.prefs().getString("premiumAppUrl", null));
            View gift = a.findViewById(R.id.ivGift);
            assertEquals(View.VISIBLE, gift.getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.llGift).getVisibility());
            // Drains intents started during setup so that the next one comes from the gift click.
            while (nextStarted() != null) { }
            gift.performClick();
            Intent view = nextStarted();
            // The screen name is the failure message, showing which of the two screens failed.
            assertEquals(screen.getSimpleName(), Intent.ACTION_VIEW, view.getAction());
            assertEquals(StudioServer.PREMIUM_APP_URL, view.getDataString());
            assertEquals(View.GONE, gift.getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.llGift).getVisibility());
        }
    }

    /** Opens the lock on an unlock chosen for the promotion, enters the right code; returns the lock. */
    private Activity unlockWithPromotion() throws Exception {
        // The test expects this unlock to show the promotion and to bring the count from 1 to 0.
        studio.prefs().edit().putInt("showadCount", 1).commit();
        Activity a = Robolectric.buildActivity(NewDoorLockMain.class).setup().get();
        ImageView image = a.findViewById(R.id.ivFullScreen);
        // The stub server answers GetPromossion with status "1" and an image URL, so both parts
        // must hold: the response was parsed and the image was loaded.
        waitFor(() -> "1".equals(DoorConstant.status) && image.getDrawable() != null);
        for (int i = 0; i < 4; i++) ((SeekBar) a.findViewById(DIALS[i])).setProgress(CODE[i]);
        // One ACTION_DOWN with zero times and coordinates; the test sends no ACTION_UP, so the
        // lock must act on the down event alone.
        a.findViewById(R.id.openscreenLock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Runs 1.5 s of looper time so that work posted with a delay happens before the promotion
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlFullScreen).getVisibility());
        assertEquals(0, studio.prefs().getInt("showadCount", -1));
        // The lock stays open while the promotion is showing; the tests below expect it to finish
        // only when the promotion is dismissed.
        assertFalse(a.isFinishing());
        return a;
    }

    /**
     * Each case builds a fresh lock through unlockWithPromotion, which also sets showadCount back
     * to 1.
     */
    @Test
    public void promotionAfterUnlockOpensItsLinkOrCloses() throws Exception {
        Activity a = unlockWithPromotion();
        while (nextStarted() != null) { }
        a.findViewById(R.id.ivFullScreen).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(StudioServer.PROMOTION_URL, view.getDataString());
        assertEquals(View.GONE, a.findViewById(R.id.rlFullScreen).getVisibility());
        assertTrue(a.isFinishing());

        a = unlockWithPromotion();
        while (nextStarted() != null) { }
        a.findViewById(R.id.ivCloseAd).performClick();
        assertNull(nextStarted());
        assertEquals(View.GONE, a.findViewById(R.id.rlFullScreen).getVisibility());
        assertTrue(a.isFinishing());

        a = unlockWithPromotion();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException from
        // startActivity when nothing resolves the intent; the lock must still finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens the link
        a.findViewById(R.id.ivFullScreen).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgotPasswordMailsTheCodeAndReportsEachOutcome() throws Exception {
        Activity a = Robolectric.buildActivity(NewDoorLockMain.class).setup().get();
        ((ViewGroup) a.findViewById(R.id.layout_pop)).getChildAt(0).performClick();
        // Clicking the first child of layout_pop and then this button is the path the test uses to
        // reveal the email form.
        a.findViewById(R.id.justContactBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSecurityEmail).getVisibility());
        EditText email = a.findViewById(R.id.etEmail);
        View send = a.findViewById(R.id.sendEmailBtn);
        TextView text = a.findViewById(R.id.text);

        // The validation checks need no waitFor, because each error is shown during the click
        // itself.
        email.setText("");
        send.performClick();
        assertEquals(a.getString(R.string.enterEmailError), text.getText().toString());
        email.setText("user@");
        send.performClick();
        assertEquals(a.getString(R.string.emailValidationError), text.getText().toString());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved and then cleared to simulate being offline; it is restored
        // below so that the later sends pass the connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);
        email.setText("user@mail.example");
        send.performClick();
        assertEquals(a.getString(R.string.internetError), text.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);

        int closed;
        // Port 0 takes a free port, and the socket closes at the end of the try block, so the URL
        // names a port with no listener and the connection fails.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        studio.prefs().edit().putString("mailServiceUrl", "http://127.0.0.1:" + closed).commit();
        send.performClick();
        waitFor(() -> a.getString(R.string.emailNotSend).equals(text.getText().toString()));
        // After a failed send the button must be usable again for the next attempt.
        assertTrue(send.isEnabled());

        studio.prefs().edit().putString("mailServiceUrl", studio.server.baseUrl()).commit();
        send.performClick();
        waitFor(() -> a.getString(R.string.emailSendSuccess).equals(text.getText().toString()));
        // Exactly one mail: the validation failures and the send to the closed port recorded
        // nothing on the server.
        assertEquals(1, studio.server.mails().size());
        Map<String, String> mail = studio.server.mails().get(0);
        assertEquals("user@mail.example", mail.get("useremail"));
        // Each digit is sent one higher than it is stored: 3,5,7,2 gives "4683".
        assertEquals("" + (CODE[0] + 1) + (CODE[1] + 1) + (CODE[2] + 1) + (CODE[3] + 1), mail.get("pass"));
        assertEquals(a.getString(R.string.supportEmail), mail.get("accountemail"));
        assertEquals("doorlock", mail.get("type"));
        assertEquals(a.getPackageName(), mail.get("appname"));
    }
}

/*
 * Robolectric tests that drive real screens to check the app's own views. They cover the guide
 * pages, the theme cover flow with reflections and the chosen theme on the lock, the
 * forgot-password button and its pop menu with the icon change, the gift pulse and the rate
 * prompt. Screens are reached as a user would reach them: settings is built from the launcher
 * intent and its rows are followed. Looper time is moved on with idle, so posted work and
 * animations run. The rater test relies on each settings() call counting as one launch in the
 * "apprater" preferences.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorLockMain;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorSettings;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorThemes;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.inflator.FancyCoverFlow;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.inflator.FancyCoverFlowItemWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnViewsTest {
    @Rule public TestStudio studio = new TestStudio();
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // These are static, so they are set before every test and no test sees a value left by
        // another.
        DoorConstant.premiumAppUrl = "noURL";
        DoorConstant.premiumAppResponse = "noResponse";
        studio.prefs().edit().putBoolean("isFirstTime", false).commit();
    }

    private static void idle(long ms) {
        // Moves the paused main looper on by that much virtual time, running the posted tasks and
        // animation frames due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private NewDoorSettings settings() {
        // The launcher intent makes the screen start as if opened from the home screen.
        NewDoorSettings s = Robolectric.buildActivity(NewDoorSettings.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle(0);
        return s;
    }

    /** Taps the settings row showing that text; returns the screen it starts. */
    private <T extends Activity> T follow(Activity from, int text, Class<T> c) {
        // Clears earlier recorded starts, so the intent read after the click is the one the click
        // caused.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        ArrayList<View> rows = new ArrayList<>();
        from.getWindow().getDecorView().findViewsWithText(rows, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // The first view with the text is clicked; performClick returns true only if that view has
        // a click listener.
        assertTrue(rows.get(0).performClick());
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static int res(ImageView v) {
        // Reads, through the shadow, which drawable resource the image was created from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guideShowsFourPages() {
        DoorUserGuid g = follow(settings(), R.string.settings_user_guide, DoorUserGuid.class);
        ViewPager pager = g.findViewById(R.id.container);
        assertEquals(4, pager.getAdapter().getCount());
        int[] pages = {R.drawable.ugbg1, R.drawable.ugbg2, R.drawable.ugbg3, R.drawable.ugbg4};
        for (int p = 0; p < 4; p++) {
            // Jumps without smooth scrolling, so the page is in place after one idle.
            pager.setCurrentItem(p, false);
            idle(0);
            View shown = null;
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The pager keeps neighbouring pages as children too, so the shown page is the one
                // whose left edge equals the scroll offset. The width check below makes sure
                // layout has run, since with every left and the scroll at 0 any page would match.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) shown = pager.getChildAt(c);
            }
            assertTrue(pager.getWidth() > 0);
            assertEquals("page " + p, pages[p], res((ImageView) shown));
        }
    }

    @Test
    public void themesShowTenAndChosenOneDrawsOnLock() {
        NewDoorThemes t = follow(settings(), R.string.settings_select_theme, NewDoorThemes.class);
        FancyCoverFlow flow = t.findViewById(R.id.fancyCoverFlow);
        assertEquals(10, flow.getAdapter().getCount());
        assertTrue(flow.isReflectionEnabled());
        int[] themes = {R.drawable.smtheam1, R.drawable.smtheam2, R.drawable.smtheam3, R.drawable.smtheam4,
                R.drawable.smtheam5, R.drawable.smtheam6, R.drawable.smtheam7, R.drawable.smtheam8,
                R.drawable.smtheam9, R.drawable.smtheam10};
        for (int i = 0; i < 10; i++) {
            View item = flow.getAdapter().getView(i, null, flow);
            assertTrue(item instanceof FancyCoverFlowItemWrapper);
            // Each wrapper holds a group whose first child is the theme image.
            ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) item).getChildAt(0)).getChildAt(0);
            assertEquals(themes[i], res(image));
        }
        flow.setSelection(3);
        // After 100 ms the selection has settled. The selected wrapper must be taller than its
        // content, because the reflection below adds height.
        idle(100);
        View shown = flow.getSelectedView(), content = ((ViewGroup) shown).getChildAt(0);
        assertTrue("room for the reflection", content.getHeight() > 0 && shown.getHeight() > content.getHeight());
        // Selecting index 3 is stored as theme_bg, and a lock built afterwards is expected to use
        // smdoor8 as its door background.
        assertEquals(3, studio.prefs().getInt("theme_bg", -1));
        NewDoorLockMain lock = Robolectric.buildActivity(NewDoorLockMain.class).setup().get();
        assertEquals(R.drawable.smdoor8, shadowOf(lock.findViewById(R.id.doorView).getBackground()).getCreatedFromResId());
    }

    /** Draws the icon and tells a cross (diagonal strokes) from the three dots. */
    private static boolean cross(View v) {
        // The shadow canvas records drawLine calls with their coordinates, but not paths, so only
        // lines drawn outside any segment are seen.
        Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowLegacyCanvas s = (ShadowLegacyCanvas) shadowOf(c);
        assertTrue(s.getLinePaintHistoryCount() > 0);
        boolean diagonal = false;
        for (int i = 0; i < s.getLinePaintHistoryCount(); i++) {
            // A line counts as diagonal when its x changes. The three dots all keep x at half the
            // size, so they give false.
            diagonal |= s.getDrawnLine(i).startX != s.getDrawnLine(i).stopX;
        }
        return diagonal;
    }

    /** Third wrong try: the button shows and pops the menu in; each tap toggles it. */
    @Test
    public void forgotButtonPopsMenuAndForgotScreenReturns() {
        // Turns protection and the passcode on with four stored dial values, so the lock has a
        // passcode that the touches below fail against.
        studio.prefs().edit().putBoolean("isActivate", true).putBoolean("isPassword", true)
                .putInt("firstSeekBar", 3).putInt("secondSeekBar", 7).putInt("thirldSeekBar", 4)
                .putInt("fourSeekBar", 1).commit();
        NewDoorLockMain a = Robolectric.buildActivity(NewDoorLockMain.class).setup().get();
        View button = a.findViewById(R.id.btn_forgot_password), pop = a.findViewById(R.id.layout_pop);
        for (int i = 0; i < 3; i++) {
            assertNotEquals(View.VISIBLE, button.getVisibility());
            assertNotEquals(View.VISIBLE, pop.getVisibility());
            // One ACTION_DOWN at (10, 10) on the lock area is one try; 600 ms of looper time
            // between tries lets each try's handling finish.
            a.findViewById(R.id.openscreenLock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            idle(600);
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        // Tap 0 only checks what the third try left: menu in and cross shown. Taps 1 and 2 click
        // the button, so the menu goes out (invisible, dots) and then comes back (visible, cross).
        // 200 ms lets the pop animations end, which is when PopListener hides the menu.
        for (int i = 0; i < 3; i++) {
            if (i > 0) assertTrue(button.performClick());
            idle(200);
            boolean in = i % 2 == 0;
            assertEquals("tap " + i, in ? View.VISIBLE : View.INVISIBLE, pop.getVisibility());
            assertEquals("tap " + i, in, cross(button));
        }
        ((ViewGroup) pop).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlForgotPassword).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlMainLayout).getVisibility());
        assertTrue(a.findViewById(R.id.btn_menu).performClick());
        assertEquals(View.GONE, a.findViewById(R.id.rlForgotPassword).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlMainLayout).getVisibility());
    }

    @Test
    public void giftPulsesOnSettings() throws Exception {
        NewDoorSettings s = settings();
        View gift = s.findViewById(R.id.ivGift);
        // Polls for up to 150 rounds of 20 ms real time, idling the looper each round, so
        // background work has time to post its result.
        for (int i = 0; i < 150 && gift.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, gift.getVisibility());
        // 2100 ms of looper time must include a pulse; the last recorded animation is expected to
        // be LikeButton's 250 ms scale.
        idle(2100);
        List<Animation> played = shadowOf(gift).getAnimations();
        Animation pulse = played.get(played.size() - 1);
        assertTrue(pulse instanceof ScaleAnimation);
        assertEquals(250, pulse.getDuration());
    }

    /**
     * Builds settings n times. Every launch but the last must leave no dialog, and the last
     * launch's dialog, or null, is returned. ShadowAlertDialog.reset makes sure the latest dialog
     * comes only from the current launch.
     */
    private AlertDialog launches(int n) {
        AlertDialog d = null;
        for (int i = 0; i < n; i++) {
            assertNull("launch " + i, d);
            ShadowAlertDialog.reset();
            settings();
            while (shadowOf(app).getNextStartedActivity() != null) { }
            d = ShadowAlertDialog.getLatestAlertDialog();
        }
        return d;
    }

    @Test
    public void raterAsksAfterUseAndEachButtonDoesWhatItSays() {
        SharedPreferences r = app.getSharedPreferences("apprater", 0);
        // The whole sequence runs twice, ending once with Rate and once with No thanks.
        for (int last : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            r.edit().clear().commit();
            // Seven launches reach the count but not the three days, so none of them asks.
            assertNull(launches(7)); // seven launches, but all on the first day
            // Moves the first launch back three days of 86400000 ms each; the eighth launch then
            // meets both rules and asks.
            r.edit().putLong("date_firstlaunch", r.getLong("date_firstlaunch", 0) - 3 * 86400000L).commit();
            AlertDialog d = launches(1);
            assertTrue(d.isShowing());
            // Later starts nothing and resets launch_count to 0, so the seventh launch after it
            // asks again.
            d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Later
            idle(0);
            assertNull(shadowOf(app).getNextStartedActivity());
            d = launches(7);
            assertNotNull("asks again after seven more launches", d);
            // Rate opens the store URL and No thanks starts nothing. Both set dontshowagain, so
            // the two launches after them stay silent.
            d.getButton(last).performClick();
            idle(0);
            Intent store = shadowOf(app).getNextStartedActivity();
            if (last == AlertDialog.BUTTON_POSITIVE) {
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
            } else {
                assertNull(store);
            }
            assertNull(launches(2));
        }
    }
}

package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import studio.StudioServer;

import static org.robolectric.Shadows.shadowOf;

/*
 * Starts the app as Android would, with Robolectric as its host: the manifest's application, then
 * the manifest's launcher activity, with the studio stand-in (stubs/studio) running on 127.0.0.1
 * and the app pointed at it before any screen opens. Prints what the first screen shows and which
 * screens it opened. Not a test: surefire runs it only when asked (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StudioServer studio = StudioServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("lock_prefs", 0).edit()
                    .putString("serviceUrl", studio.baseUrl())
                    .putString("mailServiceUrl", studio.baseUrl())
                    .commit();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("Application: " + app.getClass().getName());
            System.out.println("Screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
            Intent opened;
            while ((opened = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("Opened: " + (opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getAction()));
            }
        } finally {
            studio.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

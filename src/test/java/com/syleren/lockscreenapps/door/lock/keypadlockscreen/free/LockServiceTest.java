/*
 * Robolectric tests for turning protection on from settings, for boot, for restart after
 * destruction and for phone calls. Each test checks which activity and service intents the app
 * records, and whether a screen-off broadcast opens NewDoorLockMain. Before each test the static
 * fields shared by DoorLockService, DoorReceiver and NewDoorLockMain are cleared, so no value
 * carries over from an earlier test. Robolectric only records started services, so a test that
 * needs the screen receiver builds the service through startService. drain empties the recorded
 * start queues, so each assertion sees only what the step under test started.
 */
package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorLockMain;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorResetPassword;
import com.syleren.lockscreenapps.door.lock.keypadlockscreen.free.activities.NewDoorSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    @Rule public TestStudio studio = new TestStudio();
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        DoorLockService.doorservice = null;
        DoorLockService.screenStateReceiver = null;
        DoorLockService.filter = null;
        DoorLockService.isReceiverRegistered = false;
        DoorReceiver.callInProgress = false;
        NewDoorLockMain.act = null;
        studio.prefs().edit().putBoolean("isFirstTime", false).commit();
    }

    private void activate(boolean on) {
        studio.prefs().edit().putBoolean("isActivate", on).commit();
    }

    private void idle() {
        // Broadcasts sent through the application are delivered on the main looper, so assertions
        // about them must come after an idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drain() {
        // Each call pops one recorded intent, so each loop ends at null once its queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        while (shadowOf(app).getNextStartedService() != null) { }
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    /** The next started activity is the lock, in a new task; or nothing when expected is false. */
    private void assertLockOpened(boolean expected) {
        Intent i = shadowOf(app).getNextStartedActivity();
        if (!expected) {
            assertNull(i);
            return;
        }
        assertEquals(NewDoorLockMain.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private ServiceController<DoorLockService> startService() {
        // create registers the screen receiver, and startCommand is called with flags 0 and start
        // id 1.
        return Robolectric.buildService(DoorLockService.class).create().startCommand(0, 1);
    }

    @Test
    public void protectionOnStartsServiceAndScreenOffOpensLock() {
        Activity settings = Robolectric.buildActivity(NewDoorSettings.class).setup().get();
        settings.findViewById(R.id.btnProtectionOff).performClick();
        Intent reset;
        // Settings may start other activities for a result first, and an intent with no component
        // is treated as no match, so the loop skips it instead of failing.
        do {
            reset = shadowOf(settings).getNextStartedActivityForResult().intent;
        } while (!NewDoorResetPassword.class.getName().equals(reset.getComponent() == null ? null : reset.getComponent().getClassName()));
        drain();
        // The passcode screen is not run, so the flag it would store is written here, and
        // RESULT_OK is delivered as if it had finished.
        studio.prefs().edit().putBoolean("isPassword", true).commit(); // what the passcode screen saves
        shadowOf(settings).receiveResult(reset, Activity.RESULT_OK, null);
        assertTrue(studio.prefs().getBoolean("isActivate", false));
        assertEquals(DoorLockService.class.getName(), nextService().getComponent().getClassName());

        startService();
        drain();
        screenOff();
        assertLockOpened(true);
        // The receiver is still registered, so no lock after this shows the screen-off path checks
        // the stored flag itself.
        activate(false);
        screenOff();
        assertLockOpened(false);
    }

    @Test
    public void bootCompletedStartsServiceAndLockOnlyWhileActive() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        drain();
        // While inactive, boot starts neither the service nor the lock; once active, boot starts
        // both.
        broadcast(boot);
        assertNull(nextService());
        assertLockOpened(false);

        activate(true);
        broadcast(boot);
        assertEquals(DoorLockService.class.getName(), nextService().getComponent().getClassName());
        assertLockOpened(true);
    }

    @Test
    public void destroyedServiceRestartsOnlyWhileActive() {
        activate(true);
        ServiceController<DoorLockService> c = startService();
        drain();
        // onDestroy sends RESTART_ACTION, and idle delivers it to the restart receiver. The
        // receiver records a new service start that is not run, so with the old receiver
        // unregistered a screen-off has no effect.
        c.destroy();
        idle();
        Intent again = nextService();
        assertNotNull("restart receiver should start the service again", again);
        assertEquals(DoorLockService.class.getName(), again.getComponent().getClassName());
        screenOff();
        assertLockOpened(false); // receiver unregistered on destroy

        c = startService();
        // isActivate is cleared after the start but before the destroy, so the restart check at
        // destroy time finds it off.
        activate(false);
        drain();
        c.destroy();
        idle();
        assertNull(nextService());
    }

    @Test
    public void ringingCallClosesLockAndIdleReopensIt() {
        // Granted so the call listener can be attached.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activate(true);
        startService();
        Activity lock = Robolectric.buildActivity(NewDoorLockMain.class).setup().get();
        idle();
        drain();
        screenOff(); // a qualifying broadcast: attaches the call listener
        assertLockOpened(true);
        // Repeated screen-offs must not attach a second listener; the count of exactly one
        // com.lock.call broadcast below would be two if they did.
        screenOff(); // another one: still one listener
        assertLockOpened(true);
        TelephonyManager tm = (TelephonyManager) DoorLockService.doorservice.getSystemService(Application.TELEPHONY_SERVICE);

        // Ringing must finish the lock, unregister the screen receiver, set callInProgress and
        // send exactly one com.lock.call broadcast.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(lock.isFinishing());
        assertFalse(DoorLockService.isReceiverRegistered);
        assertTrue(DoorReceiver.callInProgress);
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.lock.call".equals(i.getAction())).count());
        idle();
        drain();
        screenOff();
        assertLockOpened(false); // screen receiver off during the call

        // Going back to idle reopens the lock at once and registers the receiver again, so the
        // next screen-off opens the lock too.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
        assertLockOpened(true);
        assertTrue(DoorLockService.isReceiverRegistered);
        assertFalse(DoorReceiver.callInProgress);
        screenOff();
        assertLockOpened(true);

        // a lock that was stopped and came back still closes for a call
        Activity back = Robolectric.buildActivity(NewDoorLockMain.class).setup().pause().stop().restart().start().resume().get();
        broadcast(new Intent("com.lock.call"));
        assertTrue(back.isFinishing());
    }
}

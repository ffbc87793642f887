/*
 * Checks TimerService's quit-time reminders, its server push poll and its start at boot. Each test
 * sets the "pref" values the service reads and builds the service with Robolectric. It then runs
 * the timer task directly by reflection instead of waiting for the timer. Finally it waits for
 * notifications and flags to appear. tearDown destroys whatever service a test built.
 */
package com.quarara.zzanggu.skylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.lbxxttxs.AppHarness;
import com.tencent.tmgp.lbxxttxs.ZZangGu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("pref", 0);
    private ServiceController<TimerService> controller;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetSingletons();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Reads a declared TimerService field by reflection; owner is null for a static field.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = TimerService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the service's timer task once, as its timer does every ten seconds. */
    private void tick() throws Exception {
        ((TimerTask) field(controller.get(), "mTimerTask")).run();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String text(int index) {
        return shadowOf(notifications().get(index)).getContentText().toString();
    }

    @Test
    public void ticksPostEachReminderTheQuitTimeCallsForOnceInOrder() throws Exception {
        // A quit time eight days back in epoch seconds; the test expects it to call for all five
        // reminders.
        pref.edit().putString("ZGQuitTime", String.valueOf(System.currentTimeMillis() / 1000 - 8 * 24 * 3600)).commit();
        controller = Robolectric.buildService(TimerService.class).create();
        String[] flags = {"ZGChocoMaxShowed", "ZGQuitTime1day", "ZGQuitTime3day", "ZGQuitTime5day", "ZGQuitTime7day"};

        // Each tick must post exactly one more notification and set the next flag in the order of
        // flags, so after tick i there are i + 1 notifications.
        for (int i = 0; i < flags.length; i++) {
            final int count = i + 1;
            final String flag = flags[i];
            tick();
            assertTrue(flag, AppHarness.waitFor(() -> notifications().size() == count && pref.getBoolean(flag, false)));
        }

        // The first reminder's text is expected to contain one of these three phrases.
        assertTrue(text(0).contains("巧克力") || text(0).contains("心点") || text(0).contains("能量"));
        for (int i = 1; i < flags.length; i++) {
            // Reminders 1 to 4 must match the static message fields in turn, so text(1) equals
            // quit1DayMessage, and so on.
            assertEquals(field(null, new String[] {"quit1DayMessage", "quit3DayMessage", "quit5DayMessage", "quit7DayMessage"}[i - 1]), text(i));
        }
    }

    @Test
    public void ticksPostNothingWhileTheGameIsInFront() throws Exception {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, com.zenvarel.lbxxttxs.ctcc.MainActivity.class);
        // Makes the game's activity the top task, as if the game were in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // The quit time is 60 seconds ago.
        pref.edit().putString("ZGQuitTime", String.valueOf(System.currentTimeMillis() / 1000 - 60)).commit();
        controller = Robolectric.buildService(TimerService.class).create();

        tick();

        // The flag is still set even though no notification is posted.
        assertTrue(AppHarness.waitFor(() -> pref.getBoolean("ZGChocoMaxShowed", false)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void ticksPostNothingWithoutANetwork() throws Exception {
        // "1" is one second after the epoch, long enough ago for every reminder. Yet without a
        // network, neither a notification nor the first flag may appear.
        pref.edit().putString("ZGQuitTime", "1").commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller = Robolectric.buildService(TimerService.class).create();

        tick();

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
        assertFalse(pref.getBoolean("ZGChocoMaxShowed", false));
    }

    @Test
    public void pollPostsOneNotificationPerServerMessageThatOpensTheGame() throws Exception {
        File folder = Files.createTempDirectory("game").toFile();
        new File(folder, "push").mkdir();
        // The file for player index 3 holds two lines, giving two notifications, one per line.
        Files.write(new File(folder, "push/3.txt").toPath(), "first\nsecond\n".getBytes("UTF-8"));
        HttpServer server = GameServer.start(0, folder);
        String pushUrl = ProtocolPush.URL;
        // ProtocolPush.URL is static, so the old value is saved and put back in finally.
        ProtocolPush.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/push";
        try {
            pref.edit().putString("ZGPlayerIndex", "3").commit();
            controller = Robolectric.buildService(TimerService.class).create();
            Field counter = TimerService.class.getDeclaredField("m_serverCounter");
            counter.setAccessible(true);
            // The counter is set to 59 so that the single tick below reaches the poll.
            counter.set(controller.get(), 59);

            tick();

            assertTrue(AppHarness.waitFor(() -> notifications().size() == 2));
            assertEquals("first", text(0));
            assertEquals("second", text(1));
            // The notification's content intent must open ZZangGu.
            Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
            assertEquals(ZZangGu.class.getName(), opens.getComponent().getClassName());
        } finally {
            ProtocolPush.URL = pushUrl;
            server.stop(0);
        }
    }

    @Test
    public void bootBroadcastStartsTheService() {
        // The boot broadcast alone must lead to a start request for TimerService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

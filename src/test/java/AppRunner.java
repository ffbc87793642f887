/*
 * Runs the app once inside Robolectric and prints what it ends up showing: the latest dialog with
 * the page its web view loaded, each plugin the kernel framework holds, any pending plugin update
 * record, and every posted notification. The quit time is stored first. Manager.getInstance then
 * receives the runner's own framework, which is the one read later for plugins. After the activity
 * is set up, the main looper is idled for a while so that work posted from other threads is
 * delivered before anything is printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.huawei.deviceCloud.microKernel.core.KernelPlugin;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.Manager;
import com.huawei.gamebox.buoy.sdk.util.BuoyConstant;
import com.quarara.zzanggu.skylink.TimerService;
import com.zenvarel.lbxxttxs.ctcc.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric, its host here, and prints what it shows. Not a test: run it by
 * name, as README says. Robolectric records a started service without running it, so the runner
 * runs TimerService as the system would; it first writes the player's quit time the game engine
 * would have written eight days ago, so that the service's ticks have reminders to post.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored as a decimal string of epoch seconds: 8 * 24 * 3600 = 691200 seconds back. It is
        // committed before setup so it is already in the "pref" file when the service first reads
        // it.
        app.getSharedPreferences("pref", 0).edit()
                .putString("ZGQuitTime", String.valueOf(System.currentTimeMillis() / 1000 - 8 * 24 * 3600)).commit();
        MicroKernelFramework framework = new MicroKernelFramework(app);
        Manager.getInstance(app, framework);
        // setup() drives the activity through create, start and resume, as a launch would.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Only the first recorded service start is looked at, so TimerService is run only if it
        // was the first service the activity started.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null && TimerService.class.getName().equals(service.getComponent().getClassName())) {
            // create() runs the service's onCreate only; onStartCommand is not called here.
            Robolectric.buildService(TimerService.class, service).create();
        }
        // Runs for run.seconds seconds, 25 by default, so -Drun.seconds=5 gives a 5000 ms window.
        // Each 50 ms pass idles the main looper so callbacks posted from background threads reach
        // the app.
        for (long end = System.currentTimeMillis() + Long.getLong("run.seconds", 25) * 1000; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the most recent dialog is reported, and its window is read only when a dialog
        // exists.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + (dialog == null ? "none" : dialog.getClass().getSimpleName()
                + (dialog.isShowing() ? ", showing " : ", closed ") + webUrl(dialog.getWindow().getDecorView())));
        for (KernelPlugin plugin : framework.getPlugins()) {
            // The same service lookup by PLUGIN_SERVICE_NAME is printed on every plugin's line; it
            // is not narrowed to that plugin.
            System.out.println("Plugin: " + plugin.getName() + ", services " + framework.getService(BuoyConstant.PLUGIN_SERVICE_NAME));
        }
        // The record is printed as UTF-8 text, and only if the file exists.
        File update = new File(app.getFilesDir(), "SDKPlugin/" + BuoyConstant.PLUGIN_NAME + ".json");
        if (update.exists()) {
            System.out.println("Plugin update found: " + new String(Files.readAllBytes(update.toPath()), "UTF-8"));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            System.out.println("Notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
    }

    /**
     * Depth-first search of the view tree in child order. It returns the last URL loaded by the
     * first WebView found, or null when there is no WebView or the first one has loaded nothing.
     */
    private static String webUrl(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = webUrl(((ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }
}

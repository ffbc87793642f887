/*
 * Checks Manager and PluginUpdater together: installing from the packaged assets, the timed update
 * check, loading with a path check, and the offer-download-record cycle for a pending newer
 * version. Each test resets the singletons and gets a Manager built on a new framework. It sets
 * checkSdkTime to now before init, so init installs the plugin list and plugin from target/assets
 * without starting a check. A local update server serves files from a temporary folder laid out as
 * <package>/<version>.plugin. Notifier records what the manager reports, including the download
 * task it hands out, which the tests run themselves.
 */
package com.huawei.deviceCloud.microKernel.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.PluginUpdater;
import com.huawei.deviceCloud.microKernel.manager.update.info.AppDownloadInfo;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.FileUtil;
import com.huawei.gamebox.buoy.sdk.util.BuoyConstant;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.lbxxttxs.AppHarness;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    private static final String NAME = BuoyConstant.PLUGIN_NAME;
    private final Application app = RuntimeEnvironment.getApplication();
    private final MicroKernelFramework framework = new MicroKernelFramework(app);
    /**
     * Where init installs the plugin. Tests compare its bytes with the asset or with the served
     * version.
     */
    private final File installed = new File(app.getFilesDir(), NAME + "_microkernel/current/" + NAME + ".plugin");
    private Manager manager;
    private PluginUpdater updater;
    private HttpServer server;
    private File versions;

    /** Records what the manager tells the SDK's caller; cancels the download at its first progress when asked. */
    class Notifier implements IUpdateNotifier {
        /**
         * The download task passed to thereAreNewVersion; it stays null until an offer is made.
         */
        volatile Runnable task;
        volatile ComponentInfo recent;
        /**
         * The code passed to downloadFailed; it stays null until a failure.
         */
        volatile Integer failed;
        volatile boolean succeeded;
        boolean cancelOnProgress;

        public void thereAreNewVersion(ComponentInfo info, Runnable downloadTask, boolean fileAlreadyThere) {
            task = downloadTask;
        }

        public void localIsRecent(ComponentInfo info) {
            recent = info;
        }

        public void startDownload(ComponentInfo info) {
        }

        public void downloadProgress(ComponentInfo info, AppDownloadInfo progress) {
            if (cancelOnProgress) {
                // Cancels from inside a progress callback. The test expects this to end in
                // downloadFailed and to leave the recorded version at 2.
                manager.cancelDownload();
            }
        }

        public void downloadSuccess(ComponentInfo info) {
            succeeded = true;
        }

        public void downloadFailed(ComponentInfo info, int code) {
            failed = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.resetSingletons();
        manager = Manager.getInstance(app, framework);
        updater = PluginUpdater.getInstance(app);
        // Marks the last check as just done, so the init call below installs but skips the update
        // check.
        app.getSharedPreferences("checkSdkTime", 0).edit().putLong("checkSdkTime", System.currentTimeMillis()).commit();
        manager.init();
        versions = Files.createTempDirectory("versions").toFile();
        // Port 0 gives a free port. The server answers from the versions folder.
        server = UpdateServer.start(0, versions);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Records a pending <package>.json announcing version 3 at the address given. */
    private File pendingVersion3(String downloadURL) {
        // Starts from the installed info so every other field stays as it is; only the version and
        // address change. The tests below show that the presence of this json is what makes
        // checkSinglePlugin offer an update.
        ComponentInfo info = updater.getPluginInfo(NAME);
        info.versionCode = 3;
        info.downloadURL = downloadURL;
        FileUtil.writeFile(updater.getPluginDir(), NAME + ".json", info.toJsonString());
        return new File(updater.getPluginDir(), NAME + ".json");
    }

    private String serverUrl() {
        // The /full/ path matches the downloadURL that PluginUpdaterTest expects a check to
        // record.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/full/";
    }

    @Test
    public void initCopiesTheListAndThePluginOnAFreshInstall() throws Exception {
        assertTrue(new File(updater.getPluginDir(), Manager.PLUGINLIST_JSON_FILENAME).isFile());
        // The installed file must equal the packaged asset byte for byte, and version 2 is the
        // asset's version.
        assertArrayEquals(Files.readAllBytes(new File("target/assets/" + NAME + ".plugin").toPath()), Files.readAllBytes(installed.toPath()));
        assertEquals(2, updater.getPluginInfo(NAME).versionCode);
    }

    @Test
    public void initCopiesThePluginAgainWhenTheAssetsHoldANewerVersion() throws Exception {
        ComponentInfo info = updater.getPluginInfo(NAME);
        info.versionCode = 1;
        // Records version 1 and overwrites the plugin with one byte. The next init then finds the
        // assets newer (2 > 1) and copies both the file and the version back.
        manager.modifyPluginJsonByObj(info);
        Files.write(installed.toPath(), new byte[] {1});

        manager.init();

        assertEquals(2, updater.getPluginInfo(NAME).versionCode);
        assertArrayEquals(Files.readAllBytes(new File("target/assets/" + NAME + ".plugin").toPath()), Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void initChecksOnlyOnceTheIntervalHasPassedAndRecordsOnlyAStartedCheck() throws Exception {
        SharedPreferences times = app.getSharedPreferences("checkSdkTime", 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // dayAgo is one millisecond more than 24 hours back. Adding 60000 puts it a minute inside
        // the interval, so no check runs and the stored time is left alone.
        long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000 - 1;
        times.edit().putLong("checkSdkTime", dayAgo + 60000).commit();
        manager.init();
        assertEquals(dayAgo + 60000, times.getLong("checkSdkTime", 0));

        times.edit().putLong("checkSdkTime", dayAgo).commit();
        // The interval has passed but there is no network. No check starts and the time is not
        // updated, so the next init tries again.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.init();
        assertEquals(dayAgo, times.getLong("checkSdkTime", 0));

        shadowOf(cm).setActiveNetworkInfo(network);
        manager.init();
        // With the network back, a check starts and the stored time moves forward.
        assertTrue(times.getLong("checkSdkTime", 0) > dayAgo);
    }

    @Test
    public void loadPluginRefusesAPathOutsideTheFilesFolder() {
        ComponentInfo info = updater.getPluginInfo(NAME);
        // A path that climbs out with ".." must not be loaded, so the framework holds no plugin
        // afterwards.
        info.filePath = "/../" + NAME + ".plugin";
        manager.modifyPluginJsonByObj(info);

        manager.loadPlugin(NAME);

        assertEquals(0, framework.getPlugins().length);
    }

    @Test
    public void checkSinglePluginOffersThePendingVersionWhoseTaskDownloadsAndRecordsIt() throws Exception {
        new File(versions, NAME).mkdir();
        // 100000 bytes from seed 1 give a repeatable file, so the installed copy can be compared
        // with exactly what was served.
        byte[] plugin = new byte[100000];
        new Random(1).nextBytes(plugin);
        Files.write(new File(versions, NAME + "/3.plugin").toPath(), plugin);
        File pending = pendingVersion3(serverUrl());
        Notifier notifier = new Notifier();

        manager.checkSinglePlugin(NAME, app, notifier);
        // The offered task is run here, as the SDK's caller would run it.
        notifier.task.run();

        assertTrue(AppHarness.waitFor(() -> notifier.succeeded));
        assertEquals(3, updater.getPluginInfo(NAME).versionCode);
        // After success the pending json is deleted and the list records version 3.
        assertFalse(pending.exists());
        assertArrayEquals(plugin, Files.readAllBytes(installed.toPath()));
    }

    @Test
    public void checkSinglePluginWithoutAPendingJsonSaysTheLocalOneIsRecent() {
        Notifier notifier = new Notifier();

        manager.checkSinglePlugin(NAME, app, notifier);

        assertNotNull(notifier.recent);
        assertEquals(2, notifier.recent.versionCode);
    }

    @Test
    public void checkSinglePluginWithAPendingJsonButNoInstalledInfoTellsNothing() {
        pendingVersion3(serverUrl());
        // An empty plugin list leaves no installed info for NAME.
        FileUtil.writeFile(updater.getPluginDir(), Manager.PLUGINLIST_JSON_FILENAME, "{\"plugins\":[]}");
        Notifier notifier = new Notifier();

        manager.checkSinglePlugin(NAME, app, notifier);

        // Neither an offer nor a "local is recent" notice is made.
        assertTrue(notifier.task == null && notifier.recent == null);
    }

    @Test
    public void aDownloadOfNoSuchFileOrFromNoServerReachesTheNotifierAsAFailure() throws Exception {
        // No 3.plugin exists in versions, so the server has nothing to send, and the expected code
        // is -1. With the server stopped the connection fails, and the expected code is -2.
        pendingVersion3(serverUrl());
        Notifier missing = new Notifier();
        manager.checkSinglePlugin(NAME, app, missing);
        missing.task.run();
        assertTrue(AppHarness.waitFor(() -> missing.failed != null));
        assertEquals(-1, (int) missing.failed);

        server.stop(0);
        Notifier noServer = new Notifier();
        manager.checkSinglePlugin(NAME, app, noServer);
        noServer.task.run();
        assertTrue(AppHarness.waitFor(() -> noServer.failed != null));
        assertEquals(-2, (int) noServer.failed);
        assertFalse(missing.succeeded || noServer.succeeded);
        // Neither failure changes the recorded version.
        assertEquals(2, updater.getPluginInfo(NAME).versionCode);
    }

    @Test
    public void cancelDownloadStopsTheDownloadWhichCanThenRunAgain() throws Exception {
        new File(versions, NAME).mkdir();
        // 200000 zero bytes, so that progress is reported before the download completes and the
        // cancel can act mid-download.
        Files.write(new File(versions, NAME + "/3.plugin").toPath(), new byte[200000]);
        pendingVersion3(serverUrl());
        Notifier cancelled = new Notifier();
        cancelled.cancelOnProgress = true;
        manager.checkSinglePlugin(NAME, app, cancelled);

        cancelled.task.run();

        assertTrue(AppHarness.waitFor(() -> cancelled.failed != null));
        assertFalse(cancelled.succeeded);
        assertEquals(2, updater.getPluginInfo(NAME).versionCode);

        // The pending json survives the cancel, so a fresh check offers the task again.
        Notifier again = new Notifier();
        manager.checkSinglePlugin(NAME, app, again);
        again.task.run();
        assertTrue(AppHarness.waitFor(() -> again.succeeded));
        // The second run installs the whole file.
        assertEquals(200000, installed.length());
    }
}

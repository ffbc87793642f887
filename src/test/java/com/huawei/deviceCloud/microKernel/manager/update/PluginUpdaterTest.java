/*
 * Checks PluginUpdater's version check and its saved plugin list. checkNewVersion returns a code
 * at once: 0 means a check has started and runs while the checking flag is set, and a negative
 * code means it refused. A newer version found on the server is recorded as <package>.json in the
 * plugin folder, which Manager later offers.
 */
package com.huawei.deviceCloud.microKernel.manager.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.Manager;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.Json;
import com.huawei.gamebox.buoy.sdk.util.BuoyConstant;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.lbxxttxs.AppHarness;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdaterTest {

    private static final String NAME = BuoyConstant.PLUGIN_NAME;
    private final Application app = RuntimeEnvironment.getApplication();
    private PluginUpdater updater;

    @Before
    public void setUp() throws Exception {
        AppHarness.resetSingletons();
        updater = PluginUpdater.getInstance(app);
    }

    @Test
    public void checkNewVersionWritesAJsonOnlyForAPluginTheServerHoldsNewer() throws Exception {
        // Marks the check as just done so that init only installs and does not start a check of
        // its own while this test checks.
        app.getSharedPreferences("checkSdkTime", 0).edit().putLong("checkSdkTime", System.currentTimeMillis()).commit();
        Manager.getInstance(app, new MicroKernelFramework(app)).init();
        File versions = Files.createTempDirectory("versions").toFile();
        new File(versions, NAME).mkdir();
        // The server holds only version 2, the same as the installed one, so no json may appear.
        new File(versions, NAME + "/2.plugin").createNewFile();
        HttpServer server = UpdateServer.start(0, versions);
        // checkUrl is pointed at the local server; the recorded downloadURL is built from it.
        updater.checkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        File pending = new File(updater.getPluginDir(), NAME + ".json");
        try {
            // 0 means the check started, and waitFor then polls until the flag clears.
            assertEquals(0, updater.checkNewVersion(updater.getPluginList()));
            assertTrue(AppHarness.waitFor(() -> !updater.checking));
            assertFalse(pending.exists());

            // Version 3 beats the installed 2, so the json records it with the server's /full/
            // address.
            new File(versions, NAME + "/3.plugin").createNewFile();
            assertEquals(0, updater.checkNewVersion(updater.getPluginList()));
            assertTrue(AppHarness.waitFor(() -> !updater.checking));
            JSONObject json = Json.getJsonFromFile(pending);
            assertEquals(3, json.getInt("versionCode"));
            assertEquals(updater.checkUrl + "full/", json.getString("downloadURL"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void savePluginListWritesTheListWhenNoneIsSavedYet() throws Exception {
        ComponentInfo info = new ComponentInfo();
        info.packageName = NAME;
        info.componentID = 1;
        info.versionCode = 2;
        info.versionName = "2";

        // No init runs in this test, so there is no saved list yet; savePluginList must create one
        // and return true.
        assertTrue(updater.savePluginList(Collections.singletonMap(NAME, info)));
        assertEquals(2, updater.getPluginList().get(NAME).versionCode);
    }

    @Test
    public void checkNewVersionRefusesAnEmptyListAndWaitsForANetworkAndARunningCheck() {
        ComponentInfo info = new ComponentInfo();
        info.packageName = NAME;
        Map<String, ComponentInfo> list = Collections.singletonMap(NAME, info);

        // An empty list is answered -4. A running check is answered -3. With checking cleared and
        // no active network, the answer is -2.
        assertEquals(-4, updater.checkNewVersion(Collections.<String, ComponentInfo>emptyMap()));
        updater.checking = true;
        assertEquals(-3, updater.checkNewVersion(list));
        updater.checking = false;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-2, updater.checkNewVersion(list));
    }
}

/*
 * Checks KernelPluginContext and KernelPlugin on a MicroKernelFramework built on the test
 * application. The tests cover three things: services registered under one key through two
 * contexts and the listener events they raise, reading the descriptor entry from the packaged
 * plugin file, and launching a file that is not a zip. Each plugin is made from a PluginLocation
 * holding a file path and the cache folder.
 */
package com.huawei.deviceCloud.microKernel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.intf.IFrameworkListener;
import com.huawei.deviceCloud.microKernel.core.intf.IServiceListener;
import com.huawei.deviceCloud.microKernel.core.location.PluginLocation;
import com.huawei.deviceCloud.microKernel.util.Json;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KernelPluginContextTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MicroKernelFramework framework = new MicroKernelFramework(app);

    /**
     * The file path is relative to the working folder; the cache folder is passed as the
     * location's second argument.
     */
    private KernelPlugin plugin(String file) {
        return new KernelPlugin(framework, new PluginLocation(file, app.getCacheDir().getPath()));
    }

    /** Counts what the service listener hears. */
    static class Counter implements IServiceListener {
        int registered, unregistered;

        public void serviceRegistered(Object key, Object service) {
            registered++;
        }

        public void serviceUnregistered(Object key, Object service) {
            unregistered++;
        }
    }

    @Test
    public void aListenerIsAddedOnceAndUnregisterAllRemovesOnlyThatPluginsServices() {
        KernelPluginContext first = new KernelPluginContext(framework, plugin("a"));
        KernelPluginContext second = new KernelPluginContext(framework, plugin("b"));
        Counter counter = new Counter();
        // Adding the same listener twice must count once: the two registrations below give 2
        // events, not 4.
        first.addServiceListener(counter);
        first.addServiceListener(counter);

        first.registerService("key", "first");
        second.registerService("key", "second");
        // Removes only first's service. That gives one unregister event, and second's value stays
        // under the key.
        first.unRegisterAllService();

        assertEquals(2, counter.registered);
        assertEquals(1, counter.unregistered);
        // getService lists what every context has registered under the key.
        assertEquals(Collections.singletonList("second"), framework.getService("key"));
        // Once removed, the listener hears nothing more, so unregistered stays 1 after second's
        // removal.
        first.removeServiceListener(counter);
        second.unRegisterService("key");
        assertEquals(1, counter.unregistered);
        assertTrue(framework.getService("key").isEmpty());
    }

    @Test
    public void getResourceReadsAnEntryOfThePluginFile() throws Exception {
        KernelPluginContext context = new KernelPluginContext(framework, plugin("target/assets/BuoyOpenSDK.plugin"));

        // The plugin file is read from target/assets, so it must be present in the build output.
        // Its DESCRIPTOR entry is parsed as JSON.
        assertEquals("BuoyOpenSDK", Json.inputStream2Json(context.getResource(KernelPlugin.DESCRIPTOR)).getString("name"));
    }

    @Test
    public void aPluginFileThatIsNoZipFailsToLaunchAndTheListenersHearIt() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.apk");
        // Three bytes are not a valid zip archive.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        KernelPlugin plugin = plugin(broken.getPath());
        final KernelPlugin[] failed = new KernelPlugin[1];
        // pluginStarted fails the test at once; only pluginFailed is expected.
        framework.addFrameworkListener(new IFrameworkListener() {
            public void pluginStarted(KernelPlugin started) {
                fail("started");
            }

            public void pluginFailed(KernelPlugin failedPlugin, Throwable cause) {
                failed[0] = failedPlugin;
            }
        });

        try {
            plugin.launch();
            fail("launched");
        } catch (PluginException expected) {
            // By the time launch throws, the listener has already been told about this same
            // plugin.
            assertSame(plugin, failed[0]);
        }
    }
}

package com.tencent.tmgp.lbxxttxs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrovan.wan.common.GameVolley;
import com.huawei.deviceCloud.microKernel.manager.Manager;
import com.huawei.deviceCloud.microKernel.manager.update.PluginDownloader;
import com.huawei.deviceCloud.microKernel.manager.update.PluginUpdater;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: Robolectric keeps static fields from one test to the next, while each test gets a
 * new application with new folders.
 */
public final class AppHarness {

    private AppHarness() {
    }

    /** Drops the process-wide singletons an earlier test's application left behind. */
    public static void resetSingletons() throws Exception {
        setStatic(GameVolley.class, "mRequestQueue", null);
        setStatic(JoonchulDAO.class, "singletonSP", null);
        setStatic(Manager.class, "instance", null);
        setStatic(PluginUpdater.class, "instance", null);
        setStatic(PluginDownloader.class, "instance", null);
    }

    /**
     * Works only on a static field declared by the type itself; an inherited or renamed field
     * throws NoSuchFieldException, and an instance field fails at set with a null target.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms sleep make the five seconds; each round idles the main
        // looper so tasks posted to it run before the next check.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last idle, so a condition met on the final round still
        // counts.
        return condition.getAsBoolean();
    }
}

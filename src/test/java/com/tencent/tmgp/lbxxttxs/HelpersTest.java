/*
 * Checks small static helpers: the MD5 hex string, the SD card state and free size read through
 * Robolectric shadows, and DebugConfig's switchable logging.
 */
package com.tencent.tmgp.lbxxttxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evrovan.wan.common.Utils;
import com.huawei.gamebox.buoy.sdk.util.DebugConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void md5IsTheHexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5("abc"));
    }

    @Test
    public void sdCardIsAvailableOnlyWhenMountedWritableAndItsFreeSizeIsInMegabytes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Utils.sdCardAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(Utils.sdCardAvailable());

        // Robolectric's StatFs shadow uses 4096-byte blocks: 3,000,000 available blocks × 4096 =
        // 12,288,000,000 bytes, ÷ 1,048,576 = 11718.75, truncated to 11718 megabytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 3000000, 3000000);
        assertEquals(11718, Utils.getSDFreeSize());
    }

    @Test
    public void debugConfigLogsOnlyOnceTurnedOn() {
        DebugConfig.setLog(false);
        DebugConfig.d("Helpers", "hidden");
        assertTrue(ShadowLog.getLogsForTag(DebugConfig.TAG + "Helpers").isEmpty());

        DebugConfig.setLog(true);
        DebugConfig.e("Helpers", "shown");
        // Logging is switched back off before asserting so the static flag does not carry into
        // later tests; the entry is looked up under the prefixed tag DebugConfig.TAG + "Helpers".
        DebugConfig.setLog(false);
        assertEquals("shown", ShadowLog.getLogsForTag(DebugConfig.TAG + "Helpers").get(0).msg);
    }
}

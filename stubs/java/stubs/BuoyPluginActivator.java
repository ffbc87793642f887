package stubs;

import com.huawei.deviceCloud.microKernel.core.intf.IPluginActivator;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;
import com.huawei.gamebox.buoy.sdk.util.BuoyConstant;

/**
 * Stand-in for the activator of the SDK maker's BuoyOpenSDK plugin, a binary that can't be had:
 * it registers itself as the plugin's one service. The build packs stubs/BuoyOpenSDK/plugin.json,
 * which names this class, into the app's assets as BuoyOpenSDK.plugin.
 */
public class BuoyPluginActivator implements IPluginActivator {

    public void start(IPluginContext context) {
        context.registerService(BuoyConstant.PLUGIN_SERVICE_NAME, this);
    }
}

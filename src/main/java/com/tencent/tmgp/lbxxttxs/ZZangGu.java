package com.tencent.tmgp.lbxxttxs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evrovan.wan.common.GameVolley;
import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.Manager;
import com.huawei.gamebox.buoy.sdk.util.BuoyConstant;
import com.quarara.zzanggu.skylink.TimerService;

/**
 * The game's activity. The game itself runs in an engine that is not part of this code; onCreate
 * only sets the app's own parts going: the request queue, the reminder service, the notice dialog
 * and the plugin kernel.
 */
public class ZZangGu extends Activity {

	/**
	 * The notice page's address; the system property lbxxttxs.notice.url points it elsewhere.
	 */
	public static String NOTICE_URL = System.getProperty("lbxxttxs.notice.url", "http://localhost:8090/notice.html");

	/**
	 * The notice shows only when JoonchulDAO.LoadStage returns true. A plugin kernel failure is
	 * only logged, so the activity still comes up without the plugin.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameVolley.init(this);
		// The check keeps a second start request from being sent while the reminder service
		// already runs.
		if (!TimerService.isServiceRun(this))
			startService(new Intent(this, TimerService.class));
		if (JoonchulDAO.LoadStage(this))
			new NoticeDialog(this, android.R.style.Theme_NoTitleBar_Fullscreen, NOTICE_URL, true).show();
		try {
			// Given the application context rather than this activity, so the manager returned by
			// getInstance does not hold the activity.
			Manager manager = Manager.getInstance(getApplicationContext(), new MicroKernelFramework(getApplicationContext()));
			// init comes before loadPlugin: on a fresh install, init is what copies the plugin
			// list and the plugin file that loadPlugin reads.
			manager.init();
			manager.loadPlugin(BuoyConstant.PLUGIN_NAME);
		} catch (PluginException e) {
			Log.e("ZZangGu", "Fail to start the plugin kernel", e);
		}
	}
}

/*
 * Launches the game's main activities under Robolectric and checks what a launch does: the Volley
 * queue, the started TimerService, the NoticeDialog and the buoy plugin in the micro-kernel
 * framework. Dialog tests walk the window's view tree to click its two images, and JoonchulDAO
 * tests store and read the do-not-show choice directly.
 */
package com.tencent.tmgp.lbxxttxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.wan.common.GameVolley;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.manager.Manager;
import com.huawei.gamebox.buoy.sdk.util.BuoyConstant;
import com.quarara.zzanggu.skylink.TimerService;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because Robolectric keeps statics across tests while each test
        // gets a new application; a queue, preference store or plugin manager tied to the earlier
        // application must be rebuilt.
        AppHarness.resetSingletons();
    }

    /**
     * Collects ImageViews depth-first, a parent before its children and children in index order,
     * so list positions follow the layout; the caller passes the list to fill and gets it back.
     */
    private static List<ImageView> images(View view, List<ImageView> found) {
        if (view instanceof ImageView) {
            found.add((ImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            images(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** The dialog's "do not show today" image, then its close button. */
    private static List<ImageView> dialogImages(Dialog dialog) {
        return images(dialog.getWindow().getDecorView(), new ArrayList<ImageView>());
    }

    @Test
    public void launchInitsVolleyStartsTheServiceShowsTheNoticeAndLoadsThePlugin() {
        MicroKernelFramework framework = new MicroKernelFramework(app);
        // Makes this framework the Manager singleton before launch, so the plugin the activity
        // loads ends up in a framework the test can inspect.
        Manager.getInstance(app, framework);

        Robolectric.buildActivity(com.zenvarel.lbxxttxs.ctcc.MainActivity.class).setup();

        assertNotNull(GameVolley.getRequestQueue());
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(framework.getPlugin(BuoyConstant.PLUGIN_NAME));
        // BuoyPluginActivator registers itself as the plugin's only service, so exactly one is
        // expected.
        assertEquals(1, framework.getService(BuoyConstant.PLUGIN_SERVICE_NAME).size());
    }

    @Test
    public void doNotShowTodayHidesTheNoticeOnTheNextLaunchThatDayUntilUnticked() {
        Robolectric.buildActivity(com.zenvarel.lbxxttxs.ctcc.MainActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // Index 0 is the do-not-show-today image; clicking it ticks the choice.
        dialogImages(first).get(0).performClick();

        // A different activity class is launched; the latest dialog still being the first one
        // means this launch showed no new notice.
        Robolectric.buildActivity(com.zenvarel.lbxxttxs.baiduDK.MainActivity.class).setup();

        assertSame(first, ShadowDialog.getLatestDialog());
        // Clicking the image again unticks the choice, then index 1 closes the dialog, so the
        // third launch shows a new notice.
        dialogImages(first).get(0).performClick();
        dialogImages(first).get(1).performClick();

        Robolectric.buildActivity(com.zenvarel.lbxxttxs.baiduDK.MainActivity.class).setup();

        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void dialogButtonsHaveASizeOnASmallScreenAndCloseDismisses() {
        Robolectric.buildActivity(com.zenvarel.lbxxttxs.ctcc.MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<ImageView> images = dialogImages(dialog);

        assertEquals(2, images.size());
        for (ImageView image : images) {
            // MATCH_PARENT is -1 and WRAP_CONTENT is -2, so a positive width and height means each
            // image got an explicit pixel size.
            assertTrue(image.getLayoutParams().width > 0);
            assertTrue(image.getLayoutParams().height > 0);
        }
        images.get(1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setDoNotShowDialogKeepsTheChoice() {
        JoonchulDAO.setDoNotShowDialog(app, true);
        assertFalse(JoonchulDAO.openDialog(app));

        JoonchulDAO.setDoNotShowDialog(app, false);
        assertTrue(JoonchulDAO.openDialog(app));
    }

    @Test
    public void aChoiceMadeOnThisDayOfAnotherYearShowsTheNotice() throws Exception {
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // Mode 0 is MODE_PRIVATE; the file stores the choice as true,<millis>, the same choice the
        // preferences get below, both dated one year back.
        FileOutputStream out = app.openFileOutput("ZGstate", 0);
        out.write(("true," + yearAgo.getTimeInMillis()).getBytes());
        out.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(JoonchulDAO.KEY_DO_NOT_SHOW, true)
                .putLong(JoonchulDAO.KEY_DATE_TIME, yearAgo.getTimeInMillis()).commit();

        // LoadStage reports true, yet the saved date has today's day and month in another year, so
        // openDialog must still show the notice.
        assertTrue(JoonchulDAO.LoadStage(app));
        assertTrue(JoonchulDAO.openDialog(app));
    }
}

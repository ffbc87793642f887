/*
 * Opens the Popup activity as a push message would, with a title, a message and the push number,
 * and checks that each button cancels that push's notification: close finishes the activity and
 * to-game starts ZZangGu.
 */
package com.tencent.tmgp.lbxxttxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenvarel.lbxxttxs.ctcc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Posts notification 7 first so the tests can see it removed; push_num carries the same id,
     * which the buttons cancel.
     */
    private Popup start() {
        nm.notify(7, new Notification());
        Intent intent = new Intent(app, Popup.class).putExtra("title", "Title").putExtra("message", "Message").putExtra("push_num", 7);
        return Robolectric.buildActivity(Popup.class, intent).setup().get();
    }

    @Test
    public void showsTheMessageAndCloseCancelsItsNotification() {
        Popup popup = start();

        assertEquals("Title", ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Message", ((TextView) popup.findViewById(R.id.txtContent)).getText().toString());
        popup.findViewById(R.id.btn_close).performClick();
        // getNotification returns null once the notification with id 7 has been cancelled.
        assertNull(shadowOf(nm).getNotification(7));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void toGameOpensTheGame() {
        Popup popup = start();

        popup.findViewById(R.id.btn_togame).performClick();

        // The next started activity is the game's ZZangGu, and the notification is cancelled on
        // this path as well.
        assertEquals(ZZangGu.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(7));
    }
}

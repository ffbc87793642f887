/*
 * Application subclass that adds no behaviour, so the platform defaults apply.
 */
package com.tencent.tmgp.lbxxttxs;

import android.app.Application;

public class GameApplication extends Application {
}

/*
 * Declares an empty subclass of ZZangGu, so all behavior comes from ZZangGu.
 */
package com.zenvarel.lbxxttxs.baiduDK;

import com.tencent.tmgp.lbxxttxs.ZZangGu;

public class MainActivity extends ZZangGu {}

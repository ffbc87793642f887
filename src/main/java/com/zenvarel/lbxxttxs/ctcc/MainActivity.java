/*
 * Same as the baiduDK variant: an empty ZZangGu subclass adding no behavior of its own.
 */
package com.zenvarel.lbxxttxs.ctcc;

import com.tencent.tmgp.lbxxttxs.ZZangGu;

public class MainActivity extends ZZangGu {}

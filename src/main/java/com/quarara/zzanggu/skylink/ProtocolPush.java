/*
 * Describes the push-message request: it POSTs "uid=" plus the player index to URL, which
 * TimerService sends periodically.
 */
package com.quarara.zzanggu.skylink;

import org.json.JSONObject;

public class ProtocolPush extends Protocol {
    /**
     * The push server's address; the system property lbxxttxs.push.url points it elsewhere.
     */
    public static String URL = System.getProperty("lbxxttxs.push.url", "http://203.0.113.20:8080/NBXiaoXin/xiaoxin/pushmsgAction_gmsg.action");

    /**
     * Stays 0 unless setPlayerIndex is called, which gives the body "uid=0".
     */
    private int mPlayerIndex = 0;

    @Override
    public String getParams() {
        return "uid=" + mPlayerIndex;
    }

    @Override
    public String getUrl() {
	return URL;
    }

    @Override
    public void parseResponse(JSONObject result) {
	  
    }

    public void setPlayerIndex(int index) {
	mPlayerIndex = index;
    }
}

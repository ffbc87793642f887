package com.quarara.zzanggu.skylink;

import org.json.JSONObject;

public class ProtocolPush extends Protocol {
    private int mPlayerIndex = 0;

    @Override
    public String getParams() {
        return "uid=" + mPlayerIndex;
    }

    @Override
    public String getUrl() {
	return "http://203.0.113.20:8080/NBXiaoXin/xiaoxin/pushmsgAction_gmsg.action";
    }

    @Override
    public void parseResponse(JSONObject result) {
	  
    }

    public void setPlayerIndex(int index) {
	mPlayerIndex = index;
    }
}

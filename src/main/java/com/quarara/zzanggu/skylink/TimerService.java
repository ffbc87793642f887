/*
 * Drives periodic game notifications. onCreate schedules a Timer that fires every TIMER_DELAY ms,
 * and on each tick, if NetWorkInfo.isNetworkConnected reports a connection, runGetMessage starts a
 * thread for getMessage. getMessage reads reminder state from the "pref" SharedPreferences and may
 * post one local reminder. Every MAX_ServerCounter-th tick it also queues a Volley POST through
 * ProtocolPush, whose reply items are posted too. Every message reaches the main thread through
 * handler, and inform shows it only while this app is not the top activity.
 */
package com.quarara.zzanggu.skylink;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenvarel.lbxxttxs.ctcc.R;
import com.tencent.tmgp.lbxxttxs.ZZangGu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerService extends Service {
    private static String TAG = "TimerService";

    private TimerTask mTimerTask;
    private Timer mTimer;

    private RequestQueue mQueue; //init in oncreate

    private static String pushLabel = "蜡笔小新天天向上";
    private static String chocobiFullMessage1 = 	"心点心点心点！我的心点满了！快来继续挑战吧~";
    private static String chocobiFullMessage2 = 	"我有一句名言，巧克力饼干绝对不要留到第二天！";
    private static String chocobiFullMessage3 = 	"能量补充完毕, 我要继续挑战！动感光波~~~哔哔哔哔哔~";
    private static String quit1DayMessage = 	"你回来了~来和我一起玩吧！";
    private static String quit3DayMessage = 	"露屁屁外星人邀你一起拯救春日部~";
    private static String quit5DayMessage = 	"小白寂寞了,快回来陪陪它吧!";
    private static String quit7DayMessage = 	"快回来活动一下手指吧！";
    
    private NotificationManager _nm;
    /**
     * Incremented after each notification, so each one gets its own id and sits alongside earlier
     * ones instead of replacing them.
     */
    private int m_notificationId = 2313;
    /**
     * Counts timer ticks. At 60 ticks of 10000 ms each, the server is polled roughly once every
     * 600 seconds.
     */
    private int m_serverCounter = 0;
    private final int MAX_ServerCounter = 60;
    private final int TIMER_DELAY = 10000;

    
    protected boolean isTopActivity(Context context){
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<RunningTaskInfo> rt;
    	// Asks for only the single most recent task and compares its top activity's package with
    	// this app's. An empty task list counts as not on top.
    	rt= am.getRunningTasks(1);
    	if (rt.size() > 0 )
    	return context.getPackageName().equals(rt.get(0).topActivity.getPackageName()); 
    	return false;      
    }
    
    public static boolean isServiceRun(Context context) {
	final String TimerServiceName = "com.quarara.zzanggu.skylink.TimerService"; 
	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);	
	// Scans at most 30 running services for this class's full name, so it returns false if the
	// service is not among those 30.
	for (RunningServiceInfo rsi: am.getRunningServices(30)){
		if (rsi.service.getClassName().equals(TimerServiceName)) 
			return true;
	}
	return false;
    }
        
    private void inform(String subject, String message) {
    	// Messages are dropped, not queued, while the app itself is in the foreground.
    	if (!isTopActivity(this)) {
		Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
		// Auto-cancel removes the notification once tapped, and the PendingIntent then opens
		// ZZangGu in a new task.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(this,ZZangGu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
			intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, subject, message, pendingIntent);
		_nm.notify(m_notificationId, notification);
		m_notificationId++;
    	}
    }

     @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    public String formatDate() { 
    	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	} 
    
    /**
     * Built with the no-argument constructor while the service is constructed on the main thread,
     * so handleMessage runs there. Each message carries its text under the "content" key of its
     * data Bundle.
     */
    Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    Bundle b = msg.getData();
	    String content = b.getString("content");	    
	    inform(pushLabel, content);
	}
    };
    
	
    private void getMessage() {
   
    	 SharedPreferences settings = getSharedPreferences("pref", Context.MODE_PRIVATE); 
    	 SharedPreferences.Editor editor = settings.edit(); 
    	   
    	 // The quit time is stored as a string of epoch seconds, matching now below. The default
    	 // "-1" means no quit was recorded and skips every local reminder, and a non-numeric value
    	 // makes Long.parseLong throw.
    	 String quitTime = settings.getString("ZGQuitTime", "-1");
    	 Boolean chocoMaxShowed = settings.getBoolean("ZGChocoMaxShowed", false);
    	 Boolean quitTime1day = settings.getBoolean("ZGQuitTime1day", false);
    	 Boolean quitTime3day = settings.getBoolean("ZGQuitTime3day", false);
    	 Boolean quitTime5day = settings.getBoolean("ZGQuitTime5day", false);
    	 Boolean quitTime7day = settings.getBoolean("ZGQuitTime7day", false);
    	 long now=System.currentTimeMillis()/1000;
    	 
        String chocobiFullMessage = chocobiFullMessage1;
    	 // nextInt(3) yields 0, 1 or 2: 0 picks message 2, 1 picks message 3, and 2 keeps message
    	 // 1, each with one chance in three.
    	 int randnumber = new Random().nextInt(3);
    	 if (randnumber==0) chocobiFullMessage = chocobiFullMessage2;
    	 if (randnumber==1) chocobiFullMessage = chocobiFullMessage3;

    	 Message mss = new Message();
    	 long qtime = Long.parseLong(quitTime);
    	 
    	 // The reminders form a chain. Each stage is checked only once the previous stage's flag
    	 // is set, and each flag is committed right after its message, so a tick posts at most one
    	 // reminder and a stage fires at most once while its flag stays set. Example: with qtime
    	 // 1000, the chocolate flag set and now 87401, 1000 + 86400 = 87400 < 87401, so the
    	 // one-day message goes out. A player absent a week gets the pending stages one per tick,
    	 // ten seconds apart.
    	 if (qtime!=-1){
    		 if (!chocoMaxShowed) {
    			 if (qtime<now) {
    				  mss.getData().putString("content",chocobiFullMessage);
    	    		    handler.sendMessage(mss);
        	 			editor.putBoolean("ZGChocoMaxShowed", true); 
        	 			editor.commit(); 
                    }	 
    			 
    		 }
    		 else {
    			 if (!quitTime1day) {
    				 if (qtime+60*60*24<now) {
        				  mss.getData().putString("content",quit1DayMessage);
        	    		    handler.sendMessage(mss);
            	 			editor.putBoolean("ZGQuitTime1day", true); 
            	 			editor.commit(); 
    				 }	 
    			 }
        		 else {
        			 if (!quitTime3day) {
        				 if (qtime+60*60*24*3<now) {
            				  mss.getData().putString("content",quit3DayMessage);
            	    		    handler.sendMessage(mss);
                	 			editor.putBoolean("ZGQuitTime3day", true); 
                	 			editor.commit(); 
        				 }		 
        			 }
            		 else {
            			 if (!quitTime5day) {
            				 if (qtime+60*60*24*5<now) {
                				  mss.getData().putString("content",quit5DayMessage);
                	    		    handler.sendMessage(mss);
                    	 			editor.putBoolean("ZGQuitTime5day", true); 
                    	 			editor.commit(); 
            				 }	 
            			 }
            			 else {
                			 if (!quitTime7day) {
                				 if (qtime+60*60*24*7<now) {
                    				  mss.getData().putString("content",quit7DayMessage);
                    	    		    handler.sendMessage(mss);
                        	 			editor.putBoolean("ZGQuitTime7day", true); 
                        	 			editor.commit(); 
                				 }	 
                			 }
            				 
            			 }
            		 }
        		 }
        	 }
    		 
    		 
    	 }
    	 
    	 
    	m_serverCounter++;
	// Polls the server only on every 60th tick and resets the counter. The player index defaults
	// to "1" when none is stored.
	if (m_serverCounter>=MAX_ServerCounter) { //server check
		m_serverCounter = 0;
		     
	        String pIndex= settings.getString("ZGPlayerIndex","1");
		    int iPlayerIndex = Integer.parseInt(pIndex);
		   
		    ProtocolPush protocol = new ProtocolPush();
		    protocol.setPlayerIndex(iPlayerIndex);

		    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			    try {
				JSONObject jo = response.getJSONObject("retMap");
				JSONArray ja = jo.getJSONArray("list");

				Log.d(TAG, pIndex +" pIndex = "+ iPlayerIndex + " / ja = "+ja.toString());
				
				for (int i=0;i<ja.length();i++) { 
					String text = ja.getJSONObject(i).getString("pcontent");
					Message ms = new Message();
				    ms.getData().putString("content",text);
				    handler.sendMessage(ms);
				}
			    } catch (JSONException e) {
				e.printStackTrace();
			    }
			}
		    };
		    Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			    // Failures are only logged. The next attempt comes at the following 60-tick poll.
			    Log.d(TAG, "onErrorResponse");
			}
		    };

		    ParamsRequest request = new ParamsRequest(protocol, listener, errorListener);
		    mQueue.add(request);
		}
   

      
    }

    private void runGetMessage() {
	// Each tick runs getMessage on a new thread instead of on the timer's own thread.
	new Thread(new Runnable() {
	    public void run() {
		getMessage();
	    }
	}).start();
    }

    @Override
    public void onCreate() {
	super.onCreate();

	Log.d(TAG,"========= oncreate start");
	_nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	
	mTimer=new Timer();

	mTimerTask=new TimerTask(){
	    public void run() {
		if (NetWorkInfo.isNetworkConnected(TimerService.this)) runGetMessage();
		}
	};

	// The first tick comes after 10000 ms, then one follows every 10000 ms.
	mTimer.schedule(mTimerTask, TIMER_DELAY, TIMER_DELAY);

	mQueue = Volley.newRequestQueue(this);
	mQueue.start();
    }

    public void onDestroy(){    
	super.onDestroy();    
	mTimer.cancel(); 
	mQueue.stop();
	
	// After the timer is cancelled and the queue stopped, the service starts itself again, so
	// stopping it leads to a fresh onCreate with a new timer and queue.
	Intent intent = new Intent(TimerService.this, TimerService.class);
	startService(intent);
    } 
}

/*
 * Keeps a "do not show today" flag for a notice dialog in two separate stores. LoadStage and
 * SaveStage use a private file, "ZGstate", holding "flag,epochMillis". openDialog and
 * setDoNotShowDialog use the default shared preferences, with a boolean key and a time key. Both
 * readers treat a true flag stamped in the current day, month and year as "hide". When a true flag
 * is older than that, both call setDoNotShowDialog and clear the preference flag, even when the
 * stale flag came from the file. The preferences object is cached in a static field and shared by
 * all calls.
 */
package com.tencent.tmgp.lbxxttxs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class JoonchulDAO {
	
	public static final String SP_NAME = "do_not_show_sp";
	public static final String KEY_DO_NOT_SHOW = "doNotShow";
	public static final String KEY_DATE_TIME = "datetime";
	
	/**
	 * Filled on first use from whichever context arrives first; later contexts reuse it.
	 */
	private static SharedPreferences singletonSP;
	
	/**
	 * Returns false only when the file records true with a timestamp on today's date; a missing
	 * file, read error or malformed content yields true.
	 */
	public static boolean LoadStage(Context context)
	{
		boolean bResult = true;
		
		try{
			FileInputStream fis = context.openFileInput("ZGstate");
			// The buffer is sized by available() and filled with a single read call.
			byte db[] = new byte[fis.available()];
						
			// An empty file reads 0 bytes, not -1, so control continues; "" splits into one
			// element, and the length check below returns true.
			if(fis.read(db) != -1){
				fis.close();
				String [] datas = new String(db).split(",");
				String strLog = String.format("saved text = %s", new String(db));
				Log.d("Dialog", strLog);
				// A two-part text such as "true,12345" passes; any other number of parts shows the
				// dialog.
				if(datas.length != 2)
					return true;
				// parseBoolean gives true only for "true", ignoring case; any other text leaves
				// bResult true.
				Boolean doNotShow = Boolean.parseBoolean(datas[0]);
				
				if(doNotShow == true){
					Calendar c1 = Calendar.getInstance();
	                int currentDay = c1.get(Calendar.DATE);
									
					// A non-numeric second part makes parseLong throw NumberFormatException, which
					// the IOException handler does not catch, so it reaches the caller.
					Date storedDate = new Date(Long.parseLong(datas[1]));
					Calendar storeDate = Calendar.getInstance();
					storeDate.setTime(storedDate);
					
					// Dates are taken in the default time zone. The 5th of one month against the
					// 5th of the next still shows the dialog, and that stale case clears only the
					// preference flag while the file keeps its text.
					int storedDay = storeDate.get(Calendar.DATE);
					
					strLog = String.format("currentDate = %d, storedDate = %d", currentDay, storedDay);
					Log.d("Dialog", strLog);
					
					// The same day of month counts as today only in the same month and year.
					if(currentDay == storedDay && isSameMonth(c1, storeDate))
						bResult = false;
					else
						setDoNotShowDialog(context, false);
				}
			}
		}
		catch(IOException ex)
		{}		
		
		return bResult;
	}
	
	/**
	 * Overwrites the file in private mode with the flag and the current time, stamping even a
	 * false flag; any I/O failure is dropped.
	 */
	public static void SaveStage(Context context, boolean bDoNotShow)
	{
		Calendar c1 = Calendar.getInstance();
		Date date = c1.getTime();
		// For example, false at millis 123 becomes "false,123", the exact shape LoadStage splits.
		String dataToSave = bDoNotShow + "," + date.getTime();
		try{
			FileOutputStream fOut = context.openFileOutput("ZGstate",Context.MODE_PRIVATE);	
			fOut.write( dataToSave.getBytes());
			fOut.close();
		}
		catch(IOException ex)
		{
			return;
		}
	}
	
	private static SharedPreferences getSharedPreferences(Context cont)
	{
		if (singletonSP == null)
			singletonSP = PreferenceManager.getDefaultSharedPreferences(cont);
		return singletonSP;
	}
	
	/**
	 * Returns true when the dialog should show: when the flag is unset or false, or when it is
	 * true but stamped on an earlier day, which also clears it.
	 */
	public static boolean openDialog(Context context)
	{
		Log.d("Dialog", "KEY_DO_NOT_SHOW = " + getSharedPreferences(context).getBoolean(KEY_DO_NOT_SHOW, false));
		if(getSharedPreferences(context).getBoolean(KEY_DO_NOT_SHOW, false))
		{
	        Calendar c1 = Calendar.getInstance();
	        int currentDate = c1.get(Calendar.DATE);				
					
			// A missing time key defaults to now, so a true flag without a stamp counts as today
			// and hides the dialog.
			Date storedDate = new Date(getSharedPreferences(context).getLong(KEY_DATE_TIME, new Date().getTime()));
			Calendar storeDate = Calendar.getInstance();
			storeDate.setTime(storedDate);
			
			int storedDay = storeDate.get(Calendar.DATE);
			
			String strLog = String.format("currentDate = %d, storedDate = %d", currentDate, storedDay);
			Log.d("Dialog", strLog);
			
			if(currentDate == storedDay && isSameMonth(c1, storeDate))
				return false;
			else
				setDoNotShowDialog(context, false);
		}
		
		return true;
	}
	
	/**
	 * The time is written only when the flag is true; a false flag keeps the old time, which
	 * openDialog then never reads.
	 */
	public static void setDoNotShowDialog(Context context, boolean doNotShow)
	{
		Calendar c1 = Calendar.getInstance();
		Date date = c1.getTime();
		// One editor carries the flag, as the boolean openDialog reads, and the time, and is committed.
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		if(doNotShow)
			editor.putLong(KEY_DATE_TIME, date.getTime());
		editor.putBoolean(KEY_DO_NOT_SHOW, doNotShow);
		// commit writes synchronously, so the log reads that follow already see the new values.
		boolean isCommited = editor.commit();
		Log.d("Dialog", "setDoNotShowDialog check = " + getSharedPreferences(context).getBoolean(KEY_DO_NOT_SHOW, false));
		Log.d("Dialog", "sp count = " + getSharedPreferences(context).getAll().size());
		Log.d("Dialog", "commit result = " + isCommited);
	}

	/**
	 * Compares year and month in each Calendar's own time zone; the day is checked by the callers.
	 */
	private static boolean isSameMonth(Calendar c1, Calendar c2)
	{
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}	  	
}

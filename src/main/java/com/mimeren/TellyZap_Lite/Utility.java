/*
 * Static helpers that keep the last start time, a calendar number, the channel index, day and time
 * in one private preferences file, plus a page download and simple string cutting used to pull
 * text out of HTML. Each setter commits at once, and each getter returns -1 or null when its key
 * was never written.
 */
package com.mimeren.TellyZap_Lite;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

public class Utility {
	
	/**
	 * All the getters and setters below share this one file.
	 */
	private static final String PREFERENCE_FILE_NAME = "com.mimeren.TellyZap_Lite_preferences";
	private static final String X_LAST_STARTED = "xLastStarted";
	private static final String INT_SELECTED_CALENDAR = "iSelectedCalendar";
	private static final String INT_SELECTED_CHANNEL = "iSelectedChannel";
	private static final String STRING_SELECTEDDAY = "sSelectedDay";
	private static final String STRING_SELECTEDTIME = "sSelectedTime";

	public static long getLastStarted(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		// -1 marks that no start time was ever written.
		return prefs.getLong(X_LAST_STARTED, -1);
	}

	public static void setLastStarted(final Context context, int appWidgetId, long actualvalue) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
		prefs.putLong(X_LAST_STARTED, actualvalue);
		// commit writes synchronously on the calling thread before returning.
		prefs.commit();
	}

	public static int getSelectedCalendar(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(INT_SELECTED_CALENDAR, -1);
	}

	public static void setSelectedCalendar(final Context context, int appWidgetId, int actualvalue) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
		prefs.putInt(INT_SELECTED_CALENDAR, actualvalue);
		prefs.commit();
	}
	public static String getSelectedDay(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		// null means no day has been saved yet.
		return prefs.getString(STRING_SELECTEDDAY, null);
	}

	public static void setSelectedDay(final Context context, int appWidgetId, String actualvalue) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(STRING_SELECTEDDAY, actualvalue);
		prefs.commit();
	}
	
	public static String getSelectedTime(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(STRING_SELECTEDTIME, null);
	}

	public static void setSelectedTime(final Context context, int appWidgetId, String actualvalue) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(STRING_SELECTEDTIME, actualvalue);
		prefs.commit();
	}

	public static int getSelectedChannel(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		// -1 means no channel; TVSearchActivity adds one to a stored value before looking it up.
		return prefs.getInt(INT_SELECTED_CHANNEL, -1);
	}

	public static void setSelectedChannel(final Context context, int appWidgetId, int actualvalue) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
		prefs.putInt(INT_SELECTED_CHANNEL, actualvalue);
		prefs.commit();
	}
	
	/**
	 * Reads the whole response one byte at a time into a buffer that grows from 50 bytes, then
	 * decodes it with the platform's default charset. On any exception the exception's message is
	 * returned in place of the page.
	 */
	public static String getFullHTML(String urlstring)
	{
		try {
	        URL myURL = new URL(urlstring);
	        URLConnection ucon = myURL.openConnection();
	        InputStream is = ucon.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);

	        ByteArrayBuffer baf = new ByteArrayBuffer(50);
	        int current = 0;
	        while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	        }
	        bis.close();

	        return new String(baf.toByteArray());
		} catch (Exception e) {
			return e.getMessage();
		}
	}
	
	/**
	 * Returns the text from the start of tagOpen up to but not including tagClose, with the close
	 * searched from the open's position. Example: "a<b>x</b>" with "<b>" and "</b>" gives "<b>x".
	 */
	public static String getBlock(String full,String tagOpen, String tagClose)
	{
		int tagOpenPos=full.indexOf(tagOpen);
		int tagClosePos=full.indexOf(tagClose,tagOpenPos);
        return full.substring(tagOpenPos,tagClosePos);
	}
	/**
	 * Each cut runs from TagOpen to the end of the first TagClose after it, or to the end of the
	 * block when none follows, and is replaced literally by a space. curs stays at the cut so the
	 * next tag is found after the replacement.
	 */
	public static String removeTag(String block,String TagOpen, String TagClose)
	{
		int curs=0;
		while(true)
		{
			int found=block.indexOf(TagOpen, curs);
			if (found > -1 )
			{
				int end=block.indexOf(TagClose,found);
				String rem=block.substring(found,end == -1 ? block.length() : end+TagClose.length());
				// The cut is quoted so regex characters in it match literally. Example:
				// "a<i>b</i>c" with "<i>" and "</i>" cuts "<i>b</i>" and gives "a c".
				block=block.replaceFirst(Pattern.quote(rem), " ");
				curs=found;
			}
			if(found == -1)
				break;
		}
		return block;
	}
}

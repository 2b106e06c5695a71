/*
 * Schedules a one-shot wake-up broadcast to AlarmReceiver two hours before a ticket's show time.
 * The broadcast carries notification extras built from the order JSON's playDate, cinemaName and
 * movieName. startAlarm schedules only when the show is more than two hours away, and does nothing
 * on an empty or unparseable date. stopAlarm cancels through AlarmManager using a PendingIntent
 * for the same receiver.
 */
package com.evlafen.movie.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evlafen.movie.receiver.AlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AlarmUtil {
	
	public static void startAlarm(Context context,JSONObject obj){
		try{
			String playDate = obj.optString("playDate","");
			if (!TextUtils.isEmpty(playDate)) {
				// The pattern "yyyy-MM-dd HH:mm" is 16 characters long, so any longer value, such
				// as one with trailing seconds, is cut to 16 characters before parsing.
				if (playDate.length()>=17) {
					playDate = playDate.substring(0, 16);
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date playDate_ = formatter.parse(playDate);
				long playDateLong = playDate_.getTime();
				// This is the time in milliseconds from now until two hours before the show. A
				// show five hours away gives 10,800,000 ms, while a show 90 minutes away gives a
				// negative value and no alarm.
				long showAlarmAtTime = playDateLong - System.currentTimeMillis() - 1000*60*60*2; //放映时间离现在间隔大于两个小时出现通知
				
				if (showAlarmAtTime >= 0) {
					Intent i2 = new Intent(context,AlarmReceiver.class);
					
					i2.putExtra("music", true);
					// A random decimal string in [0, 1000), so two reminders can get the same ID.
					i2.putExtra("NOTIFICATION_ID", ""+(Math.random()*1000)); // ID
					i2.putExtra("NOTIFICATION_API_KEY", "evlafen"); // API KEY
					i2.putExtra("NOTIFICATION_TITLE", "观看电影时间提醒");// TITLE
					i2.putExtra("NOTIFICATION_MESSAGE", "您好，你购买的"+obj.optString("cinemaName")+"电影票所播放的电影"+obj.optString("movieName")+"离播放时间还有两个小时，别错过了放映时间哈！");// CONTENT 
					i2.putExtra("NOTIFICATION_URI", "");
					i2.putExtra("NOTIFICATION_FROM", "");
					i2.putExtra("PACKET_ID", "");
					
					// The request code comes from the date, cinema and movie. Scheduling the same
					// order again replaces its pending alarm through FLAG_UPDATE_CURRENT rather
					// than adding a second one.
					int requestCode = (playDate + obj.optString("cinemaName") + obj.optString("movieName")).hashCode();
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, i2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(System.currentTimeMillis());
					// Converts the delay to whole seconds and drops the sub-second remainder, so
					// 10,800,000 ms adds 10,800 seconds.
					c.add(Calendar.SECOND, (int)(showAlarmAtTime/1000));
					
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
				}
			}
		}catch(ParseException e){
			
		}
	}
	
	/**
	 * Builds a PendingIntent with request code 0 for AlarmReceiver and cancels any alarm matching
	 * it.
	 */
	public static void stopAlarm(Context context){
		Intent i2 = new Intent(context,AlarmReceiver.class);
		
		i2.putExtra("music", false);
		
		PendingIntent penIn = PendingIntent.getBroadcast(context, 0, i2, PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(penIn);
	}
}

/*
 * Converts between dates, strings and calendar numbers for date fields, time checks and a month
 * grid. Each method that formats with SimpleDateFormat builds a fresh one per call, and every
 * formatter taking a Date returns an empty string for null. Parsing methods swallow failures and
 * fall back to null, 0 or false, except judgeTime, which lets ParseException escape. Months are
 * passed 1-based and shifted to Calendar's 0-based months inside, and getGridItems and
 * getCurrentDayPos build on getWeekByDate and getDayCountByMonth to size and index a month laid
 * out in rows of seven.
 */
package com.evlafen.movie.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateUtil {

	
	/**
	 * 45 minutes in milliseconds (2,700,000), the window used by compareTwoTimes.
	 */
	private static final long TIMECONTROL = 45 * 60 * 1000;
	
	/**
	 * 返回月份
	 * 
	 * @param month
	 * @return
	 */
	public static int getFormatMonth(String month){
		// Only the two-digit forms "01" to "12" match; "1", null or anything else gives 0.
		int val = 0;
		if("01".equals(month)){
			val = 1;
		}else if("02".equals(month)){
			val = 2;
		}else if("03".equals(month)){
			val = 3;
		}else if("04".equals(month)){
			val = 4;
		}else if("05".equals(month)){
			val = 5;
		}else if("06".equals(month)){
			val = 6;
		}else if("07".equals(month)){
			val = 7;
		}else if("08".equals(month)){
			val = 8;
		}else if("09".equals(month)){
			val = 9;
		}else if("10".equals(month)){
			val = 10;
		}else if("11".equals(month)){
			val = 11;
		}else if("12".equals(month)){
			val = 12;
		}
		return val;
	}
	
	
	
	/**
	 * 根据自定义就按照字符串转换成date
	 * @param date
	 * @return
	 */
	public static Date stringToDate(String date){
		Date date1 = null;
		if(!TextUtils.isEmpty(date)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// A null or empty string returns null without parsing, and a parse failure is
				// printed and also yields null.
				date1 = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date1;
	}
	
	

	
	/**
	  * 返回指定日期加上n天后的日期
	  * @param s
	  * @param n
	  * @return
	  */
	public static String addDay(String s, int n){
	  String s1 = null;
	  
	  try{
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	   Calendar cd = Calendar.getInstance();
	   // Calendar.add carries across months and years: adding 3 to the 30th of a 31-day month
	   // gives the 2nd of the next, and a negative n moves back. Any failure, including a null or
	   // malformed s, leaves null.
	   cd.setTime(sdf.parse(s));
	   cd.add(Calendar.DATE, n);//增加n天
	   s1 = sdf.format(cd.getTime()); 
	  } catch(Exception ex){

	  }
	  
	  return s1;
	}
	
	
	/**
	 * 日期到日期字符串 
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToDateString(Date date) {
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
		String str = "";
		if (date != null) {
			str = dd.format(date);
		}
		return str;
	}
	
	
	/**
	 * 比较两个日期的大小
	 * 
	 * @param DATE1 2014-04-01格式
	 * @param DATE2  2014-04-02格式
	 * @return
	 */
	public static int compareDate(String DATE1, String DATE2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // A string that does not parse ends in the catch and returns 0, the same as equal
            // dates.
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }
	

	/**
	 * 日期到字符串 
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToString(Date date) {
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = "";
		if (date != null) {
			str = dd.format(date);
		}
		return str;
	}
	
	/**
	 * 日期到字符串去掉-
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToStringWithNoLine(Date date) {
		SimpleDateFormat dd = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = "";
		if (date != null) {
			str = dd.format(date);
		}
		return str;
	}
	

	// 获取前n分钟的时间
	public static String getDate(int minute) {
		long m = System.currentTimeMillis();
		// The minutes become milliseconds and are subtracted from now; DateFormat.format accepts
		// the resulting long as milliseconds.
		long datet = m - minute * 60 * 1000;
		String ss = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(datet);
		return ss;
	}

	/**
	 * 获取指定毫秒数对应的日期时间字符串
	 */
	public static String getDateStr(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		Formatter ft = new Formatter(Locale.CHINA);

		// %1$ reuses the single Calendar argument for every field, and %tT prints 24-hour
		// HH:MM:SS.
		return ft.format("%1$tY-%1$tm-%1$td %1$tT", cal).toString();
	}

	/**
	 * 判断时间长短，相差超过5分钟返回true
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public static boolean judgeTime(String startTime, String endTime)
			throws Exception {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		java.util.Date start = formatter.parse(startTime);
		java.util.Date end = formatter.parse(endTime);
		long endLong = end.getTime();
		long startLong = start.getTime();
		long retime = endLong - startLong;

		// Strictly more than 300,000 ms: exactly five minutes, or an end before the start, gives
		// false.
		if (retime > 1000 * 60 * 5) {
			return true;
		}

		return false;
	}
	
	/**
	 * 电影开场时间和当前时间的异同
	 * @param nowTime
	 * @param watchTime
	 * @return
	 */
	public static boolean compareTwoTimes(String nowTime,String watchTime) {
		boolean ret = false;
		try {
			
			String currentDate = dateToDateString(new Date());
			
			// Both clock times are pinned to today's date so only hour and minute are compared.
			String nowTimes = currentDate + " " + nowTime;
			
			String watchTimes = currentDate + " " + watchTime;
			
			if (!TextUtils.isEmpty(watchTimes) && !TextUtils.isEmpty(nowTimes)) {
				SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				
				java.util.Date nowDate = sm.parse(nowTimes);
				java.util.Date watchDate = sm.parse(watchTimes);
				
				long nowLong = nowDate.getTime();
				long watchLong = watchDate.getTime();

				// True when the show starts less than 45 minutes after now, including shows
				// already started: now 19:30 and watch 20:00 differ by 30 minutes and give true,
				// while 18:00 against 20:00 gives false. Unparseable input stays false.
				if (watchLong - nowLong < TIMECONTROL) {
					ret = true;
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * 日期到时分字符串
	 * @param date
	 * @return
	 */
	public static String dateToTime(Date date) {
		SimpleDateFormat dd = new SimpleDateFormat("HH:mm");
		String str = "";
		if (date != null) {
			str = dd.format(date);
		}
		return str;
	}

	/**
	 * 日期到时分秒字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToNearTime(Date date) {
		SimpleDateFormat dd = new SimpleDateFormat("HH:mm:ss");
		String str = "";
		if (date != null) {
			str = dd.format(date);
		}
		return str;
	}

	/**
	 * 获取当前时间的年、月、日 0：年；1：月；2：日
	 * 
	 * @return
	 */
	public static int[] getCurrentDate() {
		int date[] = new int[3];
		Calendar c = Calendar.getInstance(); // 获取当前日期

		date[0] = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to return months 1 to 12.
		date[1] = c.get(Calendar.MONTH) + 1;
		date[2] = c.get(Calendar.DATE);
		return date;
	}

	/**
	 * 获取指定日期是星期几
	 * 
	 * @param year
	 * @param month
	 * @param date
	 * @return
	 */
	public static int getWeekByDate(int year, int month, int date) {
		Calendar c = Calendar.getInstance();
		// The result follows Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday 7.
		c.set(year, month - 1, date);
		return c.get(Calendar.DAY_OF_WEEK);

	}

	/**
	 * 根据年 月 获取对应的月份 天数
	 */
	public static int getDayCountByMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		// getActualMaximum accounts for leap years, giving 29 for a leap-year February and 28
		// otherwise.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取下一个月
	 */
	public static int[] getNextMonth(int year, int month) {
		int res[] = new int[2];
		// Wraps across the year: month 12 gives month 1 of the next year.
		if (month == 12) {
			res[0] = year + 1;
			res[1] = 1;
		} else {
			res[0] = year;
			res[1] = month + 1;
		}
		return res;
	}

	/**
	 * 获取上一个月
	 */
	public static int[] getPreMonth(int year, int month) {
		int res[] = new int[2];
		if (month == 1) {
			res[0] = year - 1;
			res[1] = 12;
		} else {
			res[0] = year;
			res[1] = month - 1;
		}
		return res;
	}

	/**
	 * 获取gridview显示的item的数目
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getGridItems(int year, int month) {
		int itemsCount = 0;
		int week = getWeekByDate(year, month, 1);
		int day = getDayCountByMonth(year, month);
		// Cells before the 1st (week - 1) plus the days, rounded up to whole weeks: a 31-day month
		// starting on Wednesday (4) gives 4 + 31 - 1 = 34, padded to 35.
		itemsCount = week + day - 1;
		if (itemsCount % 7 != 0) {
			itemsCount += 7 - itemsCount % 7;
		}
		return itemsCount;
	}

	/**
	 * 获取当前日期的日期位置
	 * 
	 * @return
	 */
	public static int getCurrentDayPos() {
		int pos = -1;
		int date[] = getCurrentDate();
		int week = getWeekByDate(date[0], date[1], 1);
		// Adds today's day of month to the weekday of the 1st: with the 1st on Wednesday (4) and
		// today the 10th, pos is 14.
		pos = week + date[2];
		return pos;
	}
	
	
	
	/**
	 * 日期到字符转
	 * 
	 * @param date
	 * @param formatString 传入字符串格式
	 * @return
	 */
	public static String dateToString(Date date, String formatString) {
		String str = "";
		String formatStr = "yyyy-MM-dd HH:mm:ss";
		// A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss.
		if(!TextUtils.isEmpty(formatString)){
			formatStr = formatString;
		}
		SimpleDateFormat dd = new SimpleDateFormat(formatStr);
		if (date != null) {
			str = dd.format(date);
		}
		return str;
	}

}

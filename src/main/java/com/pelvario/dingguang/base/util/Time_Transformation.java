/*
 * Turns date strings into short display labels relative to today. It gives "昨天" or "前天" for one or
 * two days back, a bare time (or nothing) for today, and otherwise the year-month-day without
 * leading zeros. getDate and getTime measure the gap in whole days through epoch milliseconds,
 * while getinforeTime subtracts day-of-month numbers and only when the year and month match the
 * current ones. Each method also sets the shared static oldtime to whether it fell back to the
 * full date.
 */
package com.pelvario.dingguang.base.util;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Time_Transformation  {
	/**
	 * Static and shared, so it holds the outcome of whichever of the three methods ran last, for
	 * any caller.
	 */
	private static  boolean oldtime = false;//是否为较早的日期
	/**
	 * 日期转换，获取昨天、前天或年-月-日
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate( String year, String month, String day ) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowday = sdf.format(new Date()).substring(0, 10);
		// Whole dates are compared, in days. For example, today 2015-03-01 with 2015, "2", "28" gives
		// 1, which is "昨天". A later date gives a negative value and falls to the full date.
		int temp = Math.round((Timestamp.valueOf(nowday + " 00:00:00").getTime() - Timestamp.valueOf(year + "-" + month + "-" + day + " 00:00:00").getTime()) / 86400000f);
		String time = "";
		switch (temp) {
			case 1:
				oldtime = false;
				time = "昨天";
				break;
			case 2:
				oldtime = false;
				time = "前天";
				break;
			case 0:
				oldtime = false;
				time = "";
				break;
			default:
				oldtime = true;
				// parseInt drops leading zeros, so "2015", "03", "05" gives "2015-3-5".
				time = Integer.parseInt(year) + "-" + Integer.parseInt(month) + "-"+ Integer.parseInt(day);
				break;
		}
		return time;

	}


	/**
	 * 时间转换，获取今天，昨天，显示时分
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = null;
		try {
			String stamp = timestamp;
			// The timestamp must be at least 16 characters in yyyy-MM-dd HH:mm form. substring(11,
			// 16) takes HH:mm, and a shorter or null string throws here, leaving time null.
			time = stamp.substring(11, 16);//时间
			String year = stamp.substring(0,4);//年
			String month = stamp.substring(5,7);//月
			String day = stamp.substring(8,10);//日
			String nowday = sdf.format(new Date()).substring(0, 10);
			// Math.round absorbs days that are not exactly 86,400,000 ms long, such as across a
			// daylight-saving change, where the quotient comes out near 0.96 or 1.04 rather than
			// 1.
			int temp = Math.round((sdf.parse(nowday + " 00:00:00").getTime() - sdf.parse(stamp.substring(0, 10) + " 00:00:00").getTime()) / 86400000f);
			// With today 2015-03-01, "2015-02-28 14:05:33" gives 1 and returns "昨天14:05".
			switch ( temp) {
				case 1:
					oldtime = false;
					time = "昨天"+time;
					break;
				case 2:
					oldtime = false;
					time = "前天"+time;
					break;
				case 0:
					oldtime = false;
					time =""+time;
					break;
				default:
					oldtime = true;
					time = Integer.parseInt(year) + "-" + Integer.parseInt(month)+ "-" + Integer.parseInt(day);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 时间转换，获取今天，昨天，显示时分秒
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getinforeTime(String timestamp){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = null;
		try {
			String stamp = timestamp;
			// Needs at least 19 characters; this label keeps the seconds, HH:mm:ss.
			time = stamp.substring(11,19);//时间
			String year = stamp.substring(0,4);//年
			String month = stamp.substring(5,7);//月
			String day = stamp.substring(8,10);//日
			String nowDate = sdf.format(new Date());
			String nowmonth = nowDate.substring(5, 7);
			String nowday = nowDate.substring(8, 10);
			// On 2015-03-10, "2015-03-09 08:00:00" gives 1 and "昨天08:00:00". On 2015-03-01,
			// "2015-02-28 08:00:00" fails the month test below and shows "2015-2-28".
			int temp = Integer.parseInt(nowday)- Integer.parseInt(day);
			// Unlike getTime, the year and month must also match before the day difference is used.
			// Otherwise the full date is shown.
			if (nowDate.substring(0, 7).equals(stamp.substring(0, 7))) {
				switch ( temp) {
					case 1:
						oldtime = false;
						time = "昨天"+time;
						break;
					case 2:
						oldtime = false;
						time = "前天"+time;
						break;
					case 0:
						oldtime = false;
						time =""+time;
						break;
					default:
						oldtime = true;
						time = Integer.parseInt(year) + "-" + Integer.parseInt(month)+ "-" + Integer.parseInt(day);
						break;
				}
			}else {
				oldtime = true;
				time = Integer.parseInt(year) + "-" + Integer.parseInt(month)+ "-" + Integer.parseInt(day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}

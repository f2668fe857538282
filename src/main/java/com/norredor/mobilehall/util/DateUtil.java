/*
 * Static helpers that turn the device clock or a given timestamp into display strings: weekday
 * names from string resources, today or an offset day, the Monday that starts this week, the first
 * and last instants of months, month labels in Chinese, English or Khmer, and relative labels such
 * as a time, yesterday, a weekday or a short date. The class has no fields, and each method
 * creates its own SimpleDateFormat and Calendar on every call, so nothing is shared between calls.
 * Everything is computed in the device's default time zone and locale, and getFormatWeek relies on
 * the day count that SysTools supplies.
 */
package com.norredor.mobilehall.util;

import android.content.Context;
import android.text.TextUtils;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.tools.SysTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>Title:DateUtil </p>
 * <p>Description: 时间工具类</p>
 */
public class DateUtil {
    /**
     * Parses pTime as yyyy-MM-dd HH:mm:ss and returns the day_of_week string array entry for its
     * weekday. Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so the array index is
     * that value minus one and entry 0 must be the Sunday label. If pTime fails to parse, c still
     * holds the current instant, so today's weekday comes back.
     */
    public static String getWeek(Context context,String pTime) {  
        String Week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        // The array needs at least seven entries, or the matching branch below throws
        // ArrayIndexOutOfBoundsException.
        String[] mWeekList = context.getResources().getStringArray(R.array.day_of_week);
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }  
        // Exactly one of these seven checks matches, so Week ends up holding a single entry.
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {  
            Week += mWeekList[0];
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {  
           Week += mWeekList[1];
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {  
            Week += mWeekList[2];
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {  
            Week += mWeekList[3];
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {  
            Week += mWeekList[4];
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {  
            Week += mWeekList[5];
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {  
            Week += mWeekList[6];
        }  
        return Week;  
    }
    
    /**
     * Formats the current instant as a zero-padded date without time.
     */
    public static String getCurrentDay(){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
        Date curDate = new Date(System.currentTimeMillis());  
        String currentTime = formatter.format(curDate);  
        return currentTime;
    }
    
    /**
     * Returns today shifted by addTime days as yyyy-MM-dd, and a negative addTime goes back.
     * Calendar.add carries across month and year ends, so adding 3 on the 30th of a 31-day month
     * lands on the 2nd of the next month.
     */
    public static String getBehindDay(int addTime){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间   
        
        Calendar calendar = Calendar.getInstance();   
        calendar.setTime(curDate);   
        calendar.add(Calendar.DATE, addTime);//addTime天    
        curDate = calendar.getTime();   
        
        String currentTime = formatter.format(curDate);  
        return currentTime;
    }
    
    /**
     * Milliseconds are dropped by the pattern, so two calls within the same second return equal
     * strings.
     */
    public static String getCurrentTime(){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date curDate = new Date(System.currentTimeMillis());  
        String currentTime = formatter.format(curDate);  
        return currentTime;
    }
    
    /**
     * Returns midnight of the Monday that starts the current week. setFirstDayOfWeek runs before
     * DAY_OF_WEEK is set, so a Sunday counts as the last day of a Monday-based week and resolves
     * to the Monday six days earlier rather than the next day. Milliseconds are not cleared, but
     * the output pattern does not show them.
     */
    public static String getWeekStart(){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Calendar currentDate = Calendar.getInstance(); 
    	currentDate.setFirstDayOfWeek(Calendar.MONDAY);
    	currentDate.set(Calendar.HOUR_OF_DAY,0);
    	currentDate.set(Calendar.MINUTE,0);
    	currentDate.set(Calendar.SECOND,0);
    	currentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    	Date time = currentDate.getTime() ;
    	String weekTime = formatter.format(time);  
        return weekTime;
    }
    
    /**
     * Gives the same result as getMonthFirstDay(-3): midnight on the first day of the month three
     * months back. In May that is the 1st of February, and in January it is the 1st of October of
     * the previous year.
     */
    public static String getLastThreeMonth(){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar =  Calendar.getInstance();
        // The month is shifted before the day is set. Calendar.add clamps a day that does not
        // exist, for example the 31st becomes the last day of a 30-day month, and the following
        // set to 1 makes that clamp harmless.
        calendar.add(Calendar.MONTH, -3);
        calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        Date time = calendar.getTime() ;
        String beforeTime = formatter.format(time);  
        return beforeTime;
    }
    
    /**
     * Midnight on the first day of the month that is value months from now: 0 gives this month, -1
     * the previous month and 1 the next one.
     */
    public static String getMonthFirstDay(int value){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar =  Calendar.getInstance();
        calendar.add(Calendar.MONTH, value);
        calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        Date time = calendar.getTime() ;
        String beforeTime = formatter.format(time);  
        return beforeTime;
    }
    
    /**
     * After the shift by value months, setting DATE to 0 steps back to the last day of the month
     * before. The result is therefore 23:59:59 on the last day of month current + value - 1: value
     * 0 gives the end of last month and value 1 the end of this month, so in March value 1 yields
     * the 31st of March.
     */
    public static String getMonthLastDay(int value){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar =  Calendar.getInstance();
        calendar.add(Calendar.MONTH, value);
        calendar.set(Calendar.DATE, 0);//把日期设置为上月最后一天
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        Date time = calendar.getTime() ;
        String beforeTime = formatter.format(time);  
        return beforeTime;
    }
    
    /**
     * Returns the current month as two digits. Calendar.MONTH is zero-based, so January (0)
     * becomes 1 and is padded to "01", while October (9) becomes "10".
     */
    public static String getCurrentMonth(){
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int month = Calendar.getInstance().get(Calendar.MONTH)+1;
        String currentMonth = "";
        if(month>9){
        	currentMonth = String.valueOf(month);
        }else{
        	currentMonth = "0"+ String.valueOf(month);
        }
        
        return currentMonth;
    }
    
    /**
     * Label for the previous month. Because Calendar.MONTH is zero-based, its raw value already
     * equals the previous month's 1-based number: April (3) gives 3, which is March, and January
     * (0) is lifted to 12. "zh" yields the number followed by 月 and "en" and "km" yield the fixed
     * names below. Any other language yields null, and a null language throws
     * NullPointerException.
     */
    public static String getLastMonth(String language){
    	String monthStr = null;
    	Calendar c = Calendar.getInstance();
    	int month = c.get(Calendar.MONTH);
    	month = month <= 0 ? month + 12 : month;
    	
    	if(language.equals("zh")){
    		monthStr = month + "月";
    	}else if(language.equals("en")){
    		// English names have three letters except September, which is returned as "Sept".
    		if(1 == month){
    			return "Jan";
    		}else if(2 == month){
    			return "Feb";
    		}else if(3 == month){
    			return "Mar";
    		}else if(4 == month){
    			return "Apr";
    		}else if(5 == month){
    			return "May";
    		}else if(6 == month){
    			return "Jun";
    		}else if(7 == month){
    			return "Jul";
    		}else if(8 == month){
    			return "Aug";
    		}else if(9 == month){
    			return "Sept";
    		}else if(10 == month){
    			return "Oct";
    		}else if(11 == month){
    			return "Nov";
    		}else if(12 == month){
    			return "Dec";
    		}
    	}else if(language.equals("km")){
    		if(1 == month){
    			return "មករា";
    		}else if(2 == month){
    			return "កុម្ភៈ";
    		}else if(3 == month){
    			return "មីនា";
    		}else if(4 == month){
    			return "មេសា";
    		}else if(5 == month){
    			return "ឧសភា";
    		}else if(6 == month){
    			return "មិថុនា";
    		}else if(7 == month){
    			return "កក្កដា";
    		}else if(8 == month){
    			return "សីហា";
    		}else if(9 == month){
    			return "កញ្ញា";
    		}else if(10 == month){
    			return "តុលា";
    		}else if(11 == month){
    			return "វិច្ឆិកា";
    		}else if(12 == month){
    			return "ធ្នូ";
    		}
    	}
    	
    	return monthStr;
    }
    
    /**
     * Label for the month two before the current one, with the same language and null rules as
     * getLastMonth. MONTH - 1 is -1 in January and 0 in February, and adding 12 turns these into
     * 11 and 12, so January gives November and February gives December.
     */
    public static String getBeforeLastMonth(String language){
    	String monthStr = null;
    	Calendar c = Calendar.getInstance();
    	int month = c.get(Calendar.MONTH) - 1;
    	month = month <= 0 ? month + 12 : month;
    	
    	if(language.equals("zh")){
    		monthStr = month + "月";
    	}else if(language.equals("en")){
    		if(1 == month){
    			return "Jan";
    		}else if(2 == month){
    			return "Feb";
    		}else if(3 == month){
    			return "Mar";
    		}else if(4 == month){
    			return "Apr";
    		}else if(5 == month){
    			return "May";
    		}else if(6 == month){
    			return "Jun";
    		}else if(7 == month){
    			return "Jul";
    		}else if(8 == month){
    			return "Aug";
    		}else if(9 == month){
    			return "Sept";
    		}else if(10 == month){
    			return "Oct";
    		}else if(11 == month){
    			return "Nov";
    		}else if(12 == month){
    			return "Dec";
    		}
    	}else if(language.equals("km")){
    		if(1 == month){
    			return "មករា";
    		}else if(2 == month){
    			return "កុម្ភៈ";
    		}else if(3 == month){
    			return "មីនា";
    		}else if(4 == month){
    			return "មេសា";
    		}else if(5 == month){
    			return "ឧសភា";
    		}else if(6 == month){
    			return "មិថុនា";
    		}else if(7 == month){
    			return "កក្កដា";
    		}else if(8 == month){
    			return "សីហា";
    		}else if(9 == month){
    			return "កញ្ញា";
    		}else if(10 == month){
    			return "តុលា";
    		}else if(11 == month){
    			return "វិច្ឆិកា";
    		}else if(12 == month){
    			return "ធ្នូ";
    		}
    	}
    	
    	return monthStr;
    }
    
    /**
     * Maps a 1-based month to a label. In "zh" any int is accepted and printed as given, so 13
     * becomes "13月". In "en" and "km" a value outside 1 to 12 returns null, and so does any other
     * language.
     */
    public static String getMonth(int month,String language){
    	String monthStr = null;
    	
    	if(language.equals("zh")){
    		monthStr = month + "月";
    	}else if(language.equals("en")){
    		if(1 == month){
    			return "Jan";
    		}else if(2 == month){
    			return "Feb";
    		}else if(3 == month){
    			return "Mar";
    		}else if(4 == month){
    			return "Apr";
    		}else if(5 == month){
    			return "May";
    		}else if(6 == month){
    			return "Jun";
    		}else if(7 == month){
    			return "Jul";
    		}else if(8 == month){
    			return "Aug";
    		}else if(9 == month){
    			return "Sept";
    		}else if(10 == month){
    			return "Oct";
    		}else if(11 == month){
    			return "Nov";
    		}else if(12 == month){
    			return "Dec";
    		}
    	}else if(language.equals("km")){
    		if(1 == month){
    			return "មករា";
    		}else if(2 == month){
    			return "កុម្ភៈ";
    		}else if(3 == month){
    			return "មីនា";
    		}else if(4 == month){
    			return "មេសា";
    		}else if(5 == month){
    			return "ឧសភា";
    		}else if(6 == month){
    			return "មិថុនា";
    		}else if(7 == month){
    			return "កក្កដា";
    		}else if(8 == month){
    			return "សីហា";
    		}else if(9 == month){
    			return "កញ្ញា";
    		}else if(10 == month){
    			return "តុលា";
    		}else if(11 == month){
    			return "វិច្ឆិកា";
    		}else if(12 == month){
    			return "ធ្នូ";
    		}
    	}
    	
    	return monthStr;
    }
    
    /**
     * Normalises a compact timestamp to yyyy-MM-dd HH:mm:ss. Null or empty input, input containing
     * a dash (taken as already formatted) and input that fails to parse are all returned as given.
     */
    public static String format(String str){
    	if(TextUtils.isEmpty(str)){
    		return str;
    	}
    	if (str.contains("-")) {
			return str;
		} else {
			Date date = null;
			try {
				// Expects 14 digits in year, month, day, hour, minute, second order. The default
				// lenient parser also accepts out-of-range fields and rolls them over, so minute
				// 60 becomes the next hour.
				date = new SimpleDateFormat("yyyyMMddHHmmss").parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
				return str;
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		}
    }
    
    /**
     * Reparses date from oldFormat into newFormat; the target pattern comes before the source
     * pattern in the argument list. Any failure, such as a null date, an invalid pattern or text
     * that does not parse, is logged and turns into an empty string.
     */
    public static String format(String date,String newFormat,String oldFormat){
    	try {
    		Date d = new SimpleDateFormat(oldFormat).parse(date);
    		
    		return new SimpleDateFormat(newFormat).format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return "";
    }
    
    /**
     * Builds a short relative label for time, parsed with format through SysTools.str2date. The
     * label depends on the day count SysTools.getDayPassed reports against the current time: 0
     * gives HH:mm, 1 gives the common_yesterday string, 2 to 6 give a weekday name from
     * day_of_week2, and anything else, negative counts included, gives yy/MM/dd. Any exception in
     * these steps is caught and an empty string is returned.
     */
    public static String getFormatWeek(Context context, String time, String format) {
    	try {
			Calendar calendar = Calendar.getInstance();
			Date data = SysTools.str2date(time,format);
			int between = SysTools.getDayPassed(data, SysTools.getCurrentTime());
			if(between<2 && between>=0){//昨天以内
				if(between == 0){
					return new SimpleDateFormat("HH:mm").format(data);
				}
				return context.getString(R.string.common_yesterday);
			}
			else if (between<7 && between>0) {//一周内
				calendar.setTime(data);
				// The first day of the week comes from the default locale, and the shift below
				// makes index 0 that first day. With MONDAY first, Monday (2) maps to 0 and Sunday
				// (1) maps to -1; with SUNDAY first, Sunday maps to 0 and Saturday to 6.
				int firstDay = calendar.getFirstDayOfWeek();
				int currDay = calendar.get(Calendar.DAY_OF_WEEK);
				
				if(Calendar.MONDAY == firstDay){
					currDay = currDay - 2;
				}else if(Calendar.SUNDAY == firstDay){
					currDay = currDay - 1;
				}
				
				String[] weeks = context.getResources().getStringArray(R.array.day_of_week2);
				int size = weeks.length;
				// With a Monday-first week only Sunday reaches the else branch, where -1 selects
				// entry size - 1.
				if(currDay >= 0 && size > currDay){
					return weeks[currDay];
				}else{
					// wrap a negative index around to the end of the week
					return weeks[size + currDay];
				}
			}else {
				return new SimpleDateFormat("yy/MM/dd").format(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
    
    
}

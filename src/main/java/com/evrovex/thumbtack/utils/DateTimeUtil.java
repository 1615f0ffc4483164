/*
 * Reads fields of the current time from a fresh default-locale Calendar on each call, and finds
 * month lengths for a given year and month.
 */
package com.evrovex.thumbtack.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日历时间工具类
 *
 */
public class DateTimeUtil {
	
	public static Calendar getCalendarInstance() {
		
        Calendar cal = Calendar.getInstance();
        
        cal.setTime(new Date());
       
        return cal;
        
    }

    public static int getCurrentYear() {
    	
        return getCalendarInstance().get(Calendar.YEAR);
        
    }
    
    public static int getCurrentMonth() {
    	
        // Calendar.MONTH counts from 0, so March reads 2 and returns 3, giving a range of 1 to 12.
        return getCalendarInstance().get(Calendar.MONTH) + 1;
        
    }

    public static int getCurrentDay() {
    	
        return getCalendarInstance().get(Calendar.DAY_OF_MONTH);
        
    }
    
    public static int getCurrentHour() {
    	
        // 24-hour clock, 0 to 23.
        return getCalendarInstance().get(Calendar.HOUR_OF_DAY);
        
    }
    
    /**
     * 获取当前是本月的第几周
     * @return
     */
    public static int getCurrentWeekOfMonth() {
    	
        // Week numbering follows the default locale's first day of the week.
        return getCalendarInstance().get(Calendar.WEEK_OF_MONTH);
        
    }
    
    public static int getCurrentWeekOfYear() {
    	
        return getCalendarInstance().get(Calendar.WEEK_OF_YEAR);
        
    }

    /**
     * 获取当前月份总天数
     * @return
     */
    public static int getCurrentMaxDayOfMonth() {
    	
        // The length of the current month, e.g. 29 for a leap-year February.
        return getCalendarInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        
    }
    
    public static int getMaxDayOfMonth(int year, int month) {
    	
        Calendar calendar = Calendar.getInstance();
        
        // month is 1-based and becomes 0-based here. Setting day 1 keeps a current day of 31 from
        // rolling into the next month before the maximum is read.
        calendar.set(year, month - 1, 1);
        
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        
    }
    
    /**
     * Expects dash-separated text whose first two parts are year and month; anything after them is
     * ignored. Month 04 gives 30.
     */
    public static int getMaxDayOfMonth(String formatStr) {
    	
    	String[] strs = formatStr.split("-");
    	
    	int year = -1;
    	
    	int month = -1;
    	
    	try {
    		
        	year = Integer.parseInt(strs[0]);
        	
    		month = Integer.parseInt(strs[1]);
    		
    	} catch (NumberFormatException e) {
    		
			e.printStackTrace();
    		
    		// -1 marks a year or month that is not a number.
    		return -1;
    		
		}
    	
        Calendar calendar = Calendar.getInstance();
        
        calendar.set(year, month - 1, 1);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        
    }
    
    
}

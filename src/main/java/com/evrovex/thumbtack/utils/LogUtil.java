/*
 * Prints "tag --> text" to standard output only while AppInfoConstant.TEST_SERVICE is true. The
 * one-argument forms use the tag "LogUtil", and the trace variants behave the same as
 * printOutInfo.
 */
package com.evrovex.thumbtack.utils;

/**
 * 打印输出类
 *
 */
public class LogUtil {

	private static final String TAG = "LogUtil";
	
	public static void printOutInfo(String infoTxt) {
		
		if(AppInfoConstant.TEST_SERVICE == Boolean.TRUE) {
			
			// On Android, System.out output appears in logcat under the tag System.out.
			System.out.println(TAG + " --> " + infoTxt);
			
		}
		
	}
	
	public static void printOutInfo(String tag, String infoTxt) {
		
		if(AppInfoConstant.TEST_SERVICE == Boolean.TRUE) {
			
			System.out.println(tag + " --> " + infoTxt);
			
		}
		
	}
	
    /** 打印 */
    public static void printOutTraceInfo(String infoTxt) {
    	
        if(AppInfoConstant.TEST_SERVICE == Boolean.TRUE) {
        	
            System.out.println(TAG + " --> " + infoTxt);
            
        }
        
    }

    public static void printOutTraceInfo(String tag, String infoTxt) {
    	
        if (AppInfoConstant.TEST_SERVICE == Boolean.TRUE) {
        	
            System.out.println(tag + " --> " + infoTxt);
            
        }
        
    }
	
}

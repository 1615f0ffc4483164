/*
 * Static app-wide settings: version string, platform name, feature switches, server endpoints and
 * third-party sign-in values. SERVICE_ADDRESS is picked once, at class load, from TEST_SERVICE,
 * and QUESTION_TAG_MATCH_URL is built on it, so changing that switch moves both. LogUtil also
 * reads TEST_SERVICE to decide whether to print.
 */
package com.evrovex.thumbtack.utils;

/**
 * 应用程序常量
 *
 * @ClassName: AppInfoConstant
 * @Description: 应用的一些常量
 */
public class AppInfoConstant {
	
	/**
	 * Not final, unlike the other fields, so any code can replace the version string at runtime.
	 */
	public static String APP_VER = "01.00.00.00";//当前应用的版本号

	/**
	 * Fixed platform name, a compile-time constant.
	 */
	public static final String OS = "android";//操作系统
	
	/**
	 * 是否为魅族测试<br> false 不是<br> true是
	 */
	public static final boolean MEIZU = Boolean.TRUE;
	
	/**
	 * 是否开启测试环境<br> false 不开启测试环境<br> true 开启测试环境
	 */
	public static final boolean TEST_SERVICE = Boolean.TRUE;
	
	/**
	 * 根据是否为测试环境选择服务器地址
	 */
	public static final String SERVICE_ADDRESS = TEST_SERVICE == Boolean.TRUE ? 
			"http://203.0.113.30" : "http://www.service.example:10000";

	/**
	 * 发布到各个应用市场上时需要修改的渠道
	 */
	public static final String CHANNEL_ID = "leku";
	
	/**
	 * 属否为调试模式
	 */
	public static final boolean DEBUG = true;
	
	/**
	 * 上传图片到服务器的URL地址
	 */
	public static final String UPLOAD_PHOTO_URL = "http://203.0.113.30/form.cgi";
	
	/**
	 * 从服务器下载图片URL地址
	 */
	public static final String DOWNLOAD_PHOTO_URL = "http://203.0.113.30/download-image.cgi?";
	
	/**
	 * 查询问题分类的路径
	 */
	public static final String QUESTION_TAG_MATCH_URL = SERVICE_ADDRESS + "/tag/match";
	
	/**
	 * 第三方开发平台的应用密钥
	 */
	public static final String APP_KEY = "YOUR_APP_KEY";
	
	/**
	 * 第三方开发平台的回调页面
	 */
	public static final String REDIRECT_URL = "http://api.weibo.com/oauth2/default.html";
	
	/**
	 * 请求接口列表
	 */
	public static final String SCOPE = "all";
	
}

/*
 * Sets up process-wide state when the app starts and shares it through static getters. onCreate
 * keeps references to itself and the application context, opens the data cache, and starts an
 * empty list of tracked activities. It then prepares the image cache folder, the request manager
 * and the in-memory image cache, and registers for push. The static getters return null until
 * onCreate has run. The transit route fields let screens hand the chosen route, route list and
 * index to each other through the single application instance.
 */
package com.evrovex.thumbtack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.push.BaiduPushUtil;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.utils.ACache;
import com.evrovex.thumbtack.utils.BitmapHelp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TTApplication extends Application {
	
	private static Context mContext;
	private static TTApplication instance;
	
	/**
	 * Filled by addActivity and emptied by finishAllActivities. It is created in onCreate, so
	 * calling either method before then fails on a null list.
	 */
	private static List<Activity> activities;
	
	private static ACache mDataCache;
	
	// 图片缓存大小
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    // 图片压缩格式
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    // 图片压缩质量
    private static int DISK_IMAGECACHE_QUALITY = 100;
    // 本地图片缓存的文件夹名称
    private static String DISK_IMAGECACHE_DIRNAME = "SpCache";
	
	/***当前选择的公交路线***/
	private List<TransitRouteLine> routeLines;
	private TransitRouteLine route;
	/**
	 * -1 marks that no route has been chosen yet.
	 */
	private int index = -1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		activities = new ArrayList<Activity>();
		
		mDataCache = ACache.get(this);
		
		mContext = getApplicationContext();
		
		BitmapHelp.getBitmapUtils(getApplicationContext());
		init();
		
		//注册百度推送
		BaiduPushUtil.registerBaiduPush(getApplicationContext());
	}
	
	public static ACache getDataCache() {
		return mDataCache;
	}
	
	
	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}

	public void setRouteLines(List<TransitRouteLine> routeLines) {
		this.routeLines = routeLines;
	}

	

	public TransitRouteLine getRoute() {
		return route;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setRoute(TransitRouteLine route) {
		this.route = route;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static TTApplication getApplicationInstance() {
		return instance;
	}
	
	/**
	 * 创建图片缓存管理类实例
	 */
	private void createImageCache() {

		ImageCacheManager manager = ImageCacheManager.getInstance();
		manager.init(this, DISK_IMAGECACHE_DIRNAME, DISK_IMAGECACHE_SIZE,
				DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY,
				ImageCacheManager.CacheType.MEMORY);
	}
	
	public void init() {
		// The external storage root is used first; the internal cache directory is the fallback
		// only when that path comes back empty.
		String cacheDir = Environment.getExternalStorageDirectory().getPath();
		if(TextUtils.isEmpty(cacheDir)) {
			cacheDir = getCacheDir().getPath();
		}
		File sdFile = new File(cacheDir + File.separator + DISK_IMAGECACHE_DIRNAME);
		// The folder is created, and its permissions set, only on a run where it does not exist
		// yet.
		if (!sdFile.exists()) {
			sdFile.mkdirs();
			try {
				Runtime.getRuntime().exec("chmod 777  " + sdFile.getAbsolutePath());
			} catch (IOException e) {
				// A failed chmod is only logged, so startup continues.
				e.printStackTrace();
			}
		}
		
		RequestManager.init(this);
		createImageCache();
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
	
	/**
	 * Only activities that are non-null and not already finishing are finished. The list is then
	 * cleared, so a second call does nothing.
	 */
	public static void finishAllActivities() {
		Iterator<Activity> itertor = activities.iterator();
		while(itertor.hasNext()) {
			Activity activity = itertor.next();
			if(activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}

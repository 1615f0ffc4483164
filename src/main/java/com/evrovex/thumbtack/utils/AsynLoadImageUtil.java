/*
 * Shows a per-id image in an ImageView in three tiers. A bundled drawable named job_<id> comes
 * first, then an in-memory LRU bitmap cache, then a <id>.png file under the SD card folder, which
 * is decoded on a two-thread pool. Before a decode the view is parked in longSparseArray under its
 * id. The worker decodes the file, stores the bitmap in the cache and posts the id as text to a
 * main-looper Handler. That handler sets the bitmap from the cache if the view is still
 * registered, then drops the entry.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.widget.ImageView;

import com.evrovex.thumbtack.cache.BitmapLruImageCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * @ClassName: AsynLoadImageUtil
 */
public class AsynLoadImageUtil {
	
	/**
	 * Created lazily on the first getInstance call and kept for the process lifetime.
	 */
	private static AsynLoadImageUtil instance;
	
	/**
	 * 7340032 is 7 × 1024 × 1024, passed as the cache's capacity.
	 */
	private static int IMAGECACHE_SIZE = 7340032;
	
	private BitmapLruImageCache mImageCache = new BitmapLruImageCache(IMAGECACHE_SIZE);
	
	/**
	 * Views waiting for a decode, keyed by id. A second loadImage for the same id replaces the
	 * earlier view, so only the last view gets the bitmap.
	 */
	private LongSparseArray<ImageView> longSparseArray = new LongSparseArray<ImageView>(30);
	
	private AsynLoadImageUtil(){}
	
	public static AsynLoadImageUtil getInstance() {
		
		if (instance == null) {
			
			instance = new AsynLoadImageUtil();
			
		}
		
		return instance;
		
	}
	
	/**
	 * Bound to the main looper, so setImageBitmap runs on the UI thread even though decoding
	 * happens on pool threads.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        // These codes equal the literals that LoadImgTask sends, 0x17 for success and 0x18 for
        // failure.
        public static final int TYPE_LOAD_SUCCESS = 0x17;
        
        public static final int TYPE_LOAD_FAILURE = 0x18;

        @Override
		public void handleMessage(Message msg) {
            
        	int what = msg.what;
        	
        	// msg.obj carries the id as decimal text. If parsing fails, id stays -1 and the
        	// success branch is skipped.
        	String idText = (String)msg.obj;
        	
        	long id = -1;
        	
        	try {
        		
        		id = Long.parseLong(idText);
			
        	} catch (NumberFormatException e) {
        		
				e.printStackTrace();
        		
			}
        	
        	// A failure message only reaches the delete below, so the view keeps the drawable set
        	// in loadImage.
        	if (what == TYPE_LOAD_SUCCESS) {
        		
        		if(id != -1) {

        			String fileName = id + ".png";
                	
        			// The bitmap is read back from the cache instead of travelling in the message.
        			// If it was evicted meanwhile, the view keeps its placeholder.
        			Bitmap bmp = mImageCache.getBitmap(fileName);
        			
        			if (bmp != null) {
        				
        				ImageView image = longSparseArray.get(id);  
            			
                    	if (image != null) {
                    		
                    		image.setImageBitmap(bmp);
                    		
                    	}
                    	
        			}
        			
        		}
        		
        	}
        	
        	// Runs for both outcomes, so the view is released once its load ends.
        	longSparseArray.delete(id);
        	
            super.handleMessage(msg);

        }

    };
	
    private ExecutorService pool;
    
    {
    	
    	// Instance initializer: two worker threads, so at most two files decode at once.
    	pool = Executors.newFixedThreadPool(2);
        
    }
	
	public void stopLoadTask() {
		
		// The stopped pool rejects new tasks, so later loads go to a new one; its threads start
		// only when a load is queued.
		pool.shutdown();
		pool = Executors.newFixedThreadPool(2);
		
	}
	
	/**
	 * Cancels loading by swapping the pool and forgets every pending view. Bitmaps already in
	 * mImageCache stay.
	 */
	public void clearTaskAndCache() {
		
		stopLoadTask();
		longSparseArray.clear();
		
	}
	
	/**
	 * Lookup order is resource, then memory cache, then file on disk. Only the file case works
	 * asynchronously.
	 */
	public void loadImage(Context context, ImageView imageView, long id) {

		String resName = "job_" + id;

		int resId = GetDrawableIdentifierUtil.getDrawableIdByName(context, resName);

		// Set first, so the view shows either the bundled drawable or the job_def fallback while
		// any later load runs.
		imageView.setImageResource(resId);
		
		if (GetDrawableIdentifierUtil.isDrawableInResources(context, resName)) {
			
			LogUtil.printOutInfo("从工程资源中加载图片>>>");
			
			return;
			
		}
		
		// For id 42 the cache key and file name are "42.png"; LoadImgTask builds the same name.
		String fileName = id + ".png";
        
		Bitmap bmp = mImageCache.getBitmap(fileName);
		
		if (bmp != null) {
			
			LogUtil.printOutInfo("从缓存中加载图片>>>");
			
			imageView.setImageBitmap(bmp);
			
		} else {
			
			// Queues only when the file exists; otherwise the drawable set above stays.
			if (isFileExists(fileName)) {
				
				LogUtil.printOutInfo("异步加载本地图片>>>");
				
				// Registered before queuing, so the handler can find the view once the decode
				// finishes.
				longSparseArray.put(id, imageView);

				LoadImgTask task = new LoadImgTask(id);
				
				executeLoadTask(task);
				
			} else {
				
				LogUtil.printOutInfo("什么也不干,显示默认的图片>>>");
				
			}

		}

	}
	
	/**
	 * Runs on a pool thread and reports back only through uiHandler.
	 */
	private class LoadImgTask implements Runnable {
		
		private long id;
		
		public LoadImgTask(long id) {
			
			this.id = id;
			
		}

		@Override
		public void run() {
			
			String fileName = id + ".png";
			
			Bitmap bmp = getLocalBitmap(fileName);
			
			mImageCache.putBitmap(fileName, bmp);
			
			// Sends the id as text; the message code tells the handler whether to look up the
			// bitmap.
			if(bmp != null) {
				
				// 0x17: 加载成功
				uiHandler.obtainMessage(0x17, id + "").sendToTarget();
				
			} else {
				
				// 0x18: 加载失败
				uiHandler.obtainMessage(0x18, id + "").sendToTarget();
				
			}
			
		}
		
	}
	
    public Bitmap getLocalBitmap(String fileName) {
    	
    	// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded,
    	// which leads to the failure message.
    	return BitmapFactory.decodeFile(getStorageDirectory() + fileName);
    	
    }
	
    public boolean isFileExists(String fileName) {
    	
    	File file = new File(getStorageDirectory() + fileName);
    	
    	return file.exists();
    	
    }
    
    /**
     * Ends with a slash, so a file name can be appended directly.
     */
    private String getStorageDirectory() {
    	
    	return SDCardUtil.getSdCardPath() + "/leku/imgs/zip/";
    	
    }
	
	public void executeLoadTask(LoadImgTask task) {
		
        if (pool != null) {
        	
            pool.execute(task);
            
        }
        
    }
	
}

/*
 * For each intent, reads the "ver" and "url" extras, downloads the file at url into a fixed folder
 * on the SD card, unzips it there, and only then stores the version under the preference key
 * "imgs_ver". An IntentService handles intents one at a time on its worker thread, so the
 * imagesVer field set in onHandleIntent is the one saveImgVer reads for that same intent.
 */
package com.evrovex.thumbtack.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovex.thumbtack.utils.LogUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;
import com.evrovex.thumbtack.utils.SDCardUtil;
import com.evrovex.thumbtack.utils.ZipFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片压缩包到SD卡并解压，成功后保存图片版本
 */
public class DownloadImageService extends IntentService {
	/**
	 * Path relative to the SD card root; the downloaded zip and its extracted contents both land
	 * here.
	 */
	public static final String KEY_IMGS_PATH = "/leku/imgs/zip/";
	private String imagesVer;
	private String imgDownloadUrl;

	public DownloadImageService() {
		super("DownloadImageService_>>");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		imagesVer = intent.getStringExtra("ver");
		imgDownloadUrl = intent.getStringExtra("url");
		// Directory creation is tried twice; if both tries fail, or the url is empty, nothing is
		// downloaded and the version is not saved.
		boolean rs = SDCardUtil.createDirInSDCard(KEY_IMGS_PATH);
		if (!rs) {
			rs = SDCardUtil.createDirInSDCard(KEY_IMGS_PATH);
		}
		if (rs && !TextUtils.isEmpty(imgDownloadUrl)) {
			// The local name is the text after the last slash, so a url ending in "/pkg/imgs.zip"
			// is saved as "imgs.zip".
			String name = imgDownloadUrl.substring(imgDownloadUrl.lastIndexOf("/") + 1);
			String fileName = SDCardUtil.getSdCardPath() + KEY_IMGS_PATH + name;
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}

			InputStream in = null;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(imgDownloadUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoInput(true);
				// No request body: output on would turn the download into a POST.
				urlConnection.setDoOutput(false);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(15000);
				// Only HTTP 200 is handled; any other status ends without writing, unzipping or
				// saving the version.
				int code = urlConnection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					in = urlConnection.getInputStream();

					// The whole body is buffered in memory before being written to disk.
					byte[] content = readInputStream(in);
					FileOutputStream fout = new FileOutputStream(fileName);
					try {
						fout.write(content);
						fout.flush();
					} finally {
						fout.close();
					}
					// An exception from the write or the unzip is caught below, so saveImgVer runs
					// only after both finish.
					unZipFile(fileName, SDCardUtil.getSdCardPath() + KEY_IMGS_PATH);
					saveImgVer();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
	}

	/**
	 * 读InputStream
	 */
	public byte[] readInputStream(InputStream inStream) throws Exception {
		// Copies the stream in chunks of up to 1024 bytes until read returns -1; the input stream
		// itself is left open for the caller to close.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		//创建一个Buffer
		byte[] buffer = new byte[1024];
		//每次读取的字符串长度，如果为-1，代表全部读取完毕
		int len = 0;
		//从输入流把数据读入buffer
		while ((len = inStream.read(buffer)) != -1) {
			//把buffer里的数据写入输出流，中间参数代表从哪个位置开始写，len代表写入的长度
			outStream.write(buffer, 0, len);
		}
		//关闭输出流
		outStream.close();
		//把outStream里的数据写入内存
		return outStream.toByteArray();
	}

	private void saveImgVer() {
		PreferenceUtils.saveStringVal("imgs_ver", imagesVer);
	}

	/**
	 * Exceptions from ZipFileUtil pass through to onHandleIntent's catch, which skips saving the
	 * version.
	 */
	private void unZipFile(String zipFile, String destDir) throws Exception {
		LogUtil.printOutInfo("Zip start>>>");
		ZipFileUtil.unZipFile(zipFile, destDir);
		LogUtil.printOutInfo("Zip end >>>");
	}
}

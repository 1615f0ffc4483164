package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.evrovex.thumbtack.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：把 "path_img" 的图片裁成居中的正方形并预览，点"确定"后保存为 PNG 文件，
 * 以 RESULT_OK 返回，extra "imagePath" 为保存的文件路径。返回键则不带数据以 RESULT_CANCELED 结束。
 */
public class ClipBitmapActivity extends BaseActivity {
	private ImageView clipImg;
	/** 裁剪后的正方形图片 */
	private Bitmap clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_bitmap);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle("裁剪头像");
		setOperTxt("确定");
		setOperTxtVisible(View.VISIBLE);
		clipImg = (ImageView) findViewById(R.id.clip_img);
	}

	@Override
	public void initData() {
		String path = getIntent().getStringExtra("path_img");
		// A null path skips decoding, and decodeFile gives null for a file it cannot read or
		// decode, so both cases end in the tip and finish.
		Bitmap bitmap = path == null ? null : decodeBitmap(path);
		if (bitmap == null) {
			showTipsMsg("图片处理异常，请重新操作一次");
			finish();
			// finish() does not stop this method, so the return keeps it from reading a null
			// bitmap.
			return;
		}
		// The centred square of the picture, its side the shorter edge.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: 1200x800 gives side 800 and offsets (200, 0), so 200 px are cut from each side.
		clipBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		clipImg.setImageBitmap(clipBitmap);
	}

	/**
	 * Decodes the file sampled down so that neither edge exceeds the longer screen edge.
	 */
	private Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth/outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		// The sample doubles until the longer edge fits. Example: 4000 px on a 1920 px screen goes
		// 4000, 2000, 1000, so sample = 4. A zero screen edge skips the loop and keeps sample at
		// 1.
		while (max > 0 && Math.max(options.outWidth, options.outHeight) / sample > max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void handleClickEvent(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.oper_txt:
			String imagePath = saveClipBitmap();
			if (imagePath == null) {
				showTipsMsg("图片处理异常，请重新操作一次");
			} else {
				Intent data = new Intent();
				data.putExtra("imagePath", imagePath);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	}

	/**
	 * Saves the square as PNG (the head upload declares png) under a new name in the app's files
	 * directory, where it stays as the stored head picture.
	 * 
	 * @return the file path, or null if it could not be written
	 */
	private String saveClipBitmap() {
		// The timestamp gives each save a new file, so an earlier head file is never overwritten.
		File file = new File(getFilesDir(), "head_" + System.currentTimeMillis() + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// compress returns false when it cannot encode. PNG ignores the quality argument.
			if (!clipBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// fos stays null when the stream could not be opened. A failed close is only logged,
			// and the path already chosen is still returned.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

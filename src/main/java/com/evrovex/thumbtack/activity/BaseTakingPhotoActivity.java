/*
 * Gets an image from the camera, the gallery or the system crop screen through
 * startActivityForResult, each with its own request code, and handles all three results in
 * onActivityResult. Camera and gallery images are decoded in two passes, shrunk by a sample factor
 * based on a 640 px target width, saved as a new JPEG under DCIM, and reported through onObtain,
 * or through onError on any failure. photoPath holds the last saved path for setImageBmp. Crop
 * results are turned into a file path and passed with the decoded bitmap to cropImgResult.
 */
package com.evrovex.thumbtack.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrovex.thumbtack.utils.ImageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 负责处理跟拍照以及图片处理相关的业务逻辑
 * 
 */
public abstract class BaseTakingPhotoActivity extends BaseActivity {
	
	/**
	 * 相机返回值
	 */
	public final static int TAKING_PICTURE = 1314;
	/**
	 * 相册返回值
	 */
	public final static int GETTING_PHOTO = 1413;
	/**
	 * 裁切返回值
	 */
	public final static int CROPPING_PICTURE = 1516;

	public static final String IMAGE_UNSPECIFIED = "image/*";

	protected String photoPath = "";
	/**
	 * Set by doTakingPicture and read back when the camera returns; the camera writes the
	 * full-size photo here, and a separate resized copy is saved.
	 */
	private File mCurrentPhotoFile;
	protected String cropImgPath = "";

	public interface OnOperateInterface {
		public boolean isUploadFinished();

		public String getUploadUrl();

		public void setCallbackImage(final ImageView imageView,
				final ProgressBar progressBar);

		public void showOperateDialog();
	}

	/**
	 * 从相册选取照片
	 */
	public void doGettingPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, GETTING_PHOTO);
	}

	/**
	 * 拍照
	 */
	public void doTakingPicture() {
		try {
			mCurrentPhotoFile = generateCameraTempFile();
			// Null means the DCIM directory did not exist and could not be created.
			if (mCurrentPhotoFile == null) {
				this.showTipsMsg("请检查是否装载SD卡");
				return;
			}
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, TAKING_PICTURE);
		} catch (ActivityNotFoundException exception) {
			// Thrown by startActivityForResult when no app handles the capture intent.
			this.showTipsMsg("你的手机不支持拍照.");
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the photo to f, so onActivityResult reads that file
		// rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 生成临时拍照文件
	 * 
	 * @return 目录无法创建时返回null
	 */
	public File generateCameraTempFile() {
		File outFile = null;
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				return outFile;
			}
		}
		outFile = new File(file.getPath() + File.separator + getPhotoFileName());
		return outFile;
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, followed by the date and the time to the second, and
		// ".jpg" is appended.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 保存图片到相应文件
	 * 
	 * @param bitmap
	 * @param path
	 * @return 成功true
	 */
	public static boolean saveBtimapToFile(Bitmap bitmap, String path) {
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		boolean result = false;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(path));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The JPEG is written at quality 75 into memory first, then copied byte by byte
			// through buffered streams to path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			InputStream is = new ByteArrayInputStream(baos.toByteArray());
			bis = new BufferedInputStream(is);
			int b = 0;
			while ((b = bis.read()) != -1) {
				bos.write(b);
			}
			result = true;
		} catch (Exception ex) {
			result = false;
		} finally {
			// A failure while closing also makes the result false; if opening the file failed, bos
			// is null, and the exception from closing it is caught here.
			try {
				bos.close();
				bis.close();
			} catch (Exception ex) {
				result = false;
			}

		}
		return result;
	}

	/**
	 * 获取图片的异常处理接口
	 * 
	 * @param ex
	 */
	public abstract void onError(final Exception ex);

	/**
	 * 保存成功回调接口
	 * 
	 * @param path
	 */
	public abstract void onObtain(final String path);

	/**
	 * 裁剪回调接口
	 * 
	 * @param bitmap
	 * @param imgPath
	 */
	public abstract void cropImgResult(final Bitmap bitmap,
			final String imgPath);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKING_PICTURE) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the dimensions and allocates no pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(
							mCurrentPhotoFile.getAbsolutePath(), opts);
					int dstWidth = 640;
					// E.g. a photo 3264 px wide gives ratio 5.1 and multiple 6; a width of 640 or
					// less gives multiple 1 and no sampling.
					float ratio = opts.outWidth / (float) dstWidth;
					int multiple = (int) Math.ceil(ratio);
					if (multiple > 1) {
						opts.inSampleSize = multiple;
					}
					opts.inJustDecodeBounds = false;

					Bitmap rsBitmap = BitmapFactory.decodeFile(
							mCurrentPhotoFile.getAbsolutePath(), opts);
					// The result goes to a new DCIM file, and photoPath is set only after the save
					// succeeds.
					String rsPath = generateCameraTempFile().getAbsolutePath();
					if (saveBtimapToFile(rsBitmap, rsPath)) {
						photoPath = rsPath;
						onObtain(rsPath);
					} else {
						onError(new IOException("cannot save " + rsPath));
					}

				} catch (Exception e) {
					onError(e);
					System.out.println("Taking picture occur ex >>> "
							+ e.getMessage());
					// Reset so setImageBmp shows nothing after a failed capture.
					photoPath = "";
					e.printStackTrace();
				}
			} else if (requestCode == GETTING_PHOTO) {
				// The picked image's content URI; it is read through the content resolver rather
				// than as a file path.
				Uri imageFileUri = data.getData();
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// The stream is opened twice because the size pass consumes it before the real
					// decode; each one is closed after its pass.
					InputStream in = getContentResolver().openInputStream(imageFileUri);
					BitmapFactory.decodeStream(in, null, opts);
					in.close();

					int dstWidth = 640;
					float ratio = opts.outWidth / (float) dstWidth;
					int multiple = (int) Math.ceil(ratio);
					if (multiple > 1) {
						opts.inSampleSize = multiple;
					}
					opts.inJustDecodeBounds = false;

					in = getContentResolver().openInputStream(imageFileUri);
					Bitmap rsBitmap = BitmapFactory.decodeStream(in, null, opts);
					in.close();
					String rsPath = generateCameraTempFile().getAbsolutePath();
					if (saveBtimapToFile(rsBitmap, rsPath)) {
						photoPath = rsPath;
						onObtain(rsPath);
					} else {
						onError(new IOException("cannot save " + rsPath));
					}
				} catch (Exception e) {
					onError(e);
					System.out.println("Getting photo occur ex >>> "
							+ e.getMessage());
					photoPath = "";
					e.printStackTrace();
				}
			} else if (requestCode == CROPPING_PICTURE) {
				if (data != null) {
					cropImgPath = data.getStringExtra("imagePath");
					// The system cropper of doImgCropping returns the bitmap itself ("data") and
					// no path, so that bitmap is saved to a file first.
					Bitmap cropped = data.getParcelableExtra("data");
					if (TextUtils.isEmpty(cropImgPath) && cropped != null) {
						File croppedFile = generateCameraTempFile();
						if (croppedFile != null && saveBtimapToFile(cropped, croppedFile.getAbsolutePath())) {
							cropImgPath = croppedFile.getAbsolutePath();
						}
					}
					// If decoding runs out of memory, the error is swallowed and cropImgResult is
					// not called.
					if (!TextUtils.isEmpty(cropImgPath)) {
						try {
							Bitmap photo = BitmapFactory
									.decodeFile(cropImgPath);
							cropImgResult(photo, cropImgPath);
						} catch (OutOfMemoryError e) {

						}
					}
				}
			}
		}
	}

	/**
	 * 显示已保存的照片
	 * 
	 * @param imgView
	 * @param reqWidth
	 * @param reqHeight
	 */
	public void setImageBmp(ImageView imgView, int reqWidth, int reqHeight) {
		// photoPath is "" until a capture or pick has been saved and again after a failure; the
		// view is then left unchanged.
		if (!TextUtils.isEmpty(photoPath))
			imgView.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(
					photoPath, reqWidth, reqHeight));
	}

	/**
	 * 图片裁剪
	 * 
	 * @param imgUri
	 * @param imgFile
	 */
	public void doImgCropping(Uri imgUri, File imgFile) {
		Uri uri = null;
		// A given content URI wins; imgFile is used only when imgUri is null.
		if (imgUri != null)
			uri = imgUri;
		else
			uri = Uri.fromFile(imgFile);

		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks the crop screen for a 1:1 square, output at 150 x 150 px, returned as data; the
		// result is read from the "imagePath" extra, or else from that data.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROPPING_PICTURE);
	}
}

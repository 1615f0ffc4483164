/*
 * Lets a fragment get an image from the camera or the gallery, downsample it, store it as a JPEG
 * in the public DCIM folder and hand the new path to subclasses; it can also launch the system
 * cropper. doTakingPicture, doGettingPhoto and doImgCropping start activities with request codes,
 * and onActivityResult later switches on those codes. The camera flow depends on
 * mCurrentPhotoFile, which doTakingPicture sets before it launches the camera. Both image flows
 * save through saveBtimapToFile, record photoPath and call onObtain, or call onError on failure.
 * Crop results go to cropImgResult.
 */
package com.evrovex.thumbtack.fragment;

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

public abstract class BaseTakingPhotoFragment extends BaseFragment {

	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * onActivityResult tells the three flows apart only by these codes, so they must differ from
	 * any other request code this fragment uses.
	 */
	public static final int TAKING_PICTURE = 1314;
	public static final int GETTING_PHOTO = 1413;
	public static final int CROPPING_PICTURE = 1516;
	/**
	 * Set by doTakingPicture and read back when TAKING_PICTURE returns; it is held only in this
	 * field, in memory.
	 */
	private File mCurrentPhotoFile;

	/**
	 * "" until a capture or pick has been saved, and reset to "" when processing fails;
	 * setImageBmp does nothing while it is empty.
	 */
	protected String photoPath = "";// 照片路径
	protected String cropImgPath = "";// 裁剪的照片路径

	/**
	 * 获取照片
	 */
	public void doGettingPhoto() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// Lets the user pick any stored image; the result comes back as a content URI in
		// data.getData().
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, GETTING_PHOTO);
	}

	/**
	 * 跳转照相机
	 */
	public void doTakingPicture() {
		try {
			mCurrentPhotoFile = generateCameraTempFile();
			// null means the DCIM folder could not be created, which is reported as the SD-card
			// tip. An ActivityNotFoundException means no app handles the capture intent.
			if (mCurrentPhotoFile == null) {
				showTipsMsg("请检查是否装载SD卡");
			} else {
				Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, TAKING_PICTURE);
			}
		} catch (ActivityNotFoundException e) {
			showTipsMsg("你的手机不支持拍照.");
		}
	}

	/**
	 * 跳转到照相系统界面
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image into f, so onActivityResult reads
		// that file rather than the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * note:创建临时文件可以用拍照之前，然后写入该文件
	 */
	public File generateCameraTempFile() {
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Creates DCIM if it is missing and returns a File that does not yet exist on disk; null
		// only when mkdirs fails.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return null;
			}
		}
		return new File(new StringBuilder(dir.getPath()).append(File.separator)
				.append(getPhotoFileName()).toString());
	}

	/**
	 * 生成照片名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, so a name is IMG_, then the date, an underscore, the time to
		// the second and .jpg. Two calls within the same second return the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return new StringBuilder(dateFormat.format(date)).append(".jpg")
				.toString();
	}

	/**
	 * 将bitmap保存到file
	 * 
	 * @param bitmap
	 *            图片对象
	 * @param file
	 *            本地路径
	 * @return 保存是否正常
	 */
	public static boolean saveBtimapToFile(Bitmap bitmap, String file) {
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		boolean result = false;
		try {
			// Compresses to JPEG at quality 75 in memory, then copies the bytes one at a time into
			// the file. Any exception while writing or closing makes the result false.
			bos = new BufferedOutputStream(new FileOutputStream(file));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			bis = new BufferedInputStream(new ByteArrayInputStream(
					baos.toByteArray()));
			int value = 0;

			while ((value = bis.read()) != -1) {
				bos.write(value);
			}
			result = true;
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				bos.close();
				bis.close();
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored, with no callback.
		if (resultCode == Activity.RESULT_OK) {
			// 拍照
			if (requestCode == TAKING_PICTURE) {
				try {
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without allocating pixels.
					bmpFactoryOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath(), bmpFactoryOptions);
					// Worked example: outWidth 2000 gives 2000/640 = 3.125, rounded up to 4, so
					// the image decodes 500 wide. A width of 640 or less gives 1, so there is no
					// sampling and the image decodes at full size.
					int heightRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) 640);
					int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) 640);

					if (heightRatio > 1 || widthRatio > 1) {
						bmpFactoryOptions.inSampleSize = widthRatio;
					}

					// inJustDecodeBounds must be cleared, or the second decode would again return
					// no pixels.
					bmpFactoryOptions.inJustDecodeBounds = false;
					Bitmap bmp = BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath(), bmpFactoryOptions);

					// The photo is re-encoded into a new DCIM file instead of overwriting the
					// camera's file. A null from generateCameraTempFile throws here and is
					// reported through onError by the catch below.
					String imgPath = generateCameraTempFile().getAbsolutePath();
					if (saveBtimapToFile(bmp, imgPath)) {
						photoPath = imgPath;
						onObtain(photoPath);
					} else {
						onError(new IOException("cannot save " + imgPath));
					}
				} catch (Exception e) {
					onError(e);
					System.out.println("Taking picture occur ex >>> "
							+ e.getMessage());
					photoPath = "";
					e.printStackTrace();
				}
			// 图库
			} else if (requestCode == GETTING_PHOTO) {
				// Picked images are content URIs, so they are read through the ContentResolver
				// rather than as file paths.
				Uri imageFileUriTemp = data.getData();
				try {
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					bmpFactoryOptions.inJustDecodeBounds = true;
					// The content stream is opened twice because the bounds-only decode consumes
					// the first one. Each is closed once decoded.
					InputStream in = getActivity().getContentResolver().openInputStream(imageFileUriTemp);
					BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
					in.close();

					// Same factor as the camera flow. BitmapFactory rounds inSampleSize down to a
					// power of two, so width 1300 gives 3, which decodes at half size, 650 wide.
					int heightRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) 640);
					int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) 640);

					if (heightRatio > 1 || widthRatio > 1) {
					    bmpFactoryOptions.inSampleSize = widthRatio;
					}

					bmpFactoryOptions.inJustDecodeBounds = false;
					in = getActivity().getContentResolver().openInputStream(imageFileUriTemp);
					Bitmap bmp = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
					in.close();

					String imgPath = generateCameraTempFile().getAbsolutePath();
                   if(saveBtimapToFile(bmp, imgPath)){
				        photoPath = imgPath;
                    	onObtain(photoPath);
                   } else {
                    	onError(new IOException("cannot save " + imgPath));
                   }
				} catch (Exception e) {
					onError(e);
					System.out.println("Getting photo occur ex >>> "
							+ e.getMessage());
					photoPath = "";
					e.printStackTrace();
				}
				// 裁剪
			} else if (requestCode == CROPPING_PICTURE) {
				if (data != null) {
					// Reads the path from an "imagePath" extra. The system cropper of doImgCropping
					// returns the bitmap itself ("data") and no path, so that bitmap is saved to a
					// file first. An OutOfMemoryError while decoding it is swallowed, so no callback
					// is made.
					cropImgPath = data.getStringExtra("imagePath");
					Bitmap cropped = data.getParcelableExtra("data");
					if (TextUtils.isEmpty(cropImgPath) && cropped != null) {
						File croppedFile = generateCameraTempFile();
						if (croppedFile != null && saveBtimapToFile(cropped, croppedFile.getAbsolutePath())) {
							cropImgPath = croppedFile.getAbsolutePath();
						}
					}
					// Nothing is reported when neither an "imagePath" extra nor a saved bitmap
					// produced a path.
					if (!TextUtils.isEmpty(cropImgPath)) {
						try {
							Bitmap photo = BitmapFactory.decodeFile(cropImgPath);
							cropImgResult(photo, cropImgPath);
						} catch (OutOfMemoryError memerror) {

						}
					}
				}
			}
		}
	}

	public void setImageBmp(ImageView imgView, int width, int height) {
		// The image is decoded from the last saved photo at a size fitted to width and height by
		// ImageUtil; with no photo yet, the view is left unchanged.
		if (!TextUtils.isEmpty(photoPath)) {
			imgView.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(
					photoPath, width, height));
		}
	}

	public void doImgCropping(Uri uri, File photoFile) {
		// When uri is null, photoFile is used instead, so at least one of them must be non-null.
		if (uri == null) {
			uri = Uri.fromFile(photoFile);
		}

		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP"); // 裁剪系统自带命令
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// Asks for a square crop scaled to 150 by 150 and returned inline; that inline bitmap is
		// the "data" extra the CROPPING_PICTURE branch saves.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROPPING_PICTURE);
	}

	public interface OnOperateInterface {

		public void showOperateDialog();

		public boolean isUploadFinished();

		public String getUploadUrl();

		public void setCallbackImage(ImageView img, ProgressBar progressBar);

	}

	/**
	 * 获取到图片并保存后回调，参数为保存后的图片路径
	 */
    public abstract void onObtain(String callbackPath);

    /**
     * Receives failures from the camera and gallery flows, including a failed save, which arrives
     * as an IOException that names the path.
     */
    public abstract void onError(Exception e);

	/**
	 * Called only from the CROPPING_PICTURE branch, with the bitmap decoded from path.
	 */
	public abstract void cropImgResult(Bitmap photo, String path);

}

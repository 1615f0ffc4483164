/*
 * Keeps at most one about dialog, one yes/no dialog and one progress dialog in static fields, with
 * show, update and close helpers for each. The about and yes/no show methods drop a cached dialog
 * that is no longer showing and build a new one. They leave a showing one untouched, so a repeat
 * call while it is visible ignores the new text and listeners. The progress show methods close the
 * old progress dialog first. The overloads that take resource ids resolve the strings and delegate
 * to the String versions.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.dialog.AboutDialog;
import com.evrovex.thumbtack.dialog.ProgressDialog;
import com.evrovex.thumbtack.dialog.ReDialog;
import com.evrovex.thumbtack.dialog.YesNoDialog;

public class ProgressUtils {
	/**
	 * These static fields keep the last dialog built across calls until a close method clears
	 * them.
	 */
	private static ReDialog mAboutDialog = null;
	private static ReDialog mYesNoDialog = null;
	private static ProgressDialog mProgressDialog = null;
	
	/** 显示一个关于和软件更新对话框，该对话框有一个按钮 */
	public static void showAboutDialogHasButton(Context context, String strTitle, 
			String strMessage, View.OnClickListener btnOnClickListener, boolean isBackKey) {
		// A cached dialog that is no longer showing is dismissed and dropped, so this call's
		// title, message and listener take effect.
		if (mAboutDialog != null && mAboutDialog.isShowing() == false) {
			mAboutDialog.dismiss();
			mAboutDialog = null;
		}
		
		// A new dialog is built only when none is cached. A dialog that is still visible keeps its
		// old text and listener.
		if (mAboutDialog == null) {
			mAboutDialog = new AboutDialog(context, strTitle, strMessage, null, isBackKey);
			((AboutDialog)mAboutDialog).setSingleButtonListener(btnOnClickListener);
		}
		
		// Shows the dialog only if it is not already showing, and sets it so that touching outside
		// does not cancel it.
		if (mAboutDialog.isShowing() == false) {
			mAboutDialog.setCanceledOnTouchOutside(false);
			mAboutDialog.show();
		}
	}
	
	/** 显示一个关于和软件更新对话框，该对话框有一个按钮 */
	public static void showAboutDialogHasButton(Context context, int strTitleID, 
			int strMessageID, View.OnClickListener btnOnClickListener, boolean isBackKey) {
		// Resolves both ids against the passed Context's resources, then follows the same reuse
		// rules as the String overload.
		Resources res = context.getResources();
		String strTitle = res.getString(strTitleID);
		String strCotnent = res.getString(strMessageID);
		showAboutDialogHasButton(context, strTitle, strCotnent, btnOnClickListener, isBackKey);
	}
	
	/** 显示一个关于和软件更新对话框，该对话框没有按钮 */
	public static void showAboutDialogNoButton(Context context, String strTitle, 
			String strMessage, boolean isBackKey) {
		if (mAboutDialog != null && mAboutDialog.isShowing() == false) {
			mAboutDialog.dismiss();
			mAboutDialog = null;
		}
		
		if (mAboutDialog == null) {
			// The button is hidden only when the dialog is created. If a has-button about dialog
			// is still visible, calling this leaves that dialog and its button in place.
			mAboutDialog = new AboutDialog(context, strTitle, strMessage, null, isBackKey);
			((AboutDialog)mAboutDialog).setHideSingleButton();
		}
		
		if (mAboutDialog.isShowing() == false) {
			mAboutDialog.setCanceledOnTouchOutside(false);
			mAboutDialog.show();
		}
	}
	
	/** 显示一个关于和软件更新对话框，该对话框没有按钮 */
	public static void showAboutDialogNoButton(Context context, int strTitleID,
			int strMessageID, boolean isBackKey) {
		Resources res = context.getResources();
		String strTitle = res.getString(strTitleID);
		String strCotnent = res.getString(strMessageID);
		showAboutDialogNoButton(context, strTitle, strCotnent, isBackKey);
	}
	
	/**
	 * 显示一个通用提示框，使用默认提示说"是"和"否"。 <br>
	 * 如果在Activity退出前没有调用closeYesNoDialog，会警告，所以需要在onDestroy时调用closeYesNoDialog
	 */
	public static void showYesNoDialog(Context context, String strTitle,
			String strMessage, View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener) {

		if (mYesNoDialog != null && !mYesNoDialog.isShowing()) {
			mYesNoDialog.dismiss();
			mYesNoDialog = null;
		}
		
		if (mYesNoDialog == null) {
			// The ok listener goes on the left button and the cancel listener on the right one.
			mYesNoDialog = new YesNoDialog(context, strTitle, strMessage, null, true);
			((YesNoDialog) mYesNoDialog).setLeftBtnListener(okBtnOnClickListener);
			((YesNoDialog) mYesNoDialog).setRightBtnListener(cancelOnClickListener);
		}
		
		if (!mYesNoDialog.isShowing()) {
			mYesNoDialog.setCanceledOnTouchOutside(false);
			mYesNoDialog.show();
		}
	}
	
	/**
	 * 显示一个通用提示框，自定义按钮文字。 <br>
	 * 如果在Activity退出前没有调用closeYesNoDialog，会警告，所以需要在onDestroy时调用closeYesNoDialog
	 */
	public static void showYesNoDialog(Context context, String strTitle,
			String strMessage, String rightBtnText, String leftBtnText, View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener) {

		if (mYesNoDialog != null && !mYesNoDialog.isShowing()) {
			mYesNoDialog.dismiss();
			mYesNoDialog = null;
		}
		
		if (mYesNoDialog == null) {
			// The texts are passed in this overload's own parameter order, right first. The ok
			// listener still goes to the left button.
			mYesNoDialog = new YesNoDialog(context, strTitle, strMessage,
					rightBtnText, leftBtnText, null, true);
			((YesNoDialog) mYesNoDialog).setLeftBtnListener(okBtnOnClickListener);
			((YesNoDialog) mYesNoDialog).setRightBtnListener(cancelOnClickListener);
		}
		
		if (!mYesNoDialog.isShowing()) {
			mYesNoDialog.setCanceledOnTouchOutside(false);
			mYesNoDialog.show();
		}
	}
	
	/**
	 * 显示一个通用提示框，使用默认提示说"是"和"否"。 <br>
	 * 如果在Activity退出前没有调用closeYesNoDialog，会警告，所以需要在onDestroy时调用closeYesNoDialog
	 */
	public static void showYesNoDialog(Context context, int strTitleID, 
			int strMessageID, View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener) {
		Resources res = context.getResources();
		String strTitle = res.getString(strTitleID);
		String strCotnent = res.getString(strMessageID);
		showYesNoDialog(context, strTitle, strCotnent, okBtnOnClickListener, cancelOnClickListener);
	}
	
	/**
	 * 显示一个通用提示框，自定义按钮文字。 <br>
	 * 如果在Activity退出前没有调用closeYesNoDialog，会警告，所以需要在onDestroy时调用closeYesNoDialog
	 */
	public static void showYesNoDialogCustomBtn(Context context, String strTitle,
			String strMessage, String okBtnTxt, String cancelBtnTxt, View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener, boolean isBackKey) {
		// Applies the same reuse rule as the other yes/no overloads, but passes isBackKey through
		// instead of a fixed true.
		if (mYesNoDialog != null && !mYesNoDialog.isShowing()) {
			mYesNoDialog.dismiss();
			mYesNoDialog = null;
		}
		// The button texts are set after construction: okBtnTxt on the left and cancelBtnTxt on
		// the right, matching the listeners on those sides.
		if (mYesNoDialog == null) {
			mYesNoDialog = new YesNoDialog(context, strTitle, strMessage,
					null, isBackKey);
			((YesNoDialog)mYesNoDialog).setLeftBtnText(okBtnTxt);
			((YesNoDialog)mYesNoDialog).setRightBtnText(cancelBtnTxt);
			((YesNoDialog) mYesNoDialog).setLeftBtnListener(okBtnOnClickListener);
			((YesNoDialog) mYesNoDialog).setRightBtnListener(cancelOnClickListener);
		}
		if (!mYesNoDialog.isShowing()) {
			mYesNoDialog.setCanceledOnTouchOutside(false);
			mYesNoDialog.show();
		}
	}
	
	/**
	 * 显示一个通用提示框，自定义按钮文字。 <br>
	 * 如果在Activity退出前没有调用closeYesNoDialog，会警告，所以需要在onDestroy时调用closeYesNoDialog
	 */
	public static void showYesNoDialogCustomBtn(Context context, int strTitleID,
			int strMessageID, int okBtnTxtID, int cancelBtnTxtID, View.OnClickListener okBtnOnClickListener, View.OnClickListener cancelOnClickListener, boolean isBackKey) {
		// Resolves four strings, placing the ok text on the left and the cancel text on the right
		// before delegating.
		Resources res = context.getResources();
		String strTitle = res.getString(strTitleID);
		String strCotnent = res.getString(strMessageID);
		String strLeftBtn = res.getString(okBtnTxtID);
		String strRightBtn = res.getString(cancelBtnTxtID);
		showYesNoDialogCustomBtn(context, strTitle, strCotnent, strLeftBtn, strRightBtn, okBtnOnClickListener, cancelOnClickListener, isBackKey);
	}
	
	/** 显示一个带进度显示，该对话框有一个按钮 */
	public static void showProgressBarDialogHasButton(Context context, String strTitle,
			String strMessage, boolean isBackKey, View.OnClickListener singleBtnOnClickListener) {
		// closeProgressDialog always sets the field to null, so the check below always passes and
		// a fresh dialog is built from this call's arguments.
		closeProgressDialog();
		if ( mProgressDialog == null || mProgressDialog.isContextRelease()) {
			mProgressDialog = new ProgressDialog(context, R.layout.dlg_progressbar,
					strTitle, strMessage, null, isBackKey);
		}
		
		// The listener is set outside the creation block, but since the dialog is rebuilt every
		// call it always lands on the new dialog.
		mProgressDialog.setSingleButtonListener(singleBtnOnClickListener);
		if (mProgressDialog.isShowing() == false) {
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}
	
	/** 显示一个带进度显示，该对话框没有按钮 */
	public static void showProgressBarDialogNoButton(Context context, String strTitle,
			String strMessage, boolean isBackKey) {
		closeProgressDialog();
		if ( mProgressDialog == null || mProgressDialog.isContextRelease()) {
			mProgressDialog = new ProgressDialog(context, R.layout.dlg_progressbar, 
					strTitle, strMessage, null, isBackKey);
			// Title and button are hidden inside the creation block. Because of the close above,
			// that block runs on every call.
			mProgressDialog.setHideTitle();
			mProgressDialog.setHideSingleButton();
		}
		if (mProgressDialog.isShowing() == false) {
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}
	
	/** 设置显示数字类型、进度条进度 */
	public static void setProgressBarDialogNoButtonProgress(String strMessage, int progress) {
		// Updates take effect only while the dialog is showing. Calls made before show or after
		// close are silently ignored, so show the dialog first.
		if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
			mProgressDialog.setMessage(strMessage);
			mProgressDialog.setProgress(progress);
		}
	}
	
	/** 设置显示数字类型、进度条第二进度 */
	public static void setProgressBarDialogNoButtonSecondaryProgress(int progress) {
		// Uses the same showing-only guard as the other progress setters.
		if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
			mProgressDialog.setSecondaryProgress(progress);
		}
	}
	
	/** 设置显示数字类型、进度条的最大进度 */
	public static void setProgressBarDialogNoButtonMax(int maxValue) {
		if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
			// Same guard, so the maximum has to be set after the dialog is shown for it to stick.
			mProgressDialog.setProcessMaxValue(maxValue);
		}
	}
	
	/** 显示一个只带标题及内容，和一个进度条及一个按钮的对话框 */
	public static void showProgressBarChrysanthemumDialogHasButton(Context context, String strTitle,
			String strMessage, boolean isBackKey, View.OnClickListener singleBtnOnClickListener) {
		closeProgressDialog();
		
		if ( mProgressDialog == null || mProgressDialog.isContextRelease()) {
			// Builds the same dialog as the has-button bar version, but with the
			// dlg_progressbar_chrysanthemum layout.
			mProgressDialog = new ProgressDialog(context, 
					R.layout.dlg_progressbar_chrysanthemum, strTitle, strMessage, null, isBackKey);
		}
		
		mProgressDialog.setSingleButtonListener(singleBtnOnClickListener);
		if (mProgressDialog.isShowing() == false) {
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}
	
	/** 显示一个只带内容和一个进度条的对话框 */
	public static void showProgressBarChrysanthemumDialogNoButton(Context context, String strTitle,
			String strMessage, boolean isBackKey) {
		closeProgressDialog();
		// Same flow as the no-button bar version, using the chrysanthemum layout.
		if ( mProgressDialog == null || mProgressDialog.isContextRelease()) {
			mProgressDialog = new ProgressDialog(context,
					R.layout.dlg_progressbar_chrysanthemum, strTitle, strMessage, null, isBackKey);
			mProgressDialog.setHideTitle();
			mProgressDialog.setHideSingleButton();
		}
		
		if (mProgressDialog.isShowing() == false) {
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	}
	
	/** 关闭进度对话框 */
	public static void closeProgressDialog() {
		// Dismisses the dialog only if it is showing, but always clears the field, so a hidden
		// dialog is released as well.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing() == true) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}
	
	/** 关闭关于对话框 */
	public static void closeAboutDialog() {
		// Same release rule for the about dialog; the next show call builds a new one.
		if (mAboutDialog != null) {
			if (mAboutDialog.isShowing() == true) {
				mAboutDialog.dismiss();
			}
			mAboutDialog = null;
		}
	}
	
	/** 关闭Yes or No对话框 */
	public static void closeYesNoDialog() {
		// Same release rule for the yes/no dialog.
		if (mYesNoDialog != null) {
			if (mYesNoDialog.isShowing() == true) {
				mYesNoDialog.dismiss();
			}
			mYesNoDialog = null;
		}
	}
}

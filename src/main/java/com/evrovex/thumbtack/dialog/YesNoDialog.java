/*
 * Yes/no dialog built on ReDialog with the dlg_yes_no layout: a title, an optional message, a
 * scrollable area for extra views, and left and right buttons. The left button is the negative
 * side and the right the positive. init looks up the title, message and content views, and the
 * constructors fill them right after super(), so init must already have run inside the superclass
 * constructor. Each click this class handles runs the matching button listener and then
 * closeDialog. The back key closes the dialog only when isBackKey was true.
 */
package com.evrovex.thumbtack.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

public class YesNoDialog extends ReDialog {

  private boolean mIsMonitorBackKey = false;

  /**
   * These fields have no initializers, so the values init assigns during the superclass
   * constructor survive; adding "= null" would wipe them after super() returns.
   */
  TextView messageTextView;
  TextView titleTextView;
  LinearLayout mLinearLayout;

  public YesNoDialog(Context context, int title, int msgTxtRes, View dialogView, boolean isBackKey) {
    // The only SINGLE_BUTTON variant; title and message are string resource ids.
    super(context, R.layout.dlg_yes_no, null, dialogView, DialogButtonsStyle.SINGLE_BUTTON);
    setTitle(context.getResources().getString(title));
    setMessage(context.getResources().getString(msgTxtRes));
    mIsMonitorBackKey = isBackKey;
  }

  public YesNoDialog(Context context, int title, View dialogView, boolean isBackKey) {
    super(context, R.layout.dlg_yes_no, null, dialogView, DialogButtonsStyle.TWO_BUTTONS);
    setTitle(context.getResources().getString(title));
    // Hides the message so only the title and dialogView show.
    setMessageVisibility(View.GONE);
    mIsMonitorBackKey = isBackKey;
  }

  public YesNoDialog(Context context, String title, View dialogView, boolean isBackKey) {
    super(context, R.layout.dlg_yes_no, null, dialogView, DialogButtonsStyle.TWO_BUTTONS);
    setTitle(title);
    setMessageVisibility(View.GONE);
    mIsMonitorBackKey = isBackKey;
  }

  public YesNoDialog(Context context, String title, String message, View dialogView, boolean isBackKey) {
    super(context, R.layout.dlg_yes_no, null, dialogView, DialogButtonsStyle.TWO_BUTTONS);
    setTitle(title);
    setMessage(message);
    // Clears the negative listener, so a left click only runs closeDialog.
    setNegativeButtonListener(null);
    mIsMonitorBackKey = isBackKey;
  }

  public YesNoDialog(Context context, String title, String message, int rightBtnText, int leftBtnText, View dialogView, boolean isBackKey) {
    // Reuses the String constructor, then relabels the buttons; rightBtnText comes before
    // leftBtnText in the parameter list.
    this(context, title, message, dialogView, isBackKey);
    setLeftBtnText(leftBtnText);
    setRightBtnText(rightBtnText);
  }

  public YesNoDialog(Context context, String title, String message, String rightBtnText, String leftBtnText, View dialogView, boolean isBackKey) {
    this(context, title, message, dialogView, isBackKey);
    setLeftBtnText(leftBtnText);
    setRightBtnText(rightBtnText);
  }

  @Override
  protected void closeDialog() {
    // With an owner activity this calls the superclass back handling directly, skipping this
    // class's onBackPressed and its mIsMonitorBackKey check.
    if (getOwnerActivity() != null) {
      super.onBackPressed();
    } else {
      dismiss();
    }
  }

  @Override
  protected int getDialogId() {
    return Window.FEATURE_NO_TITLE;
  }

  @Override
  public void onClick(View v) {
    int mId = v.getId();
    if (mId == R.id.rightBtn) {
      if (null != mRightOnClickListener) {
        mRightOnClickListener.onClick(v);
      }
    } else if (mId == R.id.leftBtn) {
      if (null != mLeftBtnOnClickListener) {
        mLeftBtnOnClickListener.onClick(v);
      }
    }
    // Runs after the listener for every click this method receives, including ids other than the
    // two buttons, so listeners still see the dialog open.
    closeDialog();
  }

  public String getMessage() {
    return messageTextView.getText().toString();
  }

  public String getTitle() {
    // Returns an empty string after setTitle was given null or empty text.
    return titleTextView.getText().toString();
  }

  @Override
  protected void init(DialogButtonsStyle dialogButtonsStyle) {
    super.init(dialogButtonsStyle);
    getWindow().setGravity(Gravity.CENTER);
    titleTextView = (TextView) mDialogView.findViewById(R.id.yes_no_title);
    messageTextView = (TextView) mDialogView.findViewById(R.id.yes_no_text);
    mLinearLayout = (LinearLayout) mDialogView.findViewById(R.id.scroll_content_layout);
  }

  public void addView(View child, ViewGroup.LayoutParams params) {
    mLinearLayout.addView(child, params);
  }

  /**
   * limit the content field height to be fixed
   * 
   * @param heightPixels
   */
  public void limitTextFieldHeight(int heightPixels) {
    // Changes the height in the existing layout params without requesting a layout, so the new
    // height applies at the next layout pass; calling it before show avoids a stale size.
    mDialogView.findViewById(R.id.scroll_view).getLayoutParams().height = heightPixels;
  }

  public void setButtonsIconSpace(int leftBtnDrawablePadding, int rightBtnDrawablePadding) {
    mLeftBtn.setCompoundDrawablePadding(leftBtnDrawablePadding);
    mRightBtn.setCompoundDrawablePadding(rightBtnDrawablePadding);
  }

  public void setMessage(String message) {
    messageTextView.setText(message);
  }

  public void setMessageVisibility(int visibility) {
    messageTextView.setVisibility(visibility);
  }

  /**
   * setOnClickListener for negative button
   * 
   * @param negativeListener
   */
  public void setNegativeButtonListener(View.OnClickListener negativeListener) {
    setLeftBtnListener(negativeListener);
  }

  /**
   * setOnClickListener for positive button
   * 
   * @param positiveListener
   */
  public void setPositiveButtonListener(View.OnClickListener positiveListener) {
    setRightBtnListener(positiveListener);
  }

  public void setTextFontSize(float textFontSize) {
    messageTextView.setTextSize(textFontSize);
  }

  public void setTitle(String title) {
    // Null and empty titles both hide the view, so no blank row is left above the message.
    if (title == null || "".equals(title)) {
      titleTextView.setText("");
      titleTextView.setVisibility(View.GONE);
    } else {
      titleTextView.setText(title);
      titleTextView.setVisibility(View.VISIBLE);
    }
  }

  public void setTitleDrawable(int resIcon) {
    // Places the icon left of the title text with 5 pixels of padding.
    Drawable mIcon = mContext.getResources().getDrawable(resIcon);
    titleTextView.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
    titleTextView.setCompoundDrawablePadding(5);
  }

  public void setTitleFontSize(float titleFontSize) {
    titleTextView.setTextSize(titleFontSize);
  }


  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public void onBackPressed() {
    // With monitoring off the press is swallowed rather than passed to the superclass, so back
    // does nothing.
    if (mIsMonitorBackKey) closeDialog();
  }

  @Override
  protected void onStop() {
    // Clears the added children and nulls the layout, so addView after onStop throws a
    // NullPointerException; a second stop of the same dialog finds it already cleared.
    if (mLinearLayout != null) {
      mLinearLayout.removeAllViews();
      mLinearLayout = null;
    }
    super.onStop();
  }

  @Override
  public void onClose() {
    // Sends the superclass close hook through the same owner-activity check as button clicks.
    closeDialog();
  }
}

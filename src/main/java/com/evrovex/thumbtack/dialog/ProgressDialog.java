/*
 * Centred dialog with a title, a message and a progress bar, built on ReDialog from a layout the
 * caller passes in. That layout must hold the about_title, about_text, init_spinny and
 * single-button views. init runs inside the super constructor and finds these views, so the
 * constructor body can set the title and message. show makes the bar visible and onClose hides it
 * before closing, while the progress and maximum setters pass straight to the bar.
 */
package com.evrovex.thumbtack.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

public class ProgressDialog extends ReDialog {

    private boolean mIsMonitorBackKey = false;

    ProgressBar mProgressBar;
    /**
     * These fields have no initializers, so the values init assigns during the super constructor
     * are not reset to null afterwards.
     */
    TextView titleTextView, messageTextView;

    public ProgressDialog(Context context, int progressbarlayout, String title,
            String messageResId, View DialogView, boolean isBackKey) {
        // A non-null DialogView is used as it is, and progressbarlayout is then not inflated.
        super(context, progressbarlayout, null, DialogView,
                DialogButtonsStyle.SINGLE_BUTTON);

        setTitle(title);
        setMessage(messageResId);
        mIsMonitorBackKey = isBackKey;
    }

    @Override
    protected int getDialogId() {
        return 0;
    }

    /**
     * With an owner activity this takes the platform back path through ReDialog.onBackPressed;
     * without one it dismisses.
     */
    protected void closeDialog() {
        if (getOwnerActivity() != null) {
            super.onBackPressed();
        } else {
            dismiss();
        }
    }

    @Override
    public void onClose() {

        mProgressBar.setVisibility(View.GONE);
        closeDialog();
    }

    // 对话框 相关内容

    public String getMessage() {
        return messageTextView.getText().toString();
    }

    public void setHideTitle() {
        titleTextView.setVisibility(View.GONE);
    }

    public void setHideMessage() {
        messageTextView.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        // Same null-or-empty rule as setTitle: the view is cleared and hidden, and it is shown
        // again once a non-empty message is set.
        if (message == null || "".equals(message)) {
            messageTextView.setText("");
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }

    }

    public String getTitle() {
        return titleTextView.getText().toString();
    }

    @Override
    public void show() {
        mProgressBar.setVisibility(View.VISIBLE);
        super.show();
    }

    @Override
    protected void init(DialogButtonsStyle buttonsStyle) {
        super.init(buttonsStyle);

        getWindow().setGravity(Gravity.CENTER);

        titleTextView = (TextView) mDialogView.findViewById(R.id.about_title);

        messageTextView = (TextView) mDialogView.findViewById(R.id.about_text);
        messageTextView.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) mDialogView.findViewById(R.id.init_spinny);

        setSingleButtonListener(this);
    }

    public void setProcessMaxValue(int value) {
        mProgressBar.setMax(value);
    }

    public void setTitle(String title) {
        if (title == null || "".equals(title)) {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike AboutDialog, a watched back key goes straight to the platform back handling,
        // which cancels the dialog when it is cancelable.
        if (mIsMonitorBackKey) {
            super.onBackPressed();
        }
    }

    /**
     * 当前进度
     * @param value
     */
    public void setProgress(int value) {
        mProgressBar.setProgress(value);
    }

    public void setSecondaryProgress(int value) {
        mProgressBar.setSecondaryProgress(value);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

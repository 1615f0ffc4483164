/*
 * Shows a centred dialog with the dlg_about title and message views and a single button that
 * closes it. ReDialog's constructor runs init before this constructor's body, so the text views
 * are already found when setMessage is called. The back key closes the dialog only when the
 * constructor was asked to watch it.
 */
package com.evrovex.thumbtack.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

public class AboutDialog extends ReDialog {

    private boolean mIsMonitorBackKey = false;
    /**
     * These fields have no initializers because init fills them during the super constructor, and
     * a Java field initializer would run afterwards and reset them to null.
     */
    TextView titleTextView, messageTextView;

    public AboutDialog(Context context, int title, int messageResId,
            View DialogView, boolean isBackKey) {
        super(context, R.layout.dlg_about, null, DialogView,
                DialogButtonsStyle.SINGLE_BUTTON);
        // The resource id is turned into a string here, so both constructors go through the same
        // setMessage.
        setMessage(context.getResources().getString(messageResId));
        mIsMonitorBackKey = isBackKey;
    }

    public AboutDialog(Context context, String title, String messageResId,
            View DialogView, boolean isBackKey) {
        super(context, R.layout.dlg_about, null, DialogView,
                DialogButtonsStyle.SINGLE_BUTTON);
        setMessage(messageResId);
        mIsMonitorBackKey = isBackKey;
    }

    @Override
    protected int getDialogId() {
        return 0;
    }

    /**
     * With an owner activity this takes the platform back path through ReDialog.onBackPressed
     * instead of ReDialog.closeDialog; without one it dismisses directly.
     */
    protected void closeDialog() {
        if (getOwnerActivity() != null) {
            super.onBackPressed();
        } else {
            dismiss();

        }
    }

    @Override
    public void onClick(View v) {

        closeDialog();
    }

    // 对话框 相关内容

    public String getMessage() {
        return messageTextView.getText().toString();
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    public String getTitle() {
        return titleTextView.getText().toString();
    }

    @Override
    protected void init(DialogButtonsStyle buttonsStyle) {
        super.init(buttonsStyle);

        getWindow().setGravity(Gravity.CENTER);

        titleTextView = (TextView) mDialogView.findViewById(R.id.about_title);

        messageTextView = (TextView) mDialogView.findViewById(R.id.about_text);

        // Taps on the single button or its layout reach onClick here, which closes the dialog.
        setSingleButtonListener(this);
    }

    public void setTitle(String title) {
        // Null and "" both clear and hide the title view instead of leaving an empty gap.
        if (title == null || "".equals(title)) {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClose() {
        closeDialog();
    }

    @Override
    public void onBackPressed() {
        if (mIsMonitorBackKey) {
            closeDialog();
        }
    }

}

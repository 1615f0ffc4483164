/*
 * Builds and shows modal dialogs from layout_dialog. showAlertDialog shows a title, a message and
 * a row or stack of buttons, and showAlertInputDialog swaps the message for a text field whose
 * trimmed text goes to the confirm listener. Both methods choose the layout direction and the
 * button background shapes from how many extra buttons there are, size the buttons and the minimum
 * width with dip2px, and return the Dialog after showing it. Neither dialog can be cancelled by
 * the back key or by touching outside, so it closes only through its buttons or through the
 * returned Dialog.
 */
package com.evrovex.thumbtack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

/**
 * 仿苹果的确认框
 *
 */
public class AlertDialog {

    /**
     * @param mContext
     * @param title 标题
     * @param message 提示内容
     * @param positiveButton 确认按钮文字
     * @param positiveListener 确认按钮监听，返回空字符
     * @param otherButtons 其他按钮文字
     * @param otherButtonListeners 其他按钮监听，返回空字符
     * @return
     */
    public static Dialog showAlertDialog(Context mContext, String title, String message,
                                         String positiveButton, final OnAlertViewClickListener positiveListener,
                                         String[] otherButtons, final OnAlertViewClickListener[] otherButtonListeners) {

        // Each call creates a fresh dialog and view; nothing is kept between calls.
        final Dialog dialog = new Dialog(mContext, R.style.dialogView);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.layout_dialog, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        // equalsIgnoreCase("") matches only the empty string, so null or "" hides the title; the
        // message view below follows the same rule.
        if (title != null && !title.equalsIgnoreCase("")) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        if (message != null && !message.equalsIgnoreCase("")) {
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        // The 44dp height with weight 1 makes the buttons in a horizontal row share the width
        // equally.
        Button pButton = new Button(mContext);
        pButton.setLayoutParams(
                new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        dip2px(mContext, 44), 1)
        );
        pButton.setTextColor(0xff58a2d9);
        pButton.setTextSize(16);
        pButton.getPaint().setFakeBoldText(true);


        // 按钮区域
        LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);

        // Layout depends on the number of extra buttons. None gives a single button with the
        // bottom shape. Exactly one gives a horizontal row with this button on the right. Two or
        // more give a vertical stack with this button last, at the bottom.
        if (otherButtons == null || otherButtons.length == 0) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundResource(R.drawable.alert_bottom_button);
        } else if (otherButtons != null && otherButtons.length == 1) {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            pButton.setBackgroundResource(R.drawable.alert_right_button);
        } else {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundResource(R.drawable.alert_bottom_button);
        }

        pButton.setText(positiveButton);
        pButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is optional. The dialog is dismissed either way, and the listener
                // receives "" because there is no input.
                if (positiveListener != null) {
                    positiveListener.OnAlertViewClick("");
                }

                dialog.dismiss();
            }
        });

        if (otherButtons != null && otherButtons.length > 0) {
            for (int i = 0; i < otherButtons.length; i++) {
                final int index = i;
                Button otherButton = new Button(mContext);
                otherButton.setLayoutParams(
                        new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                dip2px(mContext, 44), 1)
                );
                otherButton.setText(otherButtons[i]);
                otherButton.setTextColor(0xff58a2d9);
                otherButton.setTextSize(16);


                // Background depends on position: a lone extra button sits on the left, and in a
                // stack the extra buttons take the middle shape above the positive button.
                if (1 == otherButtons.length) {
                    otherButton.setBackgroundResource(R.drawable.alert_left_button);
                } else {
                    otherButton.setBackgroundResource(R.drawable.alert_middle_button);
                }
                otherButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // otherButtonListeners may be null as a whole or hold null entries; in
                        // either case a tap only dismisses.
                        if (otherButtonListeners != null && otherButtonListeners[index] != null) {
                            otherButtonListeners[index].OnAlertViewClick("");
                        }
                        dialog.dismiss();
                    }
                });
                // Extra buttons are added before the positive button, which is added after the
                // loop and so ends up rightmost or lowest.
                buttonLayout.addView(otherButton);

            }
        }
        buttonLayout.addView(pButton);
        // The minimum width is 80% of the screen but never less than 250dp. At density 2, a 720px
        // screen gives 576 against 500 and uses 576, while a 480px screen gives 384 and falls back
        // to 500.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        int w250 = dip2px(mContext, 250);
        view.setMinimumWidth(width < w250 ? w250 : width);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * Converts dp to px with rounding. 44dp at density 2.0 gives 44*2+0.5 = 88.5, truncated to 88;
     * at density 1.5 it gives 66.5, which becomes 66.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Single callback for every button. The result is the trimmed input text for the input
     * dialog's confirm button and "" in every other case.
     */
    public interface OnAlertViewClickListener {
        public void OnAlertViewClick(String result);
    }

    /**
     * Built the same way as showAlertDialog, but shows the input_edit field instead of the
     * message, and places the positive button first.
     */
    public static Dialog showAlertInputDialog(Context mContext, String title,
                                              String positiveButton, final OnAlertViewClickListener positiveListener,
                                              String[] otherButtons, final OnAlertViewClickListener[] otherButtonListeners) {

        final Dialog dialog = new Dialog(mContext, R.style.dialogView);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.layout_dialog, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        final EditText inputEdit = (EditText) view.findViewById(R.id.input_edit);
        if (title != null && !title.equalsIgnoreCase("")) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        // The message view is always hidden in this variant, so only the title and the input field
        // show.
        inputEdit.setVisibility(View.VISIBLE);
        messageTextView.setVisibility(View.GONE);

        Button pButton = new Button(mContext);
        pButton.setLayoutParams(
                new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        dip2px(mContext, 44), 1)
        );
        pButton.setTextColor(0xff58a2d9);
        pButton.setTextSize(16);
        pButton.getPaint().setFakeBoldText(true);


        // 按钮区域
        LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);

        // Mirrors the choice above with the positive button first. With one extra button it sits
        // on the left of a horizontal row; with more it tops a vertical stack using the middle
        // shape.
        if (otherButtons == null || otherButtons.length == 0) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundResource(R.drawable.alert_bottom_button);
        } else if (otherButtons != null && otherButtons.length == 1) {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            pButton.setBackgroundResource(R.drawable.alert_left_button);
        } else {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundResource(R.drawable.alert_middle_button);
        }

        pButton.setText(positiveButton);
        // Unlike the extra buttons, this click does not dismiss the dialog. It stays open with its
        // input until the listener or the caller dismisses the returned Dialog, and with no
        // listener the tap does nothing.
        pButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (positiveListener != null) {
                    String input = inputEdit.getText().toString().trim();
                    positiveListener.OnAlertViewClick(input);
                }
            }
        });
        buttonLayout.addView(pButton);
        if (otherButtons != null && otherButtons.length > 0) {
            for (int i = 0; i < otherButtons.length; i++) {
                final int index = i;
                Button otherButton = new Button(mContext);
                otherButton.setLayoutParams(
                        new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                dip2px(mContext, 44), 1)
                );
                otherButton.setText(otherButtons[i]);
                otherButton.setTextColor(0xff58a2d9);
                otherButton.setTextSize(16);


                // A lone extra button takes the right shape. In a stack, every extra button but
                // the last takes the middle shape and the last takes the bottom shape; with three
                // extras, indexes 0 and 1 are middle and index 2 is bottom.
                if (1 == otherButtons.length) {
                    otherButton.setBackgroundResource(R.drawable.alert_right_button);
                } else if (i < otherButtons.length - 1) {
                    otherButton.setBackgroundResource(R.drawable.alert_middle_button);
                } else {
                    otherButton.setBackgroundResource(R.drawable.alert_bottom_button);
                }
                otherButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (otherButtonListeners != null && otherButtonListeners[index] != null) {
                            otherButtonListeners[index].OnAlertViewClick("");
                        }
                        dialog.dismiss();
                    }
                });
                buttonLayout.addView(otherButton);

            }
        }
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        int w250 = dip2px(mContext, 250);
        view.setMinimumWidth(width < w250 ? w250 : width);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}

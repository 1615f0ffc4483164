/*
 * Abstract base for dialogs built from one root view, which is either passed in or inflated from a
 * layout id. The constructor stores the context and then calls init. init makes the window
 * transparent and untitled, wires either the single button or the left and right buttons, and sets
 * the content view. Subclass overrides of init run in that same call, before their own constructor
 * bodies. Left and right clicks go through onClick, which runs the stored listener and then
 * closeDialog.
 */
package com.evrovex.thumbtack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.evrovex.thumbtack.R;

public abstract class ReDialog extends Dialog implements View.OnClickListener {

    enum DialogButtonsStyle {
        SINGLE_BUTTON, TWO_BUTTONS, OTHER
    }

    protected Context mContext;
    protected Bundle mArgs = null;

    protected View mDialogView = null;
    protected Button mLeftBtn = null;
    protected Button mRightBtn = null;
    protected View.OnClickListener mLeftBtnOnClickListener = null;
    protected View.OnClickListener mRightOnClickListener = null;
    protected View.OnClickListener mSingleOnClickListener = null;
    private ImageView mSingleButton;
    private ViewGroup mSingleButtonLayout;
    private View mHorizontal_divider;

    public ReDialog(Context context, int layoutId, Bundle args, View DialogView,
            DialogButtonsStyle buttonsStyle) {
        super(context, R.style.zhenai_dialog);
        mContext = context;

        // When a view is given, the layout id is not used.
        if (DialogView != null) {
            mDialogView = DialogView;
        } else if (DialogView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDialogView = mLayoutInflater.inflate(layoutId, null);
        }

        setArgs(args);
        // init runs here, so subclass overrides execute before the subclass's field initializers
        // and constructor body.
        init(buttonsStyle);
    }

    protected abstract int getDialogId();

    /**
     * Clears mContext, so isContextRelease reports true afterwards. Then removes the dialog from
     * the owner activity's managed dialogs under getDialogId before dismissing.
     */
    protected void closeDialog() {
        mContext = null;
        if (getOwnerActivity() != null) {
            getOwnerActivity().removeDialog(getDialogId());
        }
        dismiss();
    }

    protected void init(DialogButtonsStyle buttonsStyle) {
        Window localWindow = getWindow();
        localWindow.setBackgroundDrawableResource(android.R.color.transparent);// 窗口透明
        // requestFeature has to come before setContentView below; the platform rejects it once
        // content has been added.
        localWindow.requestFeature(Window.FEATURE_NO_TITLE);// 不显示标题
        localWindow.setGravity(Gravity.TOP);
        // OTHER wires no buttons and leaves the button fields null.
        switch (buttonsStyle) {
            case SINGLE_BUTTON:
                initSingleButton(mDialogView);
                break;
            case TWO_BUTTONS:
                initLeftRightButtons(mDialogView);
                break;
            default:
                break;
        }
        setContentView(mDialogView);

        // Offsets the window 10dp from the top; at density 2.0 that is 20px. Subclasses that reset
        // the gravity to centre still carry this y value.
        getWindow().getAttributes().y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        // Runs the listener stored for the tapped left or right button, then closes.
        View.OnClickListener listener = view == mLeftBtn ? mLeftBtnOnClickListener
                : view == mRightBtn ? mRightOnClickListener : null;
        if (listener != null) {
            listener.onClick(view);
        }
        closeDialog();
    }

    // 初始化两个按钮控件
    // 设置两个按钮属性及监听

    protected void initLeftRightButtons(View view) {

        mLeftBtn = (Button) view.findViewById(R.id.leftBtn);

        mRightBtn = (Button) view.findViewById(R.id.rightBtn);

        // No listener is stored yet; a click closes the dialog until a subclass sets one.
        setRightBtnListener(null);
    }

    // 初始化一个按钮控件
    // 设置唯一按钮属性及监听
    protected void initSingleButton(View view) {

        mHorizontal_divider = view.findViewById(R.id.horizontal_divider);
        mSingleButton = (ImageView) view.findViewById(R.id.single_button);

        mSingleButtonLayout = (ViewGroup) view.findViewById(R.id.single_button_layout);
        // With the dialog itself as listener, a tap on the single button or its layout reaches
        // onClick, finds no left or right listener and just calls closeDialog.
        setSingleButtonListener(this);
    }

    public void setArgs(Bundle args) {
        mArgs = args;
    }

    // 设置左按钮监听器
    public void setLeftBtnListener(View.OnClickListener listener) {
        mLeftBtnOnClickListener = listener;
        // mLeftBtn is set only by initLeftRightButtons, so this needs the TWO_BUTTONS style. The
        // button routes to onClick, which calls the stored listener.
        mLeftBtn.setOnClickListener(this);
    }

    // 设置右按钮监听器
    public void setRightBtnListener(View.OnClickListener listener) {
        mRightOnClickListener = listener;
        mRightBtn.setOnClickListener(this);
    }

    // 设置单一按钮监听器
    public void setSingleButtonListener(View.OnClickListener listener) {
        mSingleOnClickListener = listener;
        // Unlike the left and right buttons, the listener given here is set on the views directly.
        mSingleButton.setOnClickListener(listener);
        mSingleButtonLayout.setOnClickListener(listener);

    }

    public abstract void onClose();

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void setLeftBtnText(int strID) {
        mLeftBtn.setText(strID);
    }

    public void setLeftBtnText(String text) {
        mLeftBtn.setText(text);
    }

    public void setRightBtnText(int strID) {
        mRightBtn.setText(strID);
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setHideSingleButton() {
        mHorizontal_divider.setVisibility(View.GONE);
        mSingleButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Exceptions thrown by the platform dismiss are caught and printed, so callers on the close
     * paths do not see them.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True after closeDialog has cleared mContext, or when the dialog has no context.
     */
    public boolean isContextRelease() {
        return mContext == null || this.getContext() == null;
    }
}

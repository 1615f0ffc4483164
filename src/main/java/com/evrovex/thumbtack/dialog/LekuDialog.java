/*
 * Base dialog with the my_dialog style. Its window width is set to 90% of the screen width, and
 * one flag controls both back-key and outside-touch cancelling. Any view that uses this dialog as
 * its click listener dismisses it.
 */
package com.evrovex.thumbtack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evrovex.thumbtack.R;

public class LekuDialog extends Dialog implements View.OnClickListener {

    /**
     * 自己的dialog
     * @param context
     * @param cancelable  是否可以取消
     */
    public LekuDialog(Context context, boolean cancelable) {
        super(context, R.style.my_dialog);

        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(cancelable);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080px-wide screen gives 972px.
        lp.width = (int) (dm.widthPixels * 0.9);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}

/*
 * Shows a list in a LekuDialog, giving the view_coupon_layout content the title, adapter and item
 * click listener passed in. The dialog is returned after show, and nothing here dismisses it on an
 * item click.
 */
package com.evrovex.thumbtack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

public class ListDialog {

    /**
     * show a dialog with listview
     *
     * @param context
     * @param cancelable
     * @param title
     * @param adapter
     * @param listener
     * @return
     */
    public static Dialog showListDialog(Context context, boolean cancelable, String title, BaseAdapter adapter,
                                        AdapterView.OnItemClickListener listener) {
        LekuDialog dialog = new LekuDialog(context, cancelable);
        // The content view must be set before the findViewById calls, since the title and list
        // views come from this layout.
        dialog.setContentView(R.layout.view_coupon_layout);
        TextView titleTxt = (TextView) dialog.findViewById(R.id.title_txt);
        // TextUtils.isEmpty treats null and "" alike, so either one shows the fallback title
        // "Message".
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        } else {
            titleTxt.setText("Message");
        }
        ListView listview = (ListView) dialog.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(listener);

        dialog.show();
        return dialog;
    }

}

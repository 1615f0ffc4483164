/*
 * Shows a PopupMenu anchored to a view, with the given listener receiving item clicks. The menu is
 * either inflated from a menu resource or filled from an array of labels.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;

import com.evrovex.thumbtack.R;

public class PopupMenuUtil {

    public static void showPopupMenu(Context context, View view, int popMenuId, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.inflate(popMenuId);
        popupMenu.show();
    }


    public static void showPopupMenu(Context context, View view, PopupMenu.OnMenuItemClickListener listener, String[] menuTxt) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.inflate(R.menu.empty_menu);
        final Menu menu = popupMenu.getMenu();
        int size = menuTxt.length;

        // Each label gets an item id and order equal to its index, so the listener can map
        // getItemId() back to menuTxt. For example, {"Edit","Delete"} gives ids 0 and 1.
        for(int i = 0; i < size; i++) {
            menu.add(0, i, i, menuTxt[i]);
        }
        popupMenu.show();
    }
}

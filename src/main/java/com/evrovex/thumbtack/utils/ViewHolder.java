/*
 * Caches child views by id in a SparseArray stored as the parent view's tag, so repeated lookups
 * on a reused list row skip findViewById. The parent's tag must hold nothing else, or the cast
 * fails.
 */
package com.evrovex.thumbtack.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * @Desc:重用列表控件的辅助类
 */
public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A null lookup is stored but still reads back as null, so a missing id is searched again
        // on every call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}

// Stand-in for appcompat's android.support.v7.widget.PopupMenu, built on the framework's
// android.widget.PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {

	private final android.widget.PopupMenu mPopup;

	public PopupMenu(Context context, View anchor) {
		// Unlike appcompat, this stub wraps a framework PopupMenu, so Robolectric's
		// ShadowPopupMenu records it.
		mPopup = new android.widget.PopupMenu(context, anchor);
	}

	public Menu getMenu() {
		return mPopup.getMenu();
	}

	public void inflate(int menuRes) {
		mPopup.inflate(menuRes);
	}

	public void show() {
		mPopup.show();
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		mPopup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return listener.onMenuItemClick(item);
			}
		});
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}
}

/*
 * Builds Android dialogs around one shared layout, base_dialog_layout, which holds a content
 * container, a title_tv view, an empty_title view and a bottom button area. Both window-setup
 * methods apply the same dim, centre gravity, soft-input resize and animation settings. The list
 * builders stack on top of them: createListDialog wraps strings in an adapter, crateListDialog
 * puts a ListView from list_layout into the content container, and createExitDialog fixes the
 * items to OK and Cancel. Showing the bottom buttons turns off outside-touch cancelling; hiding
 * them turns it on and makes a tap on empty_title dismiss.
 */
package com.evrovex.thumbtack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.thumbtack.R;

/**
 * 自定义Dialog Builder
 */
public class ThumbTaskDialog {

	/**
	 * Item positions in the list built by createExitDialog: OK is added first and Cancel second,
	 * so a listener compares its position argument against these.
	 */
	public final static int INDEX_OK = 0;
	public final static int INDEX_CANCEL = 1;

	public static Dialog crateDialog(Context context, final View contentView, final int theme, int bottomBtnVisiablity) {
		return crateDialog(context, contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, theme, bottomBtnVisiablity);
	}

	/**
	 * Returns an IDialog with wrap-content size and nothing added to dialog_content. IDialog
	 * consumes the back key, so it closes only through dismiss(), or, when the buttons are hidden,
	 * an outside touch or a tap on empty_title.
	 */
	public static IDialog crateCheckDialog(Context context, int btnVisibility) {
		final IDialog d = new IDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		Window w = d.getWindow();
		WindowManager.LayoutParams wlps = w.getAttributes();
		wlps.width = LayoutParams.WRAP_CONTENT;
		wlps.height = LayoutParams.WRAP_CONTENT;
		wlps.dimAmount =  0.3f;
		wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
		wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		
		wlps.gravity = Gravity.CENTER;
		wlps.windowAnimations = R.style.dialog_animation_style;
		w.setAttributes(wlps);
		d.setContentView(R.layout.base_dialog_layout);

		// Any value other than VISIBLE, including INVISIBLE, takes the else branch and hides the
		// buttons with GONE.
		if (btnVisibility == View.VISIBLE) {
			d.setCanceledOnTouchOutside(false);
			d.findViewById(R.id.bottom_btn).setVisibility(btnVisibility);
		} else {
			d.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
			d.setCanceledOnTouchOutside(true);
			View emptyTitle = d.findViewById(R.id.empty_title);
			emptyTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
		}
		return d;
	}

	private static Dialog crateDialog(Context context, final View contentView, int width, int height, final int theme, int bottomBtnVisiablity) {
		// A theme of 0 falls back to the translucent no-title theme.
		final Dialog d = new Dialog(context, theme == 0 ? android.R.style.Theme_Translucent_NoTitleBar : theme);
		Window w = d.getWindow();
		WindowManager.LayoutParams wlps = w.getAttributes();
		wlps.width = LayoutParams.FILL_PARENT;
		wlps.height = LayoutParams.FILL_PARENT;
		wlps.dimAmount =  0.3f;
		wlps.flags |= LayoutParams.FLAG_DIM_BEHIND;
		wlps.softInputMode |= LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		
		wlps.gravity = Gravity.CENTER;
		wlps.windowAnimations = R.style.dialog_animation_style;
		w.setAttributes(wlps);
		d.setContentView(R.layout.base_dialog_layout);
		// A null contentView leaves dialog_content empty, which createDialog relies on before
		// inflating its own layout into it.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) d.findViewById(R.id.dialog_content);
			vg.addView(contentView);
		}

		if (bottomBtnVisiablity == View.VISIBLE) {
			d.setCanceledOnTouchOutside(false);
            d.findViewById(R.id.bottom_btn).setVisibility(bottomBtnVisiablity);
		} else {
            d.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
			d.setCanceledOnTouchOutside(true);
			View emptyTitle = d.findViewById(R.id.empty_title);
			emptyTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
		}
		return d;
	}

	public static Dialog createDialog(final Context context, final LayoutInflater inflater, final CharSequence title, final int layoutId) {
		// View.GONE hides the bottom buttons, so an outside touch cancels and a tap on empty_title
		// dismisses.
		final Dialog d = crateDialog(context, null, android.R.style.Theme_Translucent_NoTitleBar, View.GONE);
		ViewGroup vg = (ViewGroup) d.findViewById(R.id.dialog_content);
		// empty_title serves as the visible title here: the text goes into it while title_tv is
		// hidden, so tapping the title closes the dialog.
		TextView titleTextView = (TextView) d.findViewById(R.id.empty_title);
        d.findViewById(R.id.title_tv).setVisibility(View.GONE);
        titleTextView.setText(title);

		// Inflating with the container as parent but attachToRoot false gives the layout the
		// container's layout params, and addView then attaches it once.
		View listView = inflater.inflate(layoutId, vg, false);
		vg.addView(listView);
		return d;
	}
	
	public static Dialog crateListDialog(final Context context, final LayoutInflater inflater, final CharSequence title,final ListAdapter adapter, final OnItemClickListener itemClickListener) {
		final Dialog d = createDialog(context, inflater, title, R.layout.list_layout);
		ListView list = (ListView) d.findViewById(R.id.content_list);
		list.setAdapter(adapter);
		// The dialog is dismissed before the caller's listener runs; itemClickListener must be
		// non-null because it is called without a check.
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				d.dismiss();
				itemClickListener.onItemClick(parent, view, position, id);
			}
		});
		return d;
	}

	public static Dialog createExitDialog(final Context context, final LayoutInflater inflater, final CharSequence title, final OnItemClickListener itemClickListener) {

		String[] select = { context.getString(R.string.ok), context.getString(R.string.cancel) };
		Dialog d = createListDialog(context, inflater, title, select, itemClickListener);
		// With the title click handler removed and outside-touch cancelling off, only choosing an
		// item closes the dialog this way.
		d.findViewById(R.id.empty_title).setOnClickListener(null);
		d.setCanceledOnTouchOutside(false);
		return d;
	}
	
	public static Dialog createListDialog(final Context context, final LayoutInflater inflater, final CharSequence title, final String[] project,
																				final OnItemClickListener itemClickListener
																				) {
		// Each string is shown in the content_tv text view of list_item_text_layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item_text_layout, R.id.content_tv, project);
		return crateListDialog(context, inflater, title, adapter, itemClickListener);
	}

	/**
	 * Dialog that plays dialog_enter on its decor view each time it is shown and ignores the back
	 * key.
	 */
	public static final class IDialog extends Dialog {

		public IDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public void show() {
			super.show();
			// The animation starts after super.show(), once the window's decor view is attached.
			this.getWindow().getDecorView().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter));
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returning true consumes the back press so it never reaches Dialog's default cancel
			// handling; other keys pass through.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}
	}
}

package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * TextView showing a prefix followed by the time left until an end time, updated while it runs.
 * In day mode it shows the whole days left (the item layout puts "天" after it); otherwise it shows
 * days and hh:mm:ss. A past end time shows 0.
 */
public class CountdownTextView extends TextView {

	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24 * 60 * MINUTE;
	/**
	 * Longest format first: parse reads only a leading part of the text, so "yyyy-MM-dd" tried
	 * first would accept a full date-time and drop its time.
	 */
	private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	private String prefixTxt = "";
	private boolean dayCountdown;
	/** End time in epoch ms; -1 while no countdown is set. */
	private long endTime = -1;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			updateText();
		}
	};

	public CountdownTextView(Context context) {
		super(context);
	}

	public CountdownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPrefixTxt(String prefixTxt) {
		// Null is kept as "" so that "null" is never concatenated into the text.
		this.prefixTxt = prefixTxt == null ? "" : prefixTxt;
	}

	/**
	 * true counts whole days, false counts down to the second.
	 */
	public void setDayCountdown(boolean dayCountdown) {
		// Takes effect on the next update, up to a minute later in day mode.
		this.dayCountdown = dayCountdown;
	}

	/**
	 * Starts counting down to a server time ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
	 * "yyyy-MM-dd", or epoch ms as digits). Any running countdown is replaced, since the view is
	 * rebound for recycled rows. An unreadable time shows the prefix alone.
	 */
	public void startCountdown(String endTime) {
		startCountdown(parseTime(endTime));
	}

	public void startCountdown(long endTime) {
		// Only one tick chain may run; a rebind must not add a second one.
		removeCallbacks(tick);
		this.endTime = endTime;
		updateText();
	}

	private void updateText() {
		// onAttachedToWindow can call this while a tick is still pending.
		removeCallbacks(tick);
		if (endTime < 0) {
			setText(prefixTxt);
			return;
		}
		long left = endTime - System.currentTimeMillis();
		if (left <= 0) {
			// A past end time shows zero and stops ticking.
			setText(prefixTxt + (dayCountdown ? "0" : "00:00:00"));
			return;
		}
		if (dayCountdown) {
			// A part of a day still counts as a day left.
			setText(prefixTxt + ((left + DAY - 1) / DAY));
			// Whole days change rarely, so one refresh a minute is enough.
			postDelayed(tick, MINUTE);
		} else {
			long days = left / DAY;
			// E.g. 90,061,000 ms left gives days 1 and rest 3661 s, shown as "1天01:01:01". Under a
			// day the day part is left out.
			long rest = left % DAY / SECOND;
			String time = String.format(Locale.US, "%02d:%02d:%02d", rest / 3600, rest / 60 % 60, rest % 60);
			setText(prefixTxt + (days > 0 ? days + "天" : "") + time);
			postDelayed(tick, SECOND);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The detach dropped the pending tick, so ticking restarts here.
		if (endTime >= 0) {
			updateText();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops ticking while detached, so an off-screen row does no work.
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	private static long parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return -1;
		}
		time = time.trim();
		// Digits too long for a long throw, and those also count as unreadable. An unreadable time
		// shows the prefix alone.
		if (TextUtils.isDigitsOnly(time)) {
			try {
				return Long.parseLong(time);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		for (String format : TIME_FORMATS) {
			try {
				// A new formatter on each call, in the device's default time zone.
				return new SimpleDateFormat(format, Locale.US).parse(time).getTime();
			} catch (ParseException e) {
				// try the next format
			}
		}
		return -1;
	}
}

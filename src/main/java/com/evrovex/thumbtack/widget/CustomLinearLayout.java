package com.evrovex.thumbtack.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * One question row of the generated survey form: its key (the question text), widget type,
 * whether an answer is required, and its answer. The answer is either set with setValue as it
 * changes, or read on demand from a ValueProvider (e.g. a photo upload url). Every change is passed
 * to a CustomNotifyLinearLayout parent so it can report the form's progress.
 */
public class CustomLinearLayout extends LinearLayout {

	/** Reads the current answer of the row's widgets. */
	public interface ValueProvider {
		String getValue();
	}

	private String key;
	/**
	 * "" rather than null, so an unanswered row counts as empty in the progress.
	 */
	private String value = "";
	private int type;
	private boolean required;
	private ValueProvider valueProvider;

	public CustomLinearLayout(Context context) {
		super(context);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The answer: the provider's value when one is set, otherwise the last setValue; "" when
	 * unanswered.
	 */
	public String getValue() {
		// A provider overrides setValue; the stored value is kept but ignored while a provider is
		// set.
		if (valueProvider != null) {
			String provided = valueProvider.getValue();
			// Null is returned as "" so that emptiness checks need no null test.
			return provided == null ? "" : provided;
		}
		return value;
	}

	/**
	 * Stores the answer and tells the parent form.
	 */
	public void setValue(String value) {
		this.value = value == null ? "" : value;
		notifyValueChanged();
	}

	public void setValueProvider(ValueProvider valueProvider) {
		this.valueProvider = valueProvider;
		// The provider may already hold an answer, so the form recounts at once.
		notifyValueChanged();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Lets the parent form recompute its progress; call it when a provider's value has changed.
	 */
	public void notifyValueChanged() {
		ViewParent parent = getParent();
		// Only a direct parent is told. A row nested deeper, or not yet added, reports nothing.
		if (parent instanceof CustomNotifyLinearLayout) {
			((CustomNotifyLinearLayout) parent).notifyProgress();
		}
	}

	/**
	 * Shakes the row sideways to point at a required answer that is missing.
	 */
	public void showWarningAnim() {
		// The row moves 10 dp. CycleInterpolator(4) swings it back and forth four times within 500
		// ms and ends it at rest.
		float distance = 10 * getResources().getDisplayMetrics().density;
		TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
		shake.setInterpolator(new CycleInterpolator(4));
		shake.setDuration(500);
		startAnimation(shake);
	}
}

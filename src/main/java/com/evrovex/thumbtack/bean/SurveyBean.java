/*
 * Plain holder for one survey entry, with a getter and setter per field. Sorting by natural order
 * puts entries in ascending index whatever their parentIndex, so a question and its options keep
 * their places only through their index values.
 */
package com.evrovex.thumbtack.bean;

/**
 * 问卷的一项: a question (parentIndex -1) or one of its options (parentIndex = the question's index).
 * The natural order is by index; selected is a UI flag only.
 */
public class SurveyBean extends BaseBean implements Comparable<SurveyBean> {

	private static final long serialVersionUID = 7745161263954731298L;
	private int index;
	private int parentIndex;
	private String hint_value;
	private boolean selected;
	private String text;
	private int type;
	private boolean required;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getParentIndex() {
		return parentIndex;
	}

	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}

	public String getHint_value() {
		return hint_value;
	}

	public void setHint_value(String hint_value) {
		this.hint_value = hint_value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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

	@Override
	public int compareTo(SurveyBean another) {
		// Compares explicitly rather than subtracting, so very large or negative indexes cannot
		// overflow; e.g. index 2 against 5 gives -1, and equal indexes give 0, so two entries with
		// one index count as equal in a sorted set.
		return index < another.index ? -1 : (index > another.index ? 1 : 0);
	}
}

/*
 * Holds one evaluation: the rating, the evaluator's image and phone, the creation time as text,
 * and the comment itself.
 */
package com.evrovex.thumbtack.bean;

/**
 * 雇主对服务者的一条评价; grade is boxed and read with intValue().
 */
public class CommentBean {

	/**
	 * Because grade is boxed it can be null, and calling intValue() on a null value throws
	 * NullPointerException, so callers must check it first.
	 */
	private Double grade;
	private String evalUserImg;
	private String evalUserPhone;
	private String createTime;
	private String comment;

	public Double getGrade() {
		return grade;
	}

	public void setGrade(Double grade) {
		this.grade = grade;
	}

	public String getEvalUserImg() {
		return evalUserImg;
	}

	public void setEvalUserImg(String evalUserImg) {
		this.evalUserImg = evalUserImg;
	}

	public String getEvalUserPhone() {
		return evalUserPhone;
	}

	public void setEvalUserPhone(String evalUserPhone) {
		this.evalUserPhone = evalUserPhone;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}

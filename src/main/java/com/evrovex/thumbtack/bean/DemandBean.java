package com.evrovex.thumbtack.bean;

import com.evrovex.thumbtack.utils.PareDemandUtils;

import java.util.List;

/**
 * 服务者看到的需求: the requirement (RequirementBean's keys) plus this provider's relation to it
 * (bidStatus, price, priceRemark, bidPoint, questionCount). The options come as the JSON string
 * "customOptions".
 */
public class DemandBean extends RequirementBean {

	/**
	 * Keep this value unchanged so demands stored before still deserialize.
	 */
	private static final long serialVersionUID = -2906357081317940147L;
	private int bidStatus;
	private float price;
	private String priceRemark;
	private int bidPoint;
	/**
	 * Boxed, so it is null when absent rather than 0.
	 */
	private Integer questionCount;

	public int getBidStatus() {
		return bidStatus;
	}

	public void setBidStatus(int bidStatus) {
		this.bidStatus = bidStatus;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getPriceRemark() {
		return priceRemark;
	}

	public void setPriceRemark(String priceRemark) {
		this.priceRemark = priceRemark;
	}

	public int getBidPoint() {
		return bidPoint;
	}

	public void setBidPoint(int bidPoint) {
		this.bidPoint = bidPoint;
	}

	public Integer getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(Integer questionCount) {
		this.questionCount = questionCount;
	}

	/**
	 * Wraps isReview() from RequirementBean as a Boolean.
	 */
	public Boolean getIsReview() {
		return isReview();
	}

	/**
	 * 需求内容的键值对; null when the options are absent or not valid JSON.
	 */
	public List<DemandKeyValuePair> getMap() {
		// Parsed again on every call; keep the result if it is used more than once.
		return PareDemandUtils.getInstance().getContent(getCustomOptions());
	}
}

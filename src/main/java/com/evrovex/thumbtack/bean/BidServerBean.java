/*
 * Holds a bidding provider's userId, service name, grade and head picture for display beside a
 * bid.
 */
package com.evrovex.thumbtack.bean;

/**
 * 竞价服务者的简要信息, matched to a bid by userId.
 */
public class BidServerBean {

	private long userId;
	private String serviceName;
	/**
	 * grade is kept as a String, not a number, so any numeric use has to parse it first.
	 */
	private String grade;
	private String headPic;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
}

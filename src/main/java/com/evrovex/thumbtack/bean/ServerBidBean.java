/*
 * Carries one bid on a requirement. It holds the ids that link it (requirementId, spUserId), the
 * offered price and a price remark, a status code and a bid time string, and display data
 * (serviceName, headPic, grade) with a nested ServerBean. All fields are plain mutable properties
 * without validation. Because it extends BaseBean it is Serializable, so the ServerBean field must
 * itself be serializable or null when an instance is written.
 */
package com.evrovex.thumbtack.bean;

public class ServerBidBean extends BaseBean{

	private static final long serialVersionUID = -2255259221381675561L;
	private long requirementId;
	private long spUserId;
	private double price;
	private int status;
	private String bidTime;
	private ServerBean serverBean;
	private String serviceName;
	private String headPic;
	private String grade;
	private String priceRemark;

	public long getRequirementId() {
		return requirementId;
	}
	public void setRequirementId(long requirementId) {
		this.requirementId = requirementId;
	}
	public long getSpUserId() {
		return spUserId;
	}
	public void setSpUserId(long spUserId) {
		this.spUserId = spUserId;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getBidTime() {
		return bidTime;
	}
	public void setBidTime(String bidTime) {
		this.bidTime = bidTime;
	}
	public ServerBean getServerBean() {
		return serverBean;
	}
	public void setServerBean(ServerBean serverBean) {
		this.serverBean = serverBean;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getPriceRemark() {
		return priceRemark;
	}
	public void setPriceRemark(String priceRemark) {
		this.priceRemark = priceRemark;
	}

}

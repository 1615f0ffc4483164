/*
 * Mutable holder for one service a provider offers, with every field read and written through
 * plain getters and setters that check nothing. Codes such as serviceType, certType and isAuth are
 * raw ints, and companyFoundationTime is a raw string, so their meaning lies with whoever fills
 * them.
 */
package com.evrovex.thumbtack.bean;

import java.util.List;

/**
 * 服务者的一项服务; travels in Intents and is stored inside ServerBean, so Serializable.
 */
public class ServiceBean extends BaseBean {

	/**
	 * Fixed so Java serialization can still read instances written before the class changed;
	 * altering it makes those unreadable.
	 */
	private static final long serialVersionUID = -8358097137101631660L;
	private long id;
	private long jobId;
	private String serviceName;
	/**
	 * Like certType, isAuth and companyStaff, an int that defaults to 0 until a caller sets it.
	 */
	private int serviceType;
	private String description;
	private String grade;
	private int certType;
	private int isAuth;
	private String companyName;
	private String companyLogo;
	private String companyFoundationTime;
	private int companyStaff;
	/**
	 * Defaults to null, not an empty list; the setter keeps the caller's list object and the
	 * getter hands back that same object, so a change made through either reference is seen by
	 * both.
	 */
	private List<LocationBean> locations;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getCertType() {
		return certType;
	}

	public void setCertType(int certType) {
		this.certType = certType;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public String getCompanyFoundationTime() {
		return companyFoundationTime;
	}

	public void setCompanyFoundationTime(String companyFoundationTime) {
		this.companyFoundationTime = companyFoundationTime;
	}

	public int getCompanyStaff() {
		return companyStaff;
	}

	public void setCompanyStaff(int companyStaff) {
		this.companyStaff = companyStaff;
	}

	public List<LocationBean> getLocations() {
		return locations;
	}

	public void setLocations(List<LocationBean> locations) {
		this.locations = locations;
	}
}

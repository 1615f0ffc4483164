/*
 * Plain holder of a version string, a download string, a message and a force flag, each read and
 * written through a getter and setter.
 */
package com.evrovex.thumbtack.bean;

/**
 * 版本信息 (app update and job images).
 */
public class VersionBean {

	private String version;
	private String download;
	private String text;
	/**
	 * Defaults to false until set.
	 */
	private boolean force;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}

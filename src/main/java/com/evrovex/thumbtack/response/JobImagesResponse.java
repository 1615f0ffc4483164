/*
 * Deserialized reply whose result is one VersionBean, held next to the fields inherited from
 * BaseResp.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.VersionBean;

/**
 * 工种图片包的版本和下载地址
 */
public class JobImagesResponse extends BaseResp {

	private VersionBean result;

	/**
	 * Stays null until set.
	 */
	public VersionBean getResult() {
		return result;
	}

	public void setResult(VersionBean result) {
		this.result = result;
	}
}

/*
 * Version-check reply extending BaseResponse, so checkNetResult and parseErrorCode apply; result
 * holds one VersionBean.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.VersionBean;

/**
 * Leku的版本检查接口
 */
public class ChkUpdateResponse extends BaseResponse {

	private VersionBean result;

	public VersionBean getResult() {
		return result;
	}

	public void setResult(VersionBean result) {
		this.result = result;
	}
}

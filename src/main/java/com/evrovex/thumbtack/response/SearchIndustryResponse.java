/*
 * Reply type extending BaseResp whose result holds a list of IndustryCategoryBean, set and read
 * through plain accessors.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.IndustryCategoryBean;

import java.util.List;

public class SearchIndustryResponse extends BaseResp {

	private List<IndustryCategoryBean> result;

	public List<IndustryCategoryBean> getResult() {
		return result;
	}

	public void setResult(List<IndustryCategoryBean> result) {
		this.result = result;
	}
}

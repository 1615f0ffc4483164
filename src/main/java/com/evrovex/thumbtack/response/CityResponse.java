/*
 * Envelope whose result is the city list; result stays null when the answer carries no result
 * field.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.CityBean;
import java.util.List;

/**
 * 城市列表
 */
public class CityResponse extends BaseResp {

	private List<CityBean> result;

	public List<CityBean> getResult() {
		return result;
	}

	public void setResult(List<CityBean> result) {
		this.result = result;
	}
}

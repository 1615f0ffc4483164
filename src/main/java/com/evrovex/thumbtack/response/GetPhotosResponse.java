/*
 * Deserialized reply whose result field is a list of strings, added to what BaseResp carries.
 */
package com.evrovex.thumbtack.response;

import java.util.ArrayList;

/**
 * 服务者作品图片地址
 */
public class GetPhotosResponse extends BaseResp {

	private ArrayList<String> result;

	/**
	 * Stays null until set.
	 */
	public ArrayList<String> getResult() {
		return result;
	}

	public void setResult(ArrayList<String> result) {
		this.result = result;
	}
}

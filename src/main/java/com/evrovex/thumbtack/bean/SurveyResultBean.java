package com.evrovex.thumbtack.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集问卷答案; getCustomOptions gives them as the JSON text of a DemandKeyValuePair list, the form the
 * requirement's options are read back in (PareDemandUtils).
 */
public class SurveyResultBean {

	private List<DemandKeyValuePair> options = new ArrayList<DemandKeyValuePair>();

	/**
	 * Pairs are appended in call order. A repeated key adds a second pair and does not replace the
	 * first.
	 */
	public void addKeyValuePair(String key, String value, int type) {
		DemandKeyValuePair pair = new DemandKeyValuePair();
		pair.setText(key);
		pair.setValue(value);
		pair.setType(type);
		options.add(pair);
	}

	/**
	 * With no answers this gives "[]".
	 */
	public String getCustomOptions() {
		return new Gson().toJson(options);
	}
}

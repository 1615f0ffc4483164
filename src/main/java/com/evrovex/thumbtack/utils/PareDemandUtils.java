/*
 * Parses a JSON array into a list of DemandKeyValuePair. A lazily created shared instance reuses
 * one Gson and one list Type for every call.
 */
package com.evrovex.thumbtack.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovex.thumbtack.bean.DemandKeyValuePair;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 解析新需求数据方法集合
 */
public class PareDemandUtils {
	private static PareDemandUtils utils;
	private Type pairListType = new TypeToken<List<DemandKeyValuePair>>(){}.getType();
	private Gson gson = new Gson();

	private PareDemandUtils() {
		
	}

	/**
	 * 获取PareDemandUtils对象实例
	 */
	public static PareDemandUtils getInstance() {
		if (utils == null) {
			utils = new PareDemandUtils();
		}
		return utils;
	}

	/**
	 * 需求模块解析数据，解析失败时返回null
	 */
	public List<DemandKeyValuePair> getContent(String data) {
		List<DemandKeyValuePair> keyValuePairs = null;
		// Every exception is swallowed and null is returned, so callers must null-check the result
		// before using it.
		try {
			keyValuePairs = gson.fromJson(data, pairListType);
		} catch (Exception e) {
		}

		return keyValuePairs;
	}

}

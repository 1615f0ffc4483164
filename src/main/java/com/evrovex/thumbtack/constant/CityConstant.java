/*
 * Reads the current city id and name from stored preferences, passing the Shenzhen constants below
 * as each lookup's default value.
 */
package com.evrovex.thumbtack.constant;

import com.evrovex.thumbtack.utils.PreferenceUtils;

public class CityConstant {
	public static final String CITY_SZ_NAME = "深圳";
	public static final int CITY_SZ_ID = 1;
	
	public static int getCurCityId() {
		return PreferenceUtils.getIntVal("city_id", CITY_SZ_ID);
	}
	
	public static String getCurCityName () {
		return PreferenceUtils.getStringVal("city_name", CITY_SZ_NAME);
	}

}

/*
 * Builds the server endpoint URLs as static constants. getProtocolPrefix maps a service type
 * number to a base URL, and the prefix fields store those results. Each endpoint constant then
 * joins a prefix, sometimes an app segment such as /c or /p, sometimes the version segment, and
 * finally a path. Java initialises static fields in textual order and forbids forward references
 * to them by simple name, so the prefix fields must stay above every endpoint that reads them.
 */
package com.evrovex.thumbtack.constant;

import com.evrovex.thumbtack.utils.AppInfoConstant;

public class ProtocolConstant {
	
	public static final String PROTOCOL_VER = "/v1_1/";
	public static final int PROTOCOL_TYPE =  0;
	/**
	 * These app segments go between PROTOCOL_PREFIX and the version; /c and /p each lead a group
	 * of requirement endpoints below.
	 */
	public static final String PROTOCOL_APP_C = "/c";
	public static final String PROTOCOL_APP_P = "/p";
	public static final String PROTOCOL_APP_SP = "/sp";
	public static final String PROTOCOL_SEND_VALIDCODE = "";

	/**
	 * A format pattern with positional argument %1$s inside literal braces, so
	 * String.format(user_agent, "2.0") yields "ods/{2.0}; Linux Android".
	 */
	public static final String user_agent = "ods/{%1$s}; Linux Android";
	
//	GPS
    public static final double latitude=22.560722;
    public static final double longitude=113.9572551;
    
    /**
     * Type 0 resolves to the /ttapi root, and the requirement endpoints below add /c or /p after
     * it.
     */
    public static final String PROTOCOL_PREFIX = getProtocolPrefix(PROTOCOL_TYPE);
    /**
     * Type 3 has no field of its own because getProtocolPrefix gives it the same URL as type 0.
     */
    public static final String PROTOCOL_PREFIX_USER = getProtocolPrefix(1);
    /**
     * Type 2 is the bare host with no service path, so endpoints built on it, like
     * PROTOCOL_C_SURVEY, must carry their whole path themselves.
     */
    public static final String PROTOCOL_PREFIX_ = getProtocolPrefix(2);
    /**
     * Search endpoints, like the category ones, are joined straight to their prefix without
     * PROTOCOL_VER, whereas credit, system and coupon endpoints include it.
     */
    public static final String PROTOCOL_PREFIX_SEARCH = getProtocolPrefix(4);
    public static final String PROTOCOL_PREFIX_CREDIT = getProtocolPrefix(5);
    public static final String PROTOCOL_PREFIX_CATEGORY = getProtocolPrefix(6);
    public static final String PROTOCOL_PREFIX_SYSTEM = getProtocolPrefix(7);
    public static final String PROTOCOL_PREFIX_COUPON = getProtocolPrefix(8);
	
	public static final String PROTOCOL_LOGIN_TEST = AppInfoConstant.SERVICE_ADDRESS+"/json.sp";
	
	/**
	 * Trace with the property unset: the /ttuser prefix + "/v1_1/" + "user/login" gives
	 * ".../ttuser/v1_1/user/login"; PROTOCOL_LOGIN below builds the identical string.
	 */
	public static final String PROTOCOL_C_LOGIN = PROTOCOL_PREFIX_USER+PROTOCOL_VER+"user/login";
	/**
	 * Endpoints on the /c branch follow one shape, e.g. PROTOCOL_PREFIX + "/c" + "/v1_1/" +
	 * "requirement/add_requirement" gives ".../ttapi/c/v1_1/requirement/add_requirement".
	 */
	public static final String PROTOCOL_C_ADD_REQUIREMENT = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/add_requirement";
	public static final String PROTOCOL_ADD_REQUIREMENT = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/add_req";
	public static final String PROTOCOL_C_GET_USER_REQUIREMENT = PROTOCOL_PREFIX + PROTOCOL_APP_C+ PROTOCOL_VER + "requirement/get_user_requirements";
	public static final String PROTOCOL_C_GET_USER_REQUIREMENT_NEW = PROTOCOL_PREFIX + PROTOCOL_APP_C+ PROTOCOL_VER + "requirement/get_user_req_list";
	public static final String PROTOCOL_C_GET_USER_PHOTO = PROTOCOL_PREFIX_USER+ PROTOCOL_VER + "user/get_user_brief_info";
	public static final String PROTOCOL_C_ANSWER = PROTOCOL_PREFIX + PROTOCOL_APP_C+ PROTOCOL_VER + "requirement/answer_question";
	public static final String PROTOCOL_C_GET_QUESTION = PROTOCOL_PREFIX+ PROTOCOL_APP_C + PROTOCOL_VER + "requirement/get_questions";
	public static final String PROTOCOL_C_DELETE_QUESTION = PROTOCOL_PREFIX+ PROTOCOL_APP_C + PROTOCOL_VER+ "requirement/delete_question";
	public static final String PROTOCOL_C_CANCLE_REQ = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/cancel_requirement";
	public static final String PROTOCOL_C_REQ_DETAIL = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/get_user_requirement";
	public static final String PROTOCOL_C_GET_SP_INFO = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/get_sp_detail";
	public static final String PROTOCOL_C_GET_SP_BASEINFO = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/get_sp_base_list";
	public static final String PROTOCOL_P_RESET_DESC = PROTOCOL_PREFIX_USER  + PROTOCOL_VER+ "/user/reset_service_description";
	public static final String PROTOCOL_C_HIRE_SP = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/employ_sp";
	public static final String PROTOCOL_C_IGNORE_SP = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/unemploy_sp";
	public static final String PROTOCOL_C_GET_SPS_BIDS = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/get_bid_sps";
	public static final String PROTOCOL_C_GET_EVAL_LIST = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/get_sp_eval_list";
	public static final String PROTOCOL_C_EVAL_SP = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/eval_requirement";
	public static final String PROTOCOL_C_GET_EVAL_COUNT = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/get_sp_eval_count";
	public static final String PROTOCOL_C_COMPLETE_SERVICE = PROTOCOL_PREFIX + PROTOCOL_APP_C + PROTOCOL_VER + "requirement/complete_req";
	public static final String PROTOCOL_C_GET_SERVICE_PHOTOS = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/get_service_photos";
	
	public static final String PROTOCOL_LOGIN = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/login";
	public static final String PROTOCOL_REGISTER = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/register_c";
	public static final String PROTOCOL_RESET_HEADPIC = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/reset_headpic";
	public static final String PROTOCOL_P_2_C = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/register_p2c";
	/**
	 * The same pattern on the /p branch yields ".../ttapi/p/v1_1/requirement/get_sp_requirements".
	 */
	public static final String PROTOCOL_GET_SP_REQUIREMENTS = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/get_sp_requirements";
	public static final String PROTOCOL_GET_SP_REQ_LIST = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/get_sp_req_list";
	public static final String PROTOCOL_GET_SP_REQ = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/get_sp_req";
	public static final String PROTOCOL_GET_SP_REQUIREMENT = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/get_sp_requirement";
	public static final String PROTOCOL_GET_SP_COMPLETE_REQ = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/complete_req";
	public static final String PROTOCOL_P_ADD_QUESTION = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/add_question";
	public static final String PROTOCOL_P_BID = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/bid_requirement";
	public static final String PROTOCOL_P_UNBIND = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/unbid_requirement";
	public static final String PROTOCOL_P_GET_QUESTION = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/get_questions";
	public static final String PROTOCOL_P_GET_SP_COUNT = PROTOCOL_PREFIX + PROTOCOL_APP_P + PROTOCOL_VER + "requirement/get_participated_sp_count";
	/**
	 * The bare-host prefix yields host + "/job_opt/opts" here, with no app or version segment.
	 */
	public static final String PROTOCOL_C_SURVEY = PROTOCOL_PREFIX_ + "/job_opt/opts";
	public static final String PROTOCOL_PUSH_UPLOAD = PROTOCOL_PREFIX_ + "/bdpush/update_id";
	public static final String PROTOCOL_JOB_SEARCH = PROTOCOL_PREFIX_SEARCH + "/search";
	public static final String PROTOCOL_SEARCH_SUGGEST = PROTOCOL_PREFIX_SEARCH + "/suggest";
	public static final String PROTOCOL_GET_VALIDCODE = PROTOCOL_PREFIX_USER+ PROTOCOL_VER + "system/send_validcode";
	public static final String PROTOCOL_CHECK_VALIDCODE = PROTOCOL_PREFIX_USER+ PROTOCOL_VER + "system/check_validcode";
	public static final String PROTOCOL_RESET_PWD = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/reset_password";
	public static final String PROTOCOL_RESET_LOCATION = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/reset_location_c";
	public static final String PROTOCOL_RESET_SERVICE_DESCRIPTION = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/reset_service_description";
	public static final String PROTOCOL_RESET_SERVICE_INFO = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/reset_service_base_info";
	/**
	 * Credit endpoints run through /ttcredit with the version, giving
	 * ".../ttcredit/v1_1/credit/get_credit_point".
	 */
	public static final String PROTOCOL_CREDIT_POINT = PROTOCOL_PREFIX_CREDIT + PROTOCOL_VER + "credit/get_credit_point";
	public static final String PROTOCOL_CREDIT_LOGS = PROTOCOL_PREFIX_CREDIT + PROTOCOL_VER + "credit/get_credit_logs";
	/**
	 * The category prefix ends in /job_opt, so this resolves to ".../job_opt/price_credit" with no
	 * version segment.
	 */
	public static final String PROTOCOL_PRICE_CREDIT = PROTOCOL_PREFIX_CATEGORY + "/price_credit";
	public static final String PROTOCOL_CATEGORY_JOB = PROTOCOL_PREFIX_CATEGORY + "/cat_job";
	public static final String PROTOCOL_JOB_CATEGORY = PROTOCOL_PREFIX_CATEGORY + "/job_cat";
	public static final String PROTOCOL_CATEGORY_INDUSTRY = PROTOCOL_PREFIX_CATEGORY + "/category";
	public static final String PROTOCOL_TOP_JOB = PROTOCOL_PREFIX_CATEGORY + "/tops";
	/**
	 * System endpoints go through /ttdic and include the version:
	 * ".../ttdic/v1_1/system/checkupdate_android".
	 */
	public static final String PROTOCOL_CHECK_UPDATE = PROTOCOL_PREFIX_SYSTEM + PROTOCOL_VER + "system/checkupdate_android";
	public static final String PROTOCOL_CITY_LIST = PROTOCOL_PREFIX_SYSTEM + PROTOCOL_VER + "system/get_cities";
	public static final String PROTOCOL_JOB_IMAGES = PROTOCOL_PREFIX_SYSTEM + PROTOCOL_VER + "system/check_job_images";
	/**
	 * Coupon endpoints resolve to ".../ttcoupon/v1_1/coupon/get_user_coupons" and so on.
	 */
	public static final String PROTOCOL_GET_COUPONS = PROTOCOL_PREFIX_COUPON + PROTOCOL_VER + "coupon/get_user_coupons";
	public static final String PROTOCOL_CASH_COUPONS = PROTOCOL_PREFIX_COUPON + PROTOCOL_VER + "coupon/cash_coupon";
	public static final String PROTOCOL_RECEIPT_COUPONS = PROTOCOL_PREFIX_COUPON + PROTOCOL_VER + "coupon/get_receipt_coupons";
	public static final String PROTOCOL_STAT_RECEIPT_COUPONS = PROTOCOL_PREFIX_COUPON + PROTOCOL_VER + "coupon/stat_receipt_coupon";
	public static final String PROTOCOL_PHONE_ALERT_USER = PROTOCOL_PREFIX_USER + PROTOCOL_VER + "user/change_alert_phones_status";
	
	// Base URL per service type; unknown types fall back to the API root
	public static final String getProtocolPrefix (int type) {
        // Types 0 and 3 assign this same value again, so their result cannot be told apart from
        // that of an unmatched type.
        String prefix = "http://203.0.113.22:80/ttapi";
        if (type == 0) {
            prefix = "http://203.0.113.22:80/ttapi";
        } else if (type == 1) {
            prefix = "http://203.0.113.22:80/ttuser";
        } else if (type == 2) {
            prefix = "http://203.0.113.22:80";
        } else if (type == 3) {
        	prefix = "http://203.0.113.22:80/ttapi";
		} else if (type == 4) {
			prefix = "http://203.0.113.22:80/searchjob";
		} else if (type == 5) {
			prefix = "http://203.0.113.22:80/ttcredit";
		} else if (type == 6) {
			prefix = "http://203.0.113.22:80/job_opt";
		} else if (type == 7) {
			prefix = "http://203.0.113.22:80/ttdic";
		} else if (type == 8) {
			prefix = "http://203.0.113.22:80/ttcoupon";
		}
        // Swaps the fixed host for whatever serverAddress returns. With the property unset, the
        // host replaces itself and nothing changes; with the property set to a value V, type 1
        // becomes V + "/ttuser".
        return prefix.replace("http://203.0.113.22:80", serverAddress("http://203.0.113.22:80"));
    }

	// -Dthumbtack.server=http://127.0.0.1:PORT points the fixed hosts at a server on this machine; unset, the given host stays
	public static String serverAddress(String givenHost) {
		// Reads the JVM system property on every call, but the static fields call it only once
		// each, during class initialisation, so the property must be set before this class is
		// first touched; setting it later leaves every constant unchanged.
		return System.getProperty("thumbtack.server", givenHost);
	}
}

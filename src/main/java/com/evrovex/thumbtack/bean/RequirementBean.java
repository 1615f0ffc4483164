/*
 * Holds one requirement record and builds instances from org.json objects. The two static
 * factories read the same keys with optXxx calls, so a missing key gives a default (empty string,
 * 0 or false) instead of an exception. parseOrders maps a list response wrapped under results and
 * also fills the review and coupon fields. JsonToBean maps a single object and leaves those three
 * fields at their defaults. CustomOptions is a nested holder for an id, a text and a value.
 */
package com.evrovex.thumbtack.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequirementBean implements Serializable {

    /**
     * Explicit serialVersionUID; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5372266314106285048L;
    private long id;
    private String title;
    private long userId;
    private String userName;
    private int serviceMode;
    private String location;
    private String createTime;
    private String phone;
    private long jobId;
    private int status;
    private String serviceTimeStart;
    private String serviceTimeEnd;
    /**
     * Neither factory sets this field.
     */
    private String customOptions;
    private String sign;
    private int cityId;
    private String options;
    /**
     * Starts false, and neither factory sets it, so only setHasNewBid changes it.
     */
    private boolean hasNewBid = false;
    /**
     * Exposed through isReview() and setReview(), so JavaBeans introspection sees a property named
     * review rather than isReview.
     */
    private boolean isReview;
    private double couponAmount;
    private String couponName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getServiceMode() {
        return serviceMode;
    }

    public void setServiceMode(int serviceMode) {
        this.serviceMode = serviceMode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getServiceTimeStart() {
        return serviceTimeStart;
    }

    public void setServiceTimeStart(String serviceTimeStart) {
        this.serviceTimeStart = serviceTimeStart;
    }

    public String getServiceTimeEnd() {
        return serviceTimeEnd;
    }

    public void setServiceTimeEnd(String serviceTimeEnd) {
        this.serviceTimeEnd = serviceTimeEnd;
    }

    public String getCustomOptions() {
        return customOptions;
    }

    public void setCustomOptions(String customOptions) {
        this.customOptions = customOptions;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public boolean isHasNewBid() {
        return hasNewBid;
    }

    public void setHasNewBid(boolean hasNewBid) {
        this.hasNewBid = hasNewBid;
    }

    public boolean isReview() {
        return isReview;
    }

    public void setReview(boolean isReview) {
        this.isReview = isReview;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    /**
     * Turns each element of the results array into a bean, keeping array order; an empty array
     * gives an empty list. The results key must be present, because the loop calls length() on the
     * returned array directly. Example: a results array holding one object with status 2 and one
     * object without status yields two beans, with status 2 and 0.
     */
    public static List<RequirementBean> parseOrders(JSONObject object) {
        JSONArray array = object.optJSONArray("results");
        List<RequirementBean> beans = new ArrayList<RequirementBean>();
        for (int i = 0; i < array.length(); i++) {
            RequirementBean bean = new RequirementBean();
            // optJSONObject returns null for an element that is not an object, so every element is
            // expected to be a JSON object.
            JSONObject jsonObject = array.optJSONObject(i);

            bean.setSign(jsonObject.optString("sign"));
            bean.setId(jsonObject.optLong("id"));

            bean.setJobId(jsonObject.optLong("jobId"));
            bean.setTitle(jsonObject.optString("title"));
            bean.setUserId(jsonObject.optInt("userId"));
            bean.setUserName(jsonObject.optString("userName"));
            bean.setPhone(jsonObject.optString("phone"));
            bean.setUserId(jsonObject.optInt("userId"));
            bean.setStatus(jsonObject.optInt("status"));
            bean.setServiceTimeStart(jsonObject.optString("serviceTimeStart"));
            bean.setServiceTimeEnd(jsonObject.optString("serviceTimeEnd"));
            bean.setCreateTime(jsonObject.optString("createTime"));
            bean.setLocation(jsonObject.optString("location"));
            bean.setServiceMode(jsonObject.optInt("serviceMode"));
            // The customOption key is stored in options, not in customOptions.
            bean.setOptions(jsonObject.optString("customOption"));
            bean.setReview(jsonObject.optBoolean("isReview"));
            // A missing couponAmount reads as NaN, not 0, so test it with Double.isNaN before
            // summing or comparing.
            bean.setCouponAmount(jsonObject.optDouble("couponAmount"));
            bean.setCouponName(jsonObject.optString("couponName"));
            beans.add(bean);
        }

        return beans;
    }

    /**
     * Builds one bean with the same key mapping as parseOrders, except isReview, couponAmount and
     * couponName, which stay false, 0.0 and null. A null argument returns an all-default bean
     * rather than null, so callers never receive null.
     */
    public static RequirementBean JsonToBean(JSONObject jsonObject) {
        RequirementBean bean = new RequirementBean();
        if (jsonObject != null) {
            bean.setSign(jsonObject.optString("sign"));
            bean.setId(jsonObject.optLong("id"));

            bean.setJobId(jsonObject.optLong("jobId"));
            bean.setTitle(jsonObject.optString("title"));
            bean.setUserId(jsonObject.optInt("userId"));
            bean.setUserName(jsonObject.optString("userName"));
            bean.setPhone(jsonObject.optString("phone"));
            bean.setUserId(jsonObject.optInt("userId"));
            bean.setStatus(jsonObject.optInt("status"));
            bean.setServiceTimeStart(jsonObject.optString("serviceTimeStart"));
            bean.setServiceTimeEnd(jsonObject.optString("serviceTimeEnd"));
            bean.setCreateTime(jsonObject.optString("createTime"));
            bean.setLocation(jsonObject.optString("location"));
            bean.setServiceMode(jsonObject.optInt("serviceMode"));
            bean.setOptions(jsonObject.optString("customOption"));
        }
        return bean;
    }

	/**
	 * Static nested holder of an id, display text and value; unlike the outer class it does not
	 * implement Serializable.
	 */
	public static class CustomOptions {

        private long id;
        private String text;
        private String value;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}

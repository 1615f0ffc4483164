/*
 * Reply type extending BaseResp whose result field holds an ArrayList of CouponBean with plain
 * accessors.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.CouponBean;

import java.util.ArrayList;

public class CouponResponse extends BaseResp {

    private ArrayList<CouponBean> result;

    public ArrayList<CouponBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<CouponBean> result) {
        this.result = result;
    }
}

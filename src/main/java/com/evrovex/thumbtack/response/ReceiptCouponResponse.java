/*
 * Reply type extending BaseResp whose result holds an ArrayList of ReceiptCoupon, stored and
 * returned as the same reference.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.ReceiptCoupon;

import java.util.ArrayList;

public class ReceiptCouponResponse extends BaseResp {

    private ArrayList<ReceiptCoupon> result;

    public ArrayList<ReceiptCoupon> getResult() {
        return result;
    }

    public void setResult(ArrayList<ReceiptCoupon> result) {
        this.result = result;
    }
}

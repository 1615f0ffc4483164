/*
 * Reply type extending BaseResp whose result carries one StatReceiptCoupon object, stored and read
 * by plain accessors.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.StatReceiptCoupon;

public class StatReceiptCouponResponse extends BaseResp {

    private StatReceiptCoupon result;

    public StatReceiptCoupon getResult() {
        return result;
    }

    public void setResult(StatReceiptCoupon result) {
        this.result = result;
    }
}

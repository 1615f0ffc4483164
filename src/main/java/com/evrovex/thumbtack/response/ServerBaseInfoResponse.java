/*
 * Reply type extending BaseResp whose result holds a list of BidServerBean entries, exposed
 * through a getter and setter.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.BidServerBean;

import java.util.List;

public class ServerBaseInfoResponse extends BaseResp {
    private List<BidServerBean> result;

    public List<BidServerBean> getResult() {
        return result;
    }

    public void setResult(List<BidServerBean> result) {
        this.result = result;
    }
}

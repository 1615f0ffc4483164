/*
 * Reply type extending BaseResp whose result is an ArrayList of ServerBidBean; getResult hands
 * back the stored list itself.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.ServerBidBean;

import java.util.ArrayList;

public class BidsResponse extends BaseResp {
    private ArrayList<ServerBidBean> result;

    public ArrayList<ServerBidBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ServerBidBean> result) {
        this.result = result;
    }
}

/*
 * Reply type extending BaseResp whose result holds an ArrayList of IndustryBean; the result stays
 * null until setResult is called.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.IndustryBean;

import java.util.ArrayList;

/**
 * 行业别
 */
public class IndustryResponse extends BaseResp {
    private ArrayList<IndustryBean> result;

    public ArrayList<IndustryBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<IndustryBean> result) {
        this.result = result;
    }
}

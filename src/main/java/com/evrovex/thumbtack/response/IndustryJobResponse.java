/*
 * Reply type extending BaseResp whose result holds a list of IndustryJobBean, stored and returned
 * by plain accessors.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.IndustryJobBean;

import java.util.List;

public class IndustryJobResponse extends BaseResp {
    private List<IndustryJobBean> result;

    public List<IndustryJobBean> getResult() {
        return result;
    }

    public void setResult(List<IndustryJobBean> result) {
        this.result = result;
    }
}

/*
 * Reply type extending BaseResp that carries its list of SurveyBean in a field named opts rather
 * than result.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.SurveyBean;

import java.util.List;

public class SurveyResponse extends BaseResp {
    private List<SurveyBean> opts;

    public List<SurveyBean> getOpts() {
        return opts;
    }

    public void setOpts(List<SurveyBean> opts) {
        this.opts = opts;
    }
}

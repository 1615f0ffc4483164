/*
 * Reply type extending BaseResp whose result is a list of CreditPointBean entries; the setter
 * stores the given list reference.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.CreditPointBean;

import java.util.List;

public class CreditPointLogResponse extends BaseResp {

    private List<CreditPointBean> result;

    public List<CreditPointBean> getResult() {
        return result;
    }

    public void setResult(List<CreditPointBean> result) {
        this.result = result;
    }
}

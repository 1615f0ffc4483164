/*
 * Reply type extending BaseResp whose result is a single PriceCreditPoint object, kept in one
 * field with plain accessors.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.PriceCreditPoint;

public class PriceCreditPointResponse extends BaseResp {
    private PriceCreditPoint result;

    public PriceCreditPoint getResult() {
        return result;
    }

    public void setResult(PriceCreditPoint result) {
        this.result = result;
    }
}

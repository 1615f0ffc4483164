/*
 * Reply type extending BaseResp whose result field carries a single ServerBean, with plain
 * accessors.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.ServerBean;

public class ServerInfoResponse extends BaseResp {
    private ServerBean result;

    public ServerBean getResult() {
        return result;
    }

    public void setResult(ServerBean result) {
        this.result = result;
    }
}

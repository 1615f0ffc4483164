/*
 * Reply type extending BaseResp whose result carries one AccountBean, with a plain getter and
 * setter.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.AccountBean;

public class UserInfoResponse extends BaseResp{
    private AccountBean result;

    public AccountBean getResult() {
        return result;
    }

    public void setResult(AccountBean result) {
        this.result = result;
    }

}

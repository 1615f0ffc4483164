/*
 * Reply type extending BaseResp whose result field holds a list of AnswerAndQuestionBean entries,
 * set and read through plain accessors.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.AnswerAndQuestionBean;

import java.util.List;

public class AnsAndQueListResponse extends BaseResp{
    private List<AnswerAndQuestionBean> result;

    public List<AnswerAndQuestionBean> getResult() {
        return result;
    }

    public void setResult(List<AnswerAndQuestionBean> result) {
        this.result = result;
    }
}

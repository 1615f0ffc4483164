/*
 * Reply type extending BaseResp whose result holds an ArrayList of CommentBean, exposed through a
 * plain getter and setter.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.CommentBean;

import java.util.ArrayList;

public class CommentsResponse extends BaseResp {
    private ArrayList<CommentBean> result;

    public ArrayList<CommentBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<CommentBean> result) {
        this.result = result;
    }
}

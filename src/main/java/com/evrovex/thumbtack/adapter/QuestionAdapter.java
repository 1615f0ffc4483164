/*
 * Lists question-and-answer pairs for an AnswerQuestionActivity and lets the user delete a
 * question after confirming in a dialog. Each row shows the question, and shows the answer block
 * only when the answer text is non-empty. A delete posts a JSON body with the session token,
 * requirement id and question id to the shared Volley queue. On a success code the adapter removes
 * the matching item, redraws, and calls the activity's setEmpty once the list is empty. A failure
 * goes through defErrorListener to showNetWorkError, which picks a toast string from the HTTP
 * status or the error's cause.
 */
package com.evrovex.thumbtack.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.AnswerQuestionActivity;
import com.evrovex.thumbtack.bean.AnswerAndQuestionBean;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.dialog.AlertDialog;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount is 0 before setData. setData stores the caller's list itself, not a
     * copy, so a successful delete also removes the item from that list.
     */
    private List<AnswerAndQuestionBean> array = new ArrayList<AnswerAndQuestionBean>();
    /**
     * When 1, getView hides each row's delete icon. setType does not call notifyDataSetChanged, so
     * rows already on screen are only affected when they are next bound.
     */
    private int type=0;

    /**
     * Kept as the concrete activity type because deleteQuestion calls its setEmpty when the last
     * question is removed.
     */
    private AnswerQuestionActivity context;

    public QuestionAdapter(AnswerQuestionActivity ctx) {
        super();
        context = ctx;
    }

    public void setData(List<AnswerAndQuestionBean> list) {
        array = list;
        notifyDataSetChanged();
    }

    public void setType(int val) {
        type=val;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener below captures the item bound to this row at this call.
        final AnswerAndQuestionBean bean = array.get(position);

        ViewHolder holder;
        // A fresh row is inflated only when no view is offered for reuse; its views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.question_item, null);
            holder = new ViewHolder();
            holder.mQuestionTv=(TextView) convertView.findViewById(R.id.question_content);
            holder.mAnswerTv=(TextView) convertView.findViewById(R.id.answer_content);
            holder.mAnswerLayout=(LinearLayout) convertView.findViewById(R.id.answer_layout);
            holder.mDeleteQuesIv=(ImageView) convertView.findViewById(R.id.delete_question);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(type==1){
            holder.mDeleteQuesIv.setVisibility(View.GONE);
        }

        //删除
        holder.mDeleteQuesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.showAlertDialog(context, "删除问题", "确定删除问题,你将不再看到这条问题?", "确定", new AlertDialog.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick(String msg) {
                        deleteQuestion(bean.getRequirementId(),bean.getId());
                    }
                }, new String[] { "取消" }, null).show();
            }
        });

        holder.mQuestionTv.setText(bean.getQuestion());
        // Both branches set the layout's visibility, so a recycled row never keeps the answer
        // block of its previous item; a null or empty answer hides it.
        if(bean.getAnswer()!=null&&bean.getAnswer().length()>0){
            holder.mAnswerLayout.setVisibility(View.VISIBLE);
            holder.mAnswerTv.setText(bean.getAnswer());
        }else{
            holder.mAnswerLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        private TextView mQuestionTv;
        private TextView mAnswerTv;
        private LinearLayout mAnswerLayout;
        private ImageView mDeleteQuesIv;
    }

    /**
     * Runs asynchronously: the list changes only in onResponse, after the server replies, not when
     * this method returns.
     */
    public void deleteQuestion(String reqId,final long questionId) {
        JSONObject json = new JSONObject();
        try {
            json.put("session", LekuAccountManager.getInstace().getToken());
            json.put("requirementId", reqId);
            json.put("questionId",questionId);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, ProtocolConstant.PROTOCOL_C_DELETE_QUESTION,
                    json, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // optInt returns 0 when "code" is absent, so a reply without that key is
                    // treated the same as a success.
                    if (response.optInt("code") == 0) {
                        // Removes by question id: other deletes may have shifted the list since
                        // the row was bound.
                        for (int i = 0; i < array.size(); i++) {
                            if (array.get(i).getId() == questionId) {
                                array.remove(i);
                                break;
                            }
                        }
                        notifyDataSetChanged();

                        // Lets the activity switch to its empty state once the last question is
                        // gone.
                        if(array.size()<=0)
                            context.setEmpty();

                        showTipsMsg("删除成功");
                    } else {
                        // optString gives "" when "errorMessage" is absent, and showTipsMsg
                        // ignores empty text, so no toast appears then.
                        showTipsMsg(response.optString("errorMessage"));
                    }
                }
            }, defErrorListener);
            RequestManager.getRequestQueue().add(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null or empty messages so a blank toast is never shown.
     */
    public void showTipsMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showTipsMsg(int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by every request this adapter sends, so all network failures produce the same kinds
     * of toast.
     */
    protected Response.ErrorListener defErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showNetWorkError(error);
        }
    };

    /**
     * Example: status 404 starts with 4 and gives the request error, 503 gives the server error,
     * 302 the generic network error. With no response or status 200 the cause decides, and a null
     * cause shows nothing.
     */
    public void showNetWorkError(VolleyError error) {
        if (error != null) {
            if (error.networkResponse != null
                    && error.networkResponse.statusCode != 200) {
                if (checkTopDigit(error.networkResponse.statusCode, 4)) {
                    showTipsMsg(R.string.requst_error);
                } else if (checkTopDigit(error.networkResponse.statusCode, 5)) {
                    showTipsMsg(R.string.server_error);
                } else {
                    showTipsMsg(R.string.network_error);
                }
            } else {
                if (error.getCause() != null) {
                    if (error.getCause() instanceof JSONException
                            || error.getCause() instanceof JsonSyntaxException) {
                        showTipsMsg(R.string.json_error);
                    } else if (error.getCause() instanceof UnsupportedEncodingException) {
                        showTipsMsg(R.string.encoding_error);
                    } else if (error.getCause() instanceof ConnectException) {
                        showTipsMsg(R.string.cannot_connect);
                    } else {
                        showTipsMsg(R.string.network_error);
                    }
                }
            }
        }
    }

    /**
     * 判断数字的首位是否为指定数字
     */
    private boolean checkTopDigit(int error, int digit) {
        // Compares the first character of the decimal text: 404 becomes "404", whose first
        // character "4" matches digit 4. A negative code starts with "-" and never matches.
        String tmp = null;
        tmp = String.valueOf(error);
        if (tmp != null) {
            tmp = tmp.substring(0, 1);
            if (tmp != null) {
                return tmp.equals(String.valueOf(digit));
            }
        }

        return false;
    }
}

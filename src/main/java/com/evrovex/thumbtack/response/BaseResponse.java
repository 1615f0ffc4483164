/*
 * Holds a server reply's status code, error message and session, operation and request strings,
 * and turns the code into feedback. checkNetResult shows a long toast and returns false for any
 * code but "0", isRespSuccessful makes the same test without UI, and parseErrorCode maps known
 * codes to a message. The code must be set before any of these three run.
 */
package com.evrovex.thumbtack.response;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovex.thumbtack.R;

public class BaseResponse {
	//0: 成功
    private String code;
    private String errMsg;

	private String sessionKey;
	private String operation;
	private String request;

	public final static String NOT_LOGGED_CODE = "401";

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public static String getNotLoggedCode() {
		return NOT_LOGGED_CODE;
	}


	/**
	 * Returns false for any code other than "0", after toasting errMsg, or the network_error
	 * string when errMsg is null or empty; a null code throws here.
	 */
	public boolean checkNetResult(Context context){
        boolean succeed = true;
        if(!code.equals("0")){
            if(!TextUtils.isEmpty(errMsg)){
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
            succeed = false;
        }
        return succeed;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The same "0" test as checkNetResult, with no toast; a null code throws.
     */
    public boolean isRespSuccessful(){
        return code.equals("0") ;
    }

    /**
     * "401", "403" and "500" must match exactly, while "201" and "301" also match as prefixes, so
     * "20105" gives "参数不合法" and "404" falls through to "未知错误"; a null code passes the equals
     * checks but throws at startsWith.
     */
    public String parseErrorCode(){
        String errorMsg = "未知错误";
        if (NOT_LOGGED_CODE.equals(code)) {
            errorMsg = "请先登录, 后操作";
        } else if ("403".equals(code)) {
            errorMsg = "非法请求";
        } else if ("201".equals(code) || code.startsWith("201")) {
            errorMsg = "参数不合法";
        } else if ("301".equals(code) || code.startsWith("301")) {
            errorMsg = "业务异常";
        } else if ("500".equals(code)) {
            errorMsg = "服务器出错了";
        }

        return errorMsg;
    }
}

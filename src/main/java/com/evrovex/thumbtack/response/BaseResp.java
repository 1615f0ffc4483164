package com.evrovex.thumbtack.response;

/**
 * Envelope of every API answer: {"code", "codeMessage", "errorMessage", "result"}. Subclasses
 * declare the payload (result); this class must not.
 */
public class BaseResp {

	//0: 成功, 401: 未登录
	private int code;
	private String codeMessage;
	private String errorMessage;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getCodeMessage() {
		return codeMessage;
	}

	public void setCodeMessage(String codeMessage) {
		this.codeMessage = codeMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Only code 0 counts as success. 401 and every other code count as failure, whatever the
	 * message fields hold.
	 */
	public boolean isRespSuccessful() {
		return code == 0;
	}
}

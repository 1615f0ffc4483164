package com.evrovex.thumbtack.exception;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;

public class NetWorkException extends VolleyError {
	/**
	 * Stays -1 only if a subclass skips the constructor; the constructor always sets it.
	 */
	private int code = -1;
	
	private String codeMessage;
	private String errorMessage;

    public NetWorkException(int code, String codeMessage, String errorMessage) {
    	this.code = code;
    	this.codeMessage = codeMessage;
    	this.errorMessage = errorMessage;
    }
    
    public void showTips(Context context) {
    	// Only errorMessage is shown; code and codeMessage are never displayed. A fragment that has
    	// left its activity hands in no context and gets no tip.
    	if (context != null) {
    		Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    	}
    }
}

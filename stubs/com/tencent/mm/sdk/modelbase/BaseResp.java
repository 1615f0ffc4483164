// Stand-in for the WeChat SDK's BaseResp: an answer handed to IWXAPIEventHandler.onResp; getType()
// names the request it answers (5 = pay), errCode is 0 on success (-2 cancelled, -3 not sent).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}

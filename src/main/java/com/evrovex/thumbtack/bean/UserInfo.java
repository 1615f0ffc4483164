package com.evrovex.thumbtack.bean;

/**
 * The stored account read back from the account table; it is a ServerBean.
 */
public class UserInfo extends ServerBean {

	/**
	 * Kept fixed so serialized UserInfo copies stay readable when this class is recompiled.
	 */
	private static final long serialVersionUID = -6120837454361096719L;

}

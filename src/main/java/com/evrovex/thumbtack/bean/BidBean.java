/*
 * Empty BaseBean subclass carrying only a fixed serialVersionUID.
 */
package com.evrovex.thumbtack.bean;

public class BidBean extends BaseBean{

	private static final long serialVersionUID = 3707852190327382598L;

}

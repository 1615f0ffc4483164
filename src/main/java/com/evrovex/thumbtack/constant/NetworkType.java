/*
 * Integer codes for connection kinds, from 0 for unknown up to 7; every value is distinct, so they
 * can serve as switch cases.
 */
package com.evrovex.thumbtack.constant;

public class NetworkType {
	public static final int UNKNOWN = 0;
	public static final int NET_2G = 1;
	public static final int NET_3G = 2;
	public static final int NET_4G = 3;
	public static final int WIFI = 4;
	public static final int NET_2G_CMNET = 5;
	public static final int NET_2G_CMWAP = 6;
	public static final int CTWAP = 7;
}

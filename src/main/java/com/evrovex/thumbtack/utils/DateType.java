/*
 * Nine publication-time buckets ordered from most recent to oldest, each with a fixed display
 * label that getLabel returns.
 */
package com.evrovex.thumbtack.utils;

/**
 * 发表时间所处的时间段（TimeUtil.getDateType(long) 的结果）
 */
public enum DateType {
	JUSTNOW("刚刚"),
	BEFOREHOURE("1小时内"),
	TODAY("今天"),
	YESTERDAY("昨天"),
	TWODAYAGO("前天"),
	THREEDAYAGO("三天前"),
	WEEKAGO("一周前"),
	HALFMONTHAGO("半个月前"),
	MONTHAGO("一个月前");

	private final String label;

	private DateType(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}

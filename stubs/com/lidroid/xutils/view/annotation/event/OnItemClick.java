// Stand-in for xUtils' @OnItemClick: ViewUtils.inject makes an item click in each of these
// AdapterViews call the marked method m(AdapterView, View, int, long).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	int[] value();
}

/*
 * Empty Serializable base, so subclasses such as BidBean become serializable.
 */
package com.evrovex.thumbtack.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

}

package com.evrovex.thumbtack.bean;

/**
 * Declares no fields and does not extend BaseBean, so it is not Serializable.
 */
public class CollectionBean {

}

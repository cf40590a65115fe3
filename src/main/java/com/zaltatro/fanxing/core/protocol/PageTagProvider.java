package com.zaltatro.fanxing.core.protocol;

/**
 * A page (activity) that names itself, so that the protocols it starts are tracked under that
 * name.
 */
public interface PageTagProvider {

    String getPageTag();
}

/*
 * Common type for category page entries, each reporting its data-type tag.
 */
package com.zaltatro.fanxing.category.entity;

public interface CategoryEntry {

    String getData_type();
}

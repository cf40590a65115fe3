package com.jalratia.wsing.template.common.adapter;

/**
 * The ItemListener of a TempletRecyclerViewAdapter, under the name some pages use for it.
 */
public interface TempletItemCallback extends ItemListener {
}

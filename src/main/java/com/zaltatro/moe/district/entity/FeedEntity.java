/*
 * Gives feed items a common int type accessor.
 */
package com.zaltatro.moe.district.entity;

public interface FeedEntity {

    int getType();
}

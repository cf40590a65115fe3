/*
 * Source-retained int constants naming the two collect kinds, wish and works.
 */
package com.zaltatro.moe.common.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CollectType {
    int WISH = 1;
    int WORKS = 2;
}

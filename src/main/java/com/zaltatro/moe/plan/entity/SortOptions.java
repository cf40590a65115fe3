/*
 * Groups two source-retained constant sets for list filtering: Style picks a clothing style and
 * OrderType picks a sort order. Both use -1 for no choice.
 */
package com.zaltatro.moe.plan.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SortOptions {

    @Retention(RetentionPolicy.SOURCE)
    @interface Style {
        int NONE = -1;
        int COSER = 1;
        int UNIFORM = 2;
        int LOLITA = 3;
        int HAN = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface OrderType {
        int NONE = -1;
        int COMPREHENSIVE = 1;
        int HOT = 2;
        int END = 3;
    }
}

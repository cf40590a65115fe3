/*
 * Int constants for the two currencies: 1 for lolly, 2 for macaron.
 */
package com.zaltatro.moe.plan.entity;

public @interface Currency {

    //糖果
    int LOLLY = 1;

    //马卡龙
    int MACARON = 2;

}

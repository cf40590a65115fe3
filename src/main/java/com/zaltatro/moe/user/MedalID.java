/*
 * Source-only int annotation marking medal ids; isMedalShowing compares their decimal forms
 * against the displayed-medal list.
 */
package com.zaltatro.moe.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MedalID {

    int ID_COSER = 1;
    int ID_CAMERIST = 2;
    int ID_UNIFORM = 3;
    int ID_HAN = 4;
    int ID_LOLITA = 5;
    int ID_DANCE = 6;
}

/*
 * Authentication kinds as int constants 1 to 4; SOURCE retention means the annotation is dropped
 * at compile time.
 */
package com.zaltatro.moe.authentication.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AuthenticationType {

    int UNIFORM = 1;
    int HAN = 2;
    int LO = 3;
    int DANCE = 4;

}

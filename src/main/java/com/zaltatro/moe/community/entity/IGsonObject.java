package com.zaltatro.moe.community.entity;

/**
 * An object that names the class Gson reads and writes it as.
 */
public interface IGsonObject {

    Class getGsonClass();
}

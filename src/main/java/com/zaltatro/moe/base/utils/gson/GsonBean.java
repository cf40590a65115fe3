/*
 * Marker interface: GsonUtils decodes implementing types with a plain Gson.
 */
package com.zaltatro.moe.base.utils.gson;

public interface GsonBean {
}

package com.zaltatro.moe.base;

/**
 * Marks a data object that the app reads from a server reply or keeps in a list adapter.
 */
public interface BaseEntity {
}

package com.zaltatro.moe.subject.entity;

/**
 * One row of the recommended circle list; its rows show a fixed layout and read no field.
 */
public class RecCircleEntity {
}

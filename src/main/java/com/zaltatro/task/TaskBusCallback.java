package com.zaltatro.task;

/** Observer a chain holds for its owner; it declares no calls of its own. */
public interface TaskBusCallback {
}

package com.zaltatro.material.event;

/**
 * Posted to close the material pages that are still open.
 */
public class MaterialPageCloseEvent {
}

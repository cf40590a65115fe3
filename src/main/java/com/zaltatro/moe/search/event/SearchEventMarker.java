/*
 * Empty class with no fields or methods.
 */
package com.zaltatro.moe.search.event;

public class SearchEventMarker {
}

/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.zaltatro.shortvideo.common.d.a;

public interface ImageMarker {
}

/*
 * Mutable pairing of an int code with a text label.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class CodeLabel {

	public static final int TYPE_PRIMARY = 1;

	public static final int TYPE_SECONDARY = 2;

	public CodeLabel(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int code;

	public String label;
}

/*
 * Immutable holder for a single double amount, set once at construction.
 */
package com.zaltatro.fanxing.core.modul.user.model;

public class AmountHolder {

	public final double amount;

	public AmountHolder(double value) {
		this.amount = value;
	}

}

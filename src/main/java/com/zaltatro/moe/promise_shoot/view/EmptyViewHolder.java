/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.moe.promise_shoot.view;

public class EmptyViewHolder {

}

/*
 * A subclass of PostImage that adds nothing and gives cover images their own type.
 */
package com.zaltatro.moe.community.entity;

public class CoverImage extends PostImage {

}

/*
 * Holds a type code, a MediaUtilsNative handle, a source path and optional option, flag and extra
 * values. The shorter constructors chain to the full one with option 0, flag 0 and extra null.
 * Every field but mediaUtils is final.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.media.log.MediaUtilsNative;

public class MediaConfig {

	public static final int CODE_1001 = 1001;
	public static final int CODE_1002 = 1002;
	public static final int CODE_1003 = 1003;
	public static final int CODE_1004 = 1004;
	public static final int CODE_1005 = 1005;
	
	public final int option,flag;
	/**
	 * The only non-final field, so the handle can be replaced after construction.
	 */
	public MediaUtilsNative mediaUtils;
	public final int type; 
	public final String sourcePath;
	public final String extra;
	public MediaConfig(int type,MediaUtilsNative mediaUtils,String sourcePath)
	{
		this(type,mediaUtils,sourcePath,0,0);
	}
	public MediaConfig(int type,MediaUtilsNative mediaUtils,String sourcePath,int option,int flag)
	{
		this(type,mediaUtils,sourcePath,option,flag,null);
	}
	public MediaConfig(int type,MediaUtilsNative mediaUtils,String sourcePath,int option,int flag,String extra)
	{
		this.type = type;
		this.mediaUtils = mediaUtils;
		this.sourcePath = sourcePath;
		this.option = option;
		this.flag = flag;
		this.extra = extra;
	}
}

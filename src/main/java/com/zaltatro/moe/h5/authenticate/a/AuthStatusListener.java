package com.zaltatro.moe.h5.authenticate.a;

/**
 * 授权状态
 * 
 */
public interface AuthStatusListener {
	/**
	 * 系统权限
	 * @param status 权限状态
	 */
	 void  onAccessStatus(int status);
	 
	 /**
	  * 合作方信息
	  * @param status 授权状态
	  * @param openId openId
	  * @param accessToken 访问密钥
	  */
	 void onOpenPlatInfo(int status,String openId, String accessToken,String thirdAppid,String partner);
}

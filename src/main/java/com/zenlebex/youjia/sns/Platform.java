/*
 * Lists the social platforms; each constant carries a numeric code.
 */
package com.zenlebex.youjia.sns;

/**
 * 社交平台
 * 
 */
public enum Platform {

	WEIBO(1), QQ(2), RENREN(3), BAIDU(4),WEIXIN(5),UNKOWN(-1);

	@SuppressWarnings("unused")
	private int value;

	Platform(int v) {
		this.value = v;
	}
}

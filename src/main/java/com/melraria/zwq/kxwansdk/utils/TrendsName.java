package com.melraria.zwq.kxwansdk.utils;

/**
 * <p>
 * 接口前缀类
 * </p>
 */
public class TrendsName {
	// 接口前缀
	public static String PREFIX = "";
}

package com.syrelix.base.entity;

/**
 * 消息：name 为编码，ref 为 service 或 bean 的名称，method 为要调用的方法
 */
public class Message {

	private String name;
	private String ref;
	private String method;

	public String getName() {
		return name;
	}

	public String getRef() {
		return ref;
	}

	public String getMethod() {
		return method;
	}
}

/*
 * Server path and request method of one configured url. HeartbeatThread appends the type to the
 * server address and passes the method to the request.
 */
package com.syrelix.base.entity;

import java.util.Map;

/**
 * 服务端地址：type 为路径，method 为请求方式
 */
public class Url {

	private String name;
	private String type;
	private String method;
	private Map<String, Property> propertys;

	public String getType() {
		return type;
	}

	public String getMethod() {
		return method;
	}

	public void setPropertys(Map<String, Property> propertys) {
		this.propertys = propertys;
	}
}

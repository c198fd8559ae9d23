/*
 * Plain holder for one bean entry of the configuration, with parameters and urls in maps keyed by
 * string. Only params and urls have setters; name and class_ are read-only here.
 */
package com.syrelix.base.entity;

import java.util.Map;

/**
 * av_Player.xml 中的 bean：名称、类名、参数和 url
 */
public class Bean {

	private String name;
	private String class_;
	private Map<String, Param> params;
	private Map<String, Url> urls;

	public String getName() {
		return name;
	}

	public String getClass_() {
		return class_;
	}

	public Map<String, Param> getParams() {
		return params;
	}

	public void setParams(Map<String, Param> params) {
		this.params = params;
	}

	public void setUrls(Map<String, Url> urls) {
		this.urls = urls;
	}
}

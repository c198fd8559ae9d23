/*
 * One configuration parameter with a name, a type and a text. The two-argument constructor leaves
 * type null, and only text can be changed afterwards.
 */
package com.syrelix.base.entity;

/**
 * 配置参数：init-param 的 name、type 属性和文本
 */
public class Param {

	private String name;
	private String type;
	private String text;

	public Param() {
	}

	public Param(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

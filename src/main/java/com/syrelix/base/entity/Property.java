/*
 * Named group of Param entries; its list can be set but has no getter here.
 */
package com.syrelix.base.entity;

import java.util.List;

public class Property {

	private String name;
	private List<Param> params;

	public String getName() {
		return name;
	}

	public void setParams(List<Param> params) {
		this.params = params;
	}
}

package com.norradex.appmarket.entity;

import java.io.Serializable;

/**
 * One sub-category of a CategorysEntity: the id the app list is asked for and the name shown.
 */
public class ChildCategorysEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

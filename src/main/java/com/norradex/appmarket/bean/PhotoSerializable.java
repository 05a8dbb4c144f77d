package com.norradex.appmarket.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The photos of one album, handed from the album list to ImageActivity.
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}

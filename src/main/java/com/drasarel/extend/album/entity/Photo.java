/*
 * Plain holder for one album photo: the id and path are fixed at construction, and only the
 * selection flag can change.
 */
package com.drasarel.extend.album.entity;

/**
 * 相册中的一张照片
 */
public class Photo {
	private int id;
	private String path;
	private boolean selected;

	public Photo(int id, String path) {
		this.id = id;
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

/*
 * Holds one photo-wall image as TGallery reads it: uuid, index and image string, with index at -1
 * and the strings null until set.
 */
package com.norredor.mobilehall.app.recommend.structure;

public class SGallery {

	private String mUuid = null;
	private int mIndex = -1;
	private String mImage = null;

	public SGallery() {
	}

	public void setUuid(String uuid) {
		this.mUuid = uuid;
	}

	public String getUuid() {
		return this.mUuid;
	}

	public void setIndex(int id) {
		this.mIndex = id;
	}

	public int getIndex() {
		return this.mIndex;
	}

	public void setImage(String url) {
		this.mImage = url;
	}

	public String getImage() {
		return this.mImage;
	}

}

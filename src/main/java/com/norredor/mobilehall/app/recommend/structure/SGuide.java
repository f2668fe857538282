/*
 * Holds one guide list entry as TGuideList.analyse fills it from the uuid, index, name, desc,
 * image and url keys. Index starts at -1 and the strings at null, and the setters store values
 * unchanged.
 */
package com.norredor.mobilehall.app.recommend.structure;

public class SGuide {

	private String mUuid = null;
	/**
	 * Stays -1 until setIndex is called with the element's index value.
	 */
	private int mIndex = -1;
	private String mName = null;
	private String mDesc = null;
	private String mImage = null;
	private String mUrl = null;

	public SGuide() {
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

	public void setName(String name) {
		this.mName = name;
	}

	public String getName() {
		return this.mName;
	}

	public void setDesc(String desc) {
		this.mDesc = desc;
	}

	public String getDesc() {
		return this.mDesc;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public String getImage() {
		return this.mImage;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getUrl() {
		return this.mUrl;
	}

}

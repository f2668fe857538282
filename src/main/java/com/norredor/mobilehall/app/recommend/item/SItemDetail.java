/*
 * Holds one item's detail record as TDetail.analyse fills it from the response's datas object:
 * uuid, name, coordinates, location, audio URL, favour, image and URL. Every field stays unset
 * (null, or -1 for favour) until its setter runs, and each getter returns exactly what was stored.
 */
package com.norredor.mobilehall.app.recommend.item;

public class SItemDetail {

	private String mUuid = null;
	private String mName = null;
	/**
	 * Coordinates are kept as the strings read from the lat and lng keys, not parsed to numbers.
	 */
	private String mLatitude = null;
	private String mLongitude = null;
	private String mLocation = null;
	private String mAudioUrl = null;
	/**
	 * -1 means no favour value was ever set; TDetail overwrites it from the favour key.
	 */
	private int mFavour = -1;
	private String mImage = null;
	private String mUrl = null;

	public SItemDetail() {
	}

	public void setItemUuid(String uuid) {
		this.mUuid = uuid;
	}

	public String getItemUuid() {
		return this.mUuid;
	}

	public void setItemName(String name) {
		this.mName = name;
	}

	public String getItemName() {
		return this.mName;
	}

	public void setItemFavour(int favour) {
		this.mFavour = favour;
	}

	public int getItemFavour() {
		return this.mFavour;
	}

	public void setItemImage(String image) {
		this.mImage = image;
	}

	public String getItemImage() {
		return this.mImage;
	}

	public void setItemUrl(String url) {
		this.mUrl = url;
	}

	public String getItemUrl() {
		return this.mUrl;
	}

	public void setItemLatitude(String latitude) {
		this.mLatitude = latitude;
	}

	public String getItemLatitude() {
		return this.mLatitude;
	}

	public void setItemLongitude(String longitude) {
		this.mLongitude = longitude;
	}

	public String getItemLongitude() {
		return this.mLongitude;
	}

	public void setItemAudioUrl(String url) {
		this.mAudioUrl = url;
	}

	public String getItemAudioUrl() {
		return this.mAudioUrl;
	}

	public void setItemLocation(String location) {
		this.mLocation = location;
	}

	public String getItemLocation() {
		return this.mLocation;
	}

}

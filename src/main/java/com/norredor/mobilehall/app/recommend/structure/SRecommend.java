/*
 * Holds one recommendation entry: uuid, type, index, two names (NameCn and NameEn), favour,
 * remark, recommend text, image, URL and a pay type. Int fields start at -1 and string fields at
 * null, so -1 or null means the value was never set. Getters return exactly what the setters
 * stored, with no conversion or checks.
 */
package com.norredor.mobilehall.app.recommend.structure;

public class SRecommend {

	private String mUuid = null;
	/**
	 * mType is kept apart from mIndex; -1 means no type was set.
	 */
	private int mType = -1;
	private int mIndex = -1;
	private String mNameCn = null;
	private String mNameEn = null;
	private int mFavour = -1;
	private String mRemark = null;
	private String mRecommend = null;
	private String mImage = null;
	private String mUrl = null;
    /**
     * Unlike the other fields, mpaytype uses getMpaytype and setMpaytype rather than
     * getItem/setItem names.
     */
    private String mpaytype=null;

	public SRecommend() {
	}

	public void setItemUuid(String uuid) {
		this.mUuid = uuid;
	}

	public String getItemUuid() {
		return this.mUuid;
	}

	public void setItemType(int type) {
		this.mType = type;
	}

	public int getItemType() {
		return this.mType;
	}

	public void setItemIndex(int id) {
		this.mIndex = id;
	}

	public int getItemIndex() {
		return this.mIndex;
	}

	public void setItemNameCn(String name) {
		this.mNameCn = name;
	}

	public String getItemNameCn() {
		return this.mNameCn;
	}

	public void setItemNameEn(String name) {
		this.mNameEn = name;
	}

	public String getItemNameEn() {
		return this.mNameEn;
	}

	public void setItemFavour(int favour) {
		this.mFavour = favour;
	}

	public int getItemFavour() {
		return this.mFavour;
	}

	public void setItemRemark(String remark) {
		this.mRemark = remark;
	}

	public String getItemRemark() {
		return this.mRemark;
	}

	public void setItemRecommend(String recommend) {
		this.mRecommend = recommend;
	}

	public String getItemRecommend() {
		return this.mRecommend;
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

    public String getMpaytype() {
        return mpaytype;
    }

    public void setMpaytype(String mpaytype) {
        this.mpaytype = mpaytype;
    }
}

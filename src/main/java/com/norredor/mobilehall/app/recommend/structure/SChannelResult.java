/*
 * Holds one entry of a channel list as TChannelRecommend.analyse builds it from each element of
 * the response's list array. String fields start as null and the two ints at -1 until set. The
 * English name is read back through getmNameEn rather than a getItem-prefixed getter.
 */
package com.norredor.mobilehall.app.recommend.structure;

public class SChannelResult {

	private String mUuid = null;
	private int mIndex = -1;
	/**
	 * mNameCn is filled from the name key and mNameEn from the ename key.
	 */
	private String mNameCn = null;
	private String mNameEn = null;
	private int mFavour = -1;
	private String mRemark = null;
	private String mRecommend = null;
	private String mLevel = null;
	private String mImage = null;
    /**
     * Set only when the response element has an mpaytype key, so it stays null otherwise.
     */
    private String mpaytype=null;

	public SChannelResult() {
	}

	public void setItemUuid(String uuid) {
		this.mUuid = uuid;
	}

	public String getItemUuid() {
		return this.mUuid;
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

	public String getmNameEn() {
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

	public void setItemLevel(String level) {
		this.mLevel = level;
	}

	public String getItemLevel() {
		return this.mLevel;
	}

	public void setItemImage(String image) {
		this.mImage = image;
	}

	public String getItemImage() {
		return this.mImage;
	}

    public String getMpaytype() {
        return mpaytype;
    }

    public void setMpaytype(String mpaytype) {
        this.mpaytype = mpaytype;
    }
}

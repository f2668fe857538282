/*
 * Base for code/value/remark entries; SChannelSub and SCity add nothing to it. The fields are
 * protected so subclasses can read them directly, and each starts null until its setter runs.
 */
package com.norredor.mobilehall.app.recommend.structure;

public class StructureBase {
	protected String mCode = null;
	protected String mValue = null;
	protected String mRemark = null;

	public StructureBase() {
	}

	public void setItemCode(String code) {
		this.mCode = code;
	}

	public String getItemCode() {
		return this.mCode;
	}

	public void setItemValue(String value) {
		this.mValue = value;
	}

	public String getItemValue() {
		return this.mValue;
	}
	
	public void setItemRemark(String remark) {
		this.mRemark = remark;
	}

	public String getItemRemark() {
		return this.mRemark;
	}

}

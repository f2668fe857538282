/*
 * TChannelSub fills these from each entry's code, value and remark keys.
 */
package com.norredor.mobilehall.app.recommend.structure;

public class SChannelSub extends StructureBase {

	public SChannelSub() {
	}

}

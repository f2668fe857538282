/*
 * Adds nothing to StructureBase; carries only the inherited code, value and remark.
 */
package com.norredor.mobilehall.app.recommend.structure;

public class SCity extends StructureBase {

	public SCity() {
	}

}

/*
 * Wraps a list of LRCSequence entries; because the field shares the type's name, LRCSequence in
 * the setter refers to the field.
 */
package com.allenex.mainclient.domain;

import java.util.List;

public class LRCModel {
	
	private List<LRCSequence> LRCSequence;

	public List<LRCSequence> getLRCSequence() {
		return LRCSequence;
	}

	public void setLRCSequence(List<LRCSequence> lRCSequence) {
		LRCSequence = lRCSequence;
	}

	@Override
	public String toString() {
		return "LRCModel [LRCSequence=" + LRCSequence + "]";
	}
	
}

/*
 * Serializable holder that pairs a list of questions with a position and a type value.
 */
package com.allenex.mainclient.domain;

import java.io.Serializable;
import java.util.List;

public class QuestionsList implements Serializable {
	//java序列化标识
	private static final long serialVersionUID = -1254513212123132122L;
	
	public int position;
	public int type;
	public List<Question> questions;

	@Override
	public String toString() {
		return "QuestionsList [position=" + position + ", type=" + type
				+ ", questions=" + questions + "]";
	}
	
	
	

}

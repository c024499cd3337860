/*
 * Carries one daily practice question with its correct answer, analysis, the user's choice and
 * whether it was right, and can be passed between Android components as a Parcel. writeToParcel
 * and CREATOR move the nine fields in one fixed order, so adding a field means changing both.
 */
package com.allenex.mainclient.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class EveryDayExcercise implements Parcelable {

	private String id;
	private int choiceType;
	private String bigSubject;
	private String realAnswer;
	private String quizAnalyze;
	private String tag;
	private String currentDay;
	private String userSelect;
	/**
	 * isTrue is stored as an int rather than a boolean, so it travels through writeInt and
	 * readInt.
	 */
	private int isTrue;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as CREATOR reads
		dest.writeString(id);
		// choiceType and isTrue are the only int fields; a mismatch with the read side would shift
		// every string after it.
		dest.writeInt(choiceType);
		dest.writeString(bigSubject);
		dest.writeString(realAnswer);
		dest.writeString(quizAnalyze);
		dest.writeString(tag);
		dest.writeString(currentDay);
		dest.writeString(userSelect);
		dest.writeInt(isTrue);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getChoiceType() {
		return choiceType;
	}

	public void setChoiceType(int choiceType) {
		this.choiceType = choiceType;
	}

	public String getBigSubject() {
		return bigSubject;
	}

	public void setBigSubject(String bigSubject) {
		this.bigSubject = bigSubject;
	}

	public String getRealAnswer() {
		return realAnswer;
	}

	public void setRealAnswer(String realAnswer) {
		this.realAnswer = realAnswer;
	}

	public String getQuizAnalyze() {
		return quizAnalyze;
	}

	public void setQuizAnalyze(String quizAnalyze) {
		this.quizAnalyze = quizAnalyze;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(String currentDay) {
		this.currentDay = currentDay;
	}

	public String getUserSelect() {
		return userSelect;
	}

	public void setUserSelect(String userSelect) {
		this.userSelect = userSelect;
	}

	public int getIsTrue() {
		return isTrue;
	}

	public void setIsTrue(int isTrue) {
		this.isTrue = isTrue;
	}

	public static final Creator<EveryDayExcercise> CREATOR = new Creator<EveryDayExcercise>() {
		@Override
		public EveryDayExcercise createFromParcel(Parcel source) {
			// Fields are assigned directly, in write order: id, choiceType, then six strings, then
			// isTrue.
			EveryDayExcercise everydayExc = new EveryDayExcercise();
			everydayExc.id = source.readString();
			everydayExc.choiceType = source.readInt();
			everydayExc.bigSubject = source.readString();
			everydayExc.realAnswer = source.readString();
			everydayExc.quizAnalyze = source.readString();
			everydayExc.tag = source.readString();
			everydayExc.currentDay = source.readString();
			everydayExc.userSelect = source.readString();
			everydayExc.isTrue = source.readInt();
			return everydayExc;
		}

		@Override
		public EveryDayExcercise[] newArray(int size) {
			return null;
		}
	};

}

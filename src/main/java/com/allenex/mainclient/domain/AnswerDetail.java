package com.allenex.mainclient.domain;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question thread: the asked question with its follow-ups, and the exam question it is about.
 */
public class AnswerDetail {

	private List<Answer> answers;
	private Question question;

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	/**
	 * The thread comes from "list", the exam question from the optional "question" object. Like
	 * each entry of the thread, the question takes subjectId and type from the relation answer a.
	 */
	public static AnswerDetail getAnswerDetail(JSONObject json, Answer a) throws JSONException {
		AnswerDetail detail = new AnswerDetail();
		detail.setAnswers(Answer.geAnswerdetails(json, a));
		if (json.has("question") && !json.isNull("question")) {
			Question question = Question.getQuestionFromJson(json.getJSONObject("question"));
			question.setSubjectId(a.getSubjectId());
			question.setType(a.getType());
			detail.setQuestion(question);
		}
		return detail;
	}
}

/*
 * Holds one question asked on a requirement and its answer, with a getter and a setter for each
 * field.
 */
package com.evrovex.thumbtack.bean;

/**
 * 服务者对需求的一条提问及雇主的回答; answer stays null until answered.
 */
public class AnswerAndQuestionBean {

	private long id;
	/**
	 * The requirement id is held as a String, whereas this entry's own id is a long.
	 */
	private String requirementId;
	private String question;
	private String answer;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRequirementId() {
		return requirementId;
	}

	public void setRequirementId(String requirementId) {
		this.requirementId = requirementId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}

/*
 * Groups exam papers into three separate lists that start null until their setters run; nothing in
 * this class fills or checks them.
 */
package com.allenex.mainclient.domain;

import java.util.List;

/**
 * 试卷实体类
 *
 */
public class Exampaper {
	/**
	 * 真题试卷
	 */
	private List<ExaminationPaper> yearPapers;
	/**
	 * 课后练习
	 */
	private List<ExaminationPaper> afterClassPapers;
	/**
	 * 模拟题集
	 */
	private List<ExaminationPaper> simulatorPapers;
	/**
	 * Each getter returns the stored list itself, so a caller that changes it changes this
	 * object's contents.
	 */
	public List<ExaminationPaper> getYearPapers() {
		return yearPapers;
	}
	public void setYearPapers(List<ExaminationPaper> yearPapers) {
		this.yearPapers = yearPapers;
	}
	public List<ExaminationPaper> getAfterClassPapers() {
		return afterClassPapers;
	}
	public void setAfterClassPapers(List<ExaminationPaper> afterClassPapers) {
		this.afterClassPapers = afterClassPapers;
	}
	public List<ExaminationPaper> getSimulatorPapers() {
		return simulatorPapers;
	}
	public void setSimulatorPapers(List<ExaminationPaper> simulatorPapers) {
		this.simulatorPapers = simulatorPapers;
	}
	@Override
	public String toString() {
		return "Exampaper [yearPapers=" + yearPapers + ", afterClassPapers="
				+ afterClassPapers + ", simulatorPapers=" + simulatorPapers
				+ "]";
	}
	
}

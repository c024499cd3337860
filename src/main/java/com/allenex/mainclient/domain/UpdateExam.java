package com.allenex.mainclient.domain;

/*
 *
 * 一个空的课程考试信息类
 *
 */

//使用: UpdateRemind
public class UpdateExam {

}

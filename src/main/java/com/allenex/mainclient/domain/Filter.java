/*
 * Holds a named group of Subject entries, plus static helpers for a two-step choice: a distinct
 * subject name first, then a year under that name. getSingleList builds the name list, and
 * getIndexByList maps a subject id to its position in that list. getYearBySubject collects the
 * subjects with one name, newest year first, and getIndexByYear finds a year's position in such a
 * list.
 */
package com.allenex.mainclient.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Filter implements Serializable{

	private static final long serialVersionUID = -6496255883164819117L;
	
	private String name;
	
	private List<Subject> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Subject> getList() {
		return list;
	}

	public void setList(List<Subject> list) {
		this.list = list;
	}
	
	@Override
	public String toString() {
		return "Filter [name=" + name + ", list=" + list + "]";
	}

	/**
	 * Keeps first-seen order; for example, names Math, Physics, Math give [Math, Physics].
	 */
	public static List<String> getSingleList(List<Subject> list){
		List<String> subjects=new ArrayList<String>();
		for(Subject subject:list){
			String name=subject.getName();
			if(!subjects.contains(name)){
				subjects.add(name);
			}
		}
		return subjects;
	}
	
	/**
	 * When several subjects share the id, the last match supplies the name. With names [Math,
	 * Physics] and the id of a Physics subject, the result is 1. An unknown id returns 0, the same
	 * as a real match at the first position.
	 */
	public static int getIndexByList(int subjectId,List<String> strings,List<Subject> list){
		String subjectName="";
		for(Subject subject:list){
			if(subject.getUid()==subjectId){
				subjectName=subject.getName();
			}
		}
		for(int i=0;i<strings.size();i++){
			if(subjectName.equals(strings.get(i))){
				return i;
			}
		}
		return 0;
	}
	
	public static Subject getSubjectById(int subjectId,List<Subject> list){
		for(Subject sb:list){
			if(sb.getUid()==subjectId){
				return sb;
			}
		}
		return null;
	}
	
	public static List<Subject> getYearBySubject(String name,List<Subject> list){
		List<Subject> subjects=new ArrayList<Subject>();
		for(Subject sb:list){
			String subjectName=sb.getName();
			if(name.equals(subjectName)){
				subjects.add(sb);
			}
		}
		// 对subjects排序
		Collections.sort(subjects, new Comparator<Subject>() {

			@Override
			public int compare(Subject sb1, Subject sb2) {
				// Descending by year, so years 1, 3, 2 come out as 3, 2, 1.
				return sb2.getYear() - sb1.getYear();
			}
		});
		return subjects;
	}
	
	/**
	 * A null list or an absent year returns 0, which cannot be told apart from a match at the
	 * first entry.
	 */
	public static int getIndexByYear(int year,List<Subject> list){
		if(list!=null){
			for(int i=0;i<list.size();i++){
				if(list.get(i).getYear()==year){
					return i;
				}
			}
		}
		return 0;
	}
	

}

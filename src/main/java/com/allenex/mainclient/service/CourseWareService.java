package com.allenex.mainclient.service;

/**
 * 课件的service
 *
 */
public class CourseWareService {
	
}

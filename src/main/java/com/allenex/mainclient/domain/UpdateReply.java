package com.allenex.mainclient.domain;

/*
 *
 * 一个空的课程答复信息类
 *
 */

//使用: UpdateRemind
public class UpdateReply {
}

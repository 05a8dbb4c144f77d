/*
 * Special-topic entry with id, name, image URL and description, each read and written through
 * getters and setters.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;

public class SpecialAppBean implements Serializable{
	/**
	 * Every field starts with a preset non-null string, so a bean never filled from data returns
	 * those defaults rather than null.
	 */
	private String id = "cc";//专题ID
	private String name = "政企门户";//专题名称
	private String topicImg = "http://cache.k.sohu.com/img7/adapt/wb/smccloud/list_pic/2014/04/19/139788585607753579_180_130.jpg";//专题图片
	private String description = "应用描述";//专题描述
	
	public void setId(String ID){
		id = ID;
	}
	public String getId(){
		return id;
	}
	public void setName(String Name){
		name = Name;
	}
	public String getName(){
		return name;
	}
	public void setTopicImg(String TopicImg){
		topicImg = TopicImg;
	}
	public String getTopicImg(){
		return topicImg;
	}
	public void setDescription(String Description){
		description = Description;
	}
	public String getDescription(){ 
		return description;
	}
}

/*
 * A category with id, display name, icon and a list of child categories, reached through plain
 * getters and setters.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CategorysEntity implements Serializable{
private String id;//类型id
private String name;//类别名称显示
private String icon;//图标
private ArrayList<ChildCategorysEntity> childList;

public void setId(String id){
	this.id=id;
}

public String getId(){
	return id;
}

public void setName(String name){
	this.name=name;
}

public String getName(){
	return name;
}

public void setIcon(String icon){
	this.icon=icon;
}

public String getIcon(){
	return icon;
}

/**
 * Stores the caller's list reference; the field stays null until this or testData is called, so
 * getchildList can return null.
 */
public void setchildList(ArrayList<ChildCategorysEntity> childList){
	this.childList=childList;
}

public ArrayList<ChildCategorysEntity> getchildList(){
	return childList;
}

/**
 * Replaces any existing child list with a new one holding five fixed children with ids "a" through
 * "e"; earlier children are dropped, not merged.
 */
public void testData(){
	childList=new ArrayList<ChildCategorysEntity>();
	ChildCategorysEntity chil1=new ChildCategorysEntity();
	chil1.setName("文体娱乐");
	chil1.setId("a");
	childList.add(chil1);
	ChildCategorysEntity chil2=new ChildCategorysEntity();
	chil2.setName("体育");
	chil2.setId("b");
	childList.add(chil2);
	ChildCategorysEntity chil3=new ChildCategorysEntity();
	chil3.setName("建筑");
	chil3.setId("c");
	childList.add(chil3);
	ChildCategorysEntity chil4=new ChildCategorysEntity();
	chil4.setName("明星");
	chil4.setId("d");
	childList.add(chil4);
	ChildCategorysEntity chil5=new ChildCategorysEntity();
	chil5.setName("教育");
	chil5.setId("e");
	childList.add(chil5);
}
}

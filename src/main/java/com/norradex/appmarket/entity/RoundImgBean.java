/*
 * Carousel image entry: id, image URL, type and link, optionally an attached app entity or
 * special-topic bean, plus a string of app or topic info; all fields go through getters and
 * setters.
 */
package com.norradex.appmarket.entity;

public class RoundImgBean {
	public static final int ImgType_APP = 1;//应用
	public static final int ImgType_SPECIAL = 2;//专题
	public static final int ImgType_LINK = 0;//网页链接
	
	private String id;
	private String imgUrl;
	/**
	 * Defaults to ImgType_LINK (0), so an entry never given setImgType reads as a web link;
	 * setImgType accepts any int without checking it against the three constants.
	 */
	private int imgType = ImgType_LINK;//默认为网页链接
	private String link;//链接
	private String mAppInfoOrTopicInfo;
	
	/**
	 * Both attached objects start null and are set independently; nothing here ties either one to
	 * imgType.
	 */
	private AppInfoEntity mAppInfoEntity = null;
	private SpecialAppBean mSpecialAppBean = null;
	
	public void setAppInfoEntity(AppInfoEntity bean){
		mAppInfoEntity = bean;
	}
	public AppInfoEntity getAppInfoEntity(){
		return mAppInfoEntity;
	}
	public void setSpecialAppBean(SpecialAppBean bean){
		mSpecialAppBean = bean;
	}
	public SpecialAppBean getSpecialAppBean(){
		return mSpecialAppBean;
	}
	public void setAppInfoOrTopicInfo(String info){
		mAppInfoOrTopicInfo = info;
	}
	public String getAppInfoOrTopicInfo(){
		return mAppInfoOrTopicInfo;
	}
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return id;
	}
	public void setImgType(int type){
		imgType = type;
	}
	public int getImgType(){
		return imgType;
	}
	public void setImgUrl(String url){
		this.imgUrl = url;
	}
	public String getImgUrl(){
		return imgUrl;
	}
	public void setLink(String link){
		this.link = link;
	}
	public String getLink(){
		return link;
	}

}

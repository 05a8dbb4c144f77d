/*
 * Shared JSON key names read by the parsers. Each value must match the reply's key exactly,
 * including case.
 */
package com.norradex.appmarket.parser;

public class ParserTags {
	/**
	 * Code, Message and Data are the envelope keys read at the top level of a reply.
	 */
	public static final String TAG_CODE = "Code";
	  
    public static final String TAG_MESSAGE = "Message";
    
    public static final String TAG_DATA = "Data";
    
    public static final String TAG_ICON = "Icon";
    
    public static final String TAG_ID = "Id";
    
    public static final String TAG_NAME = "Name";
    
    public static final String TAG_CHILDCATEGORYS = "ChildCategorys";
    
    /**
     * TAG_COLLECTION_ID and TAG_COLLECTION_NAME hold the same keys as TAG_ID and TAG_NAME, so
     * either constant reads the same member.
     */
    public static final String TAG_COLLECTION_ID = "Id";
	
	public static final String TAG_COLLECTION_NAME = "Name";
	
	public static final String TAG_DESCRIPTION = "Description";
	
	public static final String TAG_TOPICIMG = "SubjectImg";
	
	public static final String TAG_IMGURL = "ImgUrl";
	
	public static final String TAG_IMGLINK = "ImgLink";	
	
	public static final String TAG_TEMPLATE_ID = "TemplateId";
	
	public static final String TAG_DOWNLOADCOUNT = "DownLoadCount";
	
	public static final String TAG_PACKAGE_NAME = "PackageCode";
	
	public static final String TAG_VESION_NAME = "VersionName";
	
	public static final String TAG_VESION_CODE = "Vesion";
	
	public static final String TAG_TOTALBYTES = "TotalBytes";
	
	public static final String TAG_PACKAGEID = "PackageId";
	
	/**
	 * RoundImgParser reads this key as an integer to choose which nested object to parse.
	 */
	public static final String TAG_IMGTYPE = "AdvertSecondType";

}

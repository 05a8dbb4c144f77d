/*
 * String constants naming the keys read from app detail responses and from comment list and
 * comment post responses; parsing code looks each key up by its exact text.
 */
package com.norradex.appmarket.parser.tag;

public class ParserTag{
	//AppDetail
	public static final String TAG_APP_DETAIL_RESULT_CODE                  = "Code";
	public static final String TAG_APP_DETAIL_RESULT_MESSAGE               = "Message";
	
	public static final String TAG_APP_DETAIL_DATA                         = "Data";
	public static final String TAG_APP_DETAIL_DATA_ID                      = "Id";
	public static final String TAG_APP_DETAIL_DATA_DESCRIPTION             = "Description";
	public static final String TAG_APP_DETAIL_DATA_MODIFY_ON               = "ModifyOn";
	public static final String TAG_APP_DETAIL_DATA_CATEGORY_NAME           = "CategoryName";
	public static final String TAG_APP_DETAIL_DATA_IMAGES                  = "Images";
	public static final String TAG_APP_DETAIL_DATA_SHARE_URL			   = "ShareGotoUrl";
	
	
	/**
	 * The key must match the server's spelling letter for letter, including this one.
	 */
	public static final String TAG_APP_DETAIL_DATA_PUBLIC_VERSION          = "PublicVesion";
	public static final String TAG_APP_DETAIL_DATA_DEVELOPER 			   = "Developer";
	
	
	//AppDetail comment
	public static final String TAG_APP_DETAIL_COMMENT_RESULT_CODE          = "Code";
	public static final String TAG_APP_DETAIL_COMMENT_RESULT_MESSAGE       = "Message";
	
	/**
	 * A comment post reports its outcome under this key rather than under the result code key used
	 * by the detail and list results.
	 */
	public static final String TAG_APP_DETAIL_COMMENT_UP_RESULT_CODE          = "IsSuccess";
	public static final String TAG_APP_DETAIL_COMMENT_UP_RESULT_MESSAGE       = "Message";
	
	/**
	 * Each item under this key carries the id, user name, submit time, content and phone type keys
	 * below.
	 */
	public static final String TAG_APP_DETAIL_COMMENT_DATA                 = "Data";
	public static final String TAG_APP_DETAIL_COMMENT_DATA_ID              = "Id";
	public static final String TAG_APP_DETAIL_COMMENT_DATA_NAME            = "UserName";
	public static final String TAG_APP_DETAIL_COMMENT_DATA_SUBTIME         = "SubTime";
	public static final String TAG_APP_DETAIL_COMMENT_DATA_COMMENT         = "Content";
	public static final String TAG_APP_DETAIL_COMMENT_DATA_PHONE_TPYE      = "PhoneType";
}

/*
 * Wrapper holding a single hot search word string and nothing else.
 */
package com.norradex.appmarket.entity;

import java.io.Serializable;

public class HotwordsEntity implements Serializable{
	
    public String mHotword;
}

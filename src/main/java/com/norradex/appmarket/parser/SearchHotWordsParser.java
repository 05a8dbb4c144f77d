/*
 * Reads search hot words from a reply whose Data is an array of plain strings, wrapping each
 * string in a HotwordsEntity.
 */
package com.norradex.appmarket.parser;

import com.norradex.appmarket.entity.HotwordsEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHotWordsParser extends JsonParser<ArrayList<HotwordsEntity>>{

	@Override
	public ArrayList<HotwordsEntity> parseInBackgroud(Object json) {
		// The list is returned in every case. It is empty for null input, a missing or non-zero
		// Code, or no Data. Otherwise it holds the words read before any failure.
		ArrayList<HotwordsEntity> entity = new ArrayList<HotwordsEntity>();
		try {
			if(json != null) {
				JSONObject jsobject = new JSONObject((String)json);
				if(jsobject.has(ParserTags.TAG_CODE)) {
					int code = getIntegerValue(jsobject, ParserTags.TAG_CODE);
					if(code == 0) {//0表示请求数据正常，其他为非正常
						if(jsobject.has(ParserTags.TAG_DATA)) {
							JSONArray arrObject = jsobject.getJSONArray(ParserTags.TAG_DATA);
							int length = arrObject.length();
							for(int i = 0; i < length; i++){
								HotwordsEntity hotwords = new HotwordsEntity();
								String word = arrObject.getString(i);
								hotwords.mHotword = word;
								entity.add(hotwords);
							}
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

}

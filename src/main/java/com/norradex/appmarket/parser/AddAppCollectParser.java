/*
 * Turns a JSON response string into an AddAppCollectResultEntity, copying Code, Data and Message
 * only when a Code key exists; a null input or a missing Code returns the fresh, unfilled entity.
 */
package com.norradex.appmarket.parser;

import com.norradex.appmarket.entity.AddAppCollectResultEntity;

import org.json.JSONObject;

public class AddAppCollectParser extends JsonParser<AddAppCollectResultEntity> {

	@Override
	public AddAppCollectResultEntity parseInBackgroud(Object t) {
		AddAppCollectResultEntity entity = new AddAppCollectResultEntity();
		
		if (t == null) {
			return entity;
		}
		
		try {
			JSONObject object = new JSONObject((String)t);
			if (object.has("Code")) {
				entity.mCode = getIntegerValue(object, "Code");
				entity.mData = getStringValue(object, "Data");
				entity.mMessage = getStringValue(object, "Message");
			}
				
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}

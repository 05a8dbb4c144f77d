/*
 * Reads a reply with Code, Data and Message into a DelAppCollectResultEntity, taking Data as a
 * string.
 */
package com.norradex.appmarket.parser;

import com.norradex.appmarket.entity.DelAppCollectResultEntity;

import org.json.JSONObject;

public class DeleteAppCollectParser extends JsonParser<DelAppCollectResultEntity>{

	@Override
	public DelAppCollectResultEntity parseInBackgroud(Object json) {
		// A result object is returned even for null or unparsable input. Its fields are filled
		// only when the reply has a Code key.
		DelAppCollectResultEntity resultData = new DelAppCollectResultEntity();
		if(json != null){
			try{
				JSONObject object = new JSONObject((String)json);
				if(object.has(ParserTags.TAG_CODE)){
					resultData.mCode = getIntegerValue(object, ParserTags.TAG_CODE);
					resultData.mData = getStringValue(object, ParserTags.TAG_DATA);
					resultData.mMessage = getStringValue(object, ParserTags.TAG_MESSAGE);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return resultData;
	}

}

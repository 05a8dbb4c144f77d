/*
 * Maps a response's boolean IsSuccess onto the ReturnInfoDTO code, 0 for true and -1 for false,
 * and copies Message. Without IsSuccess, on null input or on any exception, the DTO is returned
 * untouched.
 */
package com.norradex.appmarket.parser;

import com.jinher.gold.dto.ReturnInfoDTO;

import org.json.JSONObject;

public class AppDetailCommentUpParser extends JsonParser<ReturnInfoDTO> {

	@Override
	public ReturnInfoDTO parseInBackgroud(Object t) {
		ReturnInfoDTO entity = new ReturnInfoDTO();
		
		try {
			if (t == null) {
				return entity;
			}

			JSONObject object = new JSONObject((String) t);
			if (object.has("IsSuccess")) {
				if (getBooleanValue(object, "IsSuccess")) {
					entity.setCode(0);
				} else {
					entity.setCode(-1);
				}

				entity.setMessage(getStringValue(object, "Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entity;
	}
	

}

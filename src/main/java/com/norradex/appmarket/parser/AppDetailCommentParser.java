/*
 * Builds an AppDetailCommentEntity from a comment-list response. With Code 0, each object in the
 * Data array becomes an AppCommentComment appended to mData; any other code keeps the code and the
 * server Message instead. A null input or a missing Code returns the entity unfilled. A thrown
 * exception returns the entity as it stands at that point, so a failure partway through the array
 * keeps the comments already added.
 */
package com.norradex.appmarket.parser;

import com.norradex.appmarket.entity.AppCommentComment;
import com.norradex.appmarket.entity.AppDetailCommentEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailCommentParser extends JsonParser<AppDetailCommentEntity> {

	@Override
	public AppDetailCommentEntity parseInBackgroud(Object t) {
		AppDetailCommentEntity entity = new AppDetailCommentEntity();
		
		if (t == null) {
			return entity;
		}
		
		try {
			JSONObject object = new JSONObject((String)t);
			if (!object.has("Code")) {
				return entity;
			}
			
			int errorCode = getIntegerValue(object, "Code");
			if (errorCode == 0) {
				entity.mCode = errorCode;

				if (object.has("Data")) {
					// mData is allocated only when the Data key exists, so a Code 0 response
					// without Data leaves it at the entity's default.
					if (entity.mData == null) {
						entity.mData = new ArrayList<AppCommentComment>();
					}

					JSONArray arrObject = object.getJSONArray("Data");
					int length = arrObject.length();
					for (int i = 0; i < length; i++) {
						JSONObject dataObject = arrObject.getJSONObject(i);
						AppCommentComment comment = new AppCommentComment();
						comment.mId = getStringValue(dataObject, "Id");
						comment.mContent = getStringValue(dataObject, "Content");
						comment.mUserName = getStringValue(dataObject, "UserName");
						comment.mSubTime = getStringValue(dataObject, "SubTime");
						comment.mPhoneType = getStringValue(dataObject, "PhoneType");

						entity.mData.add(comment);
					}

				}
			} else {
				// Every nonzero Code takes this path, and Message is read only here.
				entity.mCode = errorCode;
				entity.mMessage = getStringValue(object, "Message");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}

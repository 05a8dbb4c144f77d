/*
 * Fills an AppDetailEntity from a detail response. With Code 0 it copies fields from the Data
 * object, including the Images array as a list of strings. A nonzero Code keeps only the code and
 * Message. Errors are printed and the partly filled entity is returned.
 */
package com.norradex.appmarket.parser;

import com.norradex.appmarket.entity.AppDetailEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailParser extends JsonParser<AppDetailEntity> {

	@Override
	public AppDetailEntity parseInBackgroud(Object t) {
		AppDetailEntity entity = new AppDetailEntity();
		if (t == null) {
			return entity;
		}

		try {
			JSONObject object = new JSONObject((String) t);
			if (object.has("Code")) {
				int errorCode = getIntegerValue(object, "Code");
				if (errorCode == 0) {
					entity.mCode = errorCode;

					if (object.has("Data")) {
						JSONObject dataObject = object.getJSONObject("Data");
						entity.mId = getStringValue(dataObject, "Id");
						entity.mDescription = getStringValue(dataObject, "Description");
						entity.mCategoryName = getStringValue(dataObject, "CategoryName");
						entity.mModifyOn = getStringValue(dataObject, "ModifyOn");
						entity.mPublicVesion = getStringValue(dataObject, "PublicVesion");
						entity.mDeveloper = getStringValue(dataObject, "Developer");
						// The share link is read from the ShareGotoUrl key, not a key matching the
						// field name.
						entity.mShareUrl = getStringValue(dataObject, "ShareGotoUrl");
						if (dataObject.has("Images")) {

							JSONArray imagesArr = dataObject.getJSONArray("Images");
							// The list is created only when Images is present. Each element is
							// cast to String, so a non-string entry throws, ends the loop and
							// leaves the images read so far.
							entity.mImages = new ArrayList<String>();
							int length = imagesArr.length();
							for (int i = 0; i < length; i++) {
								entity.mImages.add((String) imagesArr.get(i));
							}
						}
					}

				} else {
					entity.mCode = errorCode;
					entity.mMessage = getStringValue(object, "Message");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}


	
}

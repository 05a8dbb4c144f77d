/*
 * Replacement for the maker's SDK (com.jh.common.app.application): reads the server addresses
 * from the setting that ships with the app, res/xml/ipfile.xml
 * (<address key="..." value="..."/> elements).
 */
package com.jh.common.app.application;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.jh.common.test.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AddressConfig {

	private static AddressConfig instance;

	private final Map<String, String> addresses = new HashMap<String, String>();

	private AddressConfig(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.ipfile);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "address".equals(parser.getName())) {
					addresses.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new IllegalStateException("res/xml/ipfile.xml cannot be read", e);
		} finally {
			parser.close();
		}
	}

	public static synchronized AddressConfig getInstance() {
		if (instance == null) {
			Context context = AppSystem.getInstance().getContext();
			if (context == null) {
				throw new IllegalStateException("AddressConfig needs AppSystem's context; the Application sets it in onCreate");
			}
			instance = new AddressConfig(context);
		}
		return instance;
	}

	/** The address under key, or null when the setting has none. */
	public String getAddress(String key) {
		return addresses.get(key);
	}
}

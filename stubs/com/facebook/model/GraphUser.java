// Stand-in for the Facebook SDK's GraphUser: the user fields this app reads, backed by the JSONObject a run set
// with Session.setTestUser; no Facebook service is reached.
package com.facebook.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public interface GraphUser {

	String getId();

	String getName();

	String getFirstName();

	JSONObject getInnerJSONObject();

	Map<String, Object> asMap();

	Object getProperty(String propertyName);

	/** A GraphUser reading the given JSON (keys "id", "name", "first_name", ...). */
	static GraphUser wrap(final JSONObject json) {
		return new GraphUser() {
			public String getId() {
				return text("id");
			}

			public String getName() {
				return text("name");
			}

			public String getFirstName() {
				return text("first_name");
			}

			public JSONObject getInnerJSONObject() {
				return json;
			}

			public Map<String, Object> asMap() {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, getProperty(key));
				}
				return map;
			}

			public Object getProperty(String propertyName) {
				Object value = json.opt(propertyName);
				return value == JSONObject.NULL ? null : value;
			}

			private String text(String propertyName) {
				Object value = getProperty(propertyName);
				return value == null ? null : value.toString();
			}

			@Override
			public String toString() {
				return "GraphUser" + json;
			}
		};
	}
}

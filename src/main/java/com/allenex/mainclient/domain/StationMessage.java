package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The station messages of one reply of stationMessage.html.
 */
public class StationMessage {

	private List<Message> list;

	public List<Message> getList() {
		return list;
	}

	/**
	 * Reads the "list" array; a missing or null list gives no messages. Each item needs "id",
	 * "title", "content", "createDate" and "state"; the other fields are optional.
	 */
	public static StationMessage createStationMessageFromJson(JSONObject json) throws JSONException {
		StationMessage stationMessage = new StationMessage();
		stationMessage.list = new ArrayList<Message>();
		if (!json.has("list") || json.isNull("list")) {
			return stationMessage;
		}
		JSONArray array = json.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			Message message = new Message();
			message.setUid(jo.getInt("id"));
			message.setTitle(jo.getString("title"));
			message.setContent(jo.getString("content"));
			message.setCreateDate(jo.getLong("createDate"));
			message.setState(jo.getInt("state"));
			message.setCreateAt(jo.optLong("createAt"));
			message.setActive(jo.optInt("active"));
			message.setMajor(jo.optInt("major"));
			message.setRegular(jo.optInt("regular"));
			message.setType(jo.optInt("type"));
			stationMessage.list.add(message);
		}
		return stationMessage;
	}
}

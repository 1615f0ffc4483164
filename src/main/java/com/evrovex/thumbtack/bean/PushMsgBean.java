package com.evrovex.thumbtack.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条推送消息, stored in push_tab (one column per field; the table adds _id and accountId) and carried
 * in Intents. id is the row's _id; flag 0 = 未读, 1 = 已读. json is the push's custom_content,
 * {"data": {"type": .., "requirementId": .., "requirementIds": ..}}, whose data members setJson
 * copies into the data_ fields the table is queried by.
 */
public class PushMsgBean extends BaseBean {

	/**
	 * Keep this value unchanged so stored messages still deserialize.
	 */
	private static final long serialVersionUID = 4270514566036917325L;
	private int id;
	/**
	 * The data_ names match the push_tab columns the table is queried by, so renaming one breaks
	 * the mapping.
	 */
	private int data_type;
	private String data_requirementId;
	private String data_requirementIds;
	private String json;
	/**
	 * 0 = 未读, 1 = 已读.
	 */
	private int flag;
	private String title;
	private String content;
	private long datetime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public String getData_requirementId() {
		return data_requirementId;
	}

	public void setData_requirementId(String data_requirementId) {
		this.data_requirementId = data_requirementId;
	}

	public String getData_requirementIds() {
		return data_requirementIds;
	}

	public void setData_requirementIds(String data_requirementIds) {
		this.data_requirementIds = data_requirementIds;
	}

	public String getJson() {
		return json;
	}

	/**
	 * Keeps the custom_content text and fills data_type, data_requirementId and data_requirementIds
	 * from its "data" object (type, requirementId, requirementIds); a member that is absent leaves
	 * 0 / null. Text that is not such JSON is kept and nothing else changes.
	 */
	public void setJson(String json) {
		this.json = json;
		try {
			// Throws when "data" is missing or not an object. That happens before any data_ field
			// is set, so they keep their old values.
			JSONObject data = new JSONObject(json).getJSONObject("data");
			// optInt gives 0 when "type" is missing or not a number.
			data_type = data.optInt("type");
			// getString turns a numeric id into text, so 42 becomes "42".
			data_requirementId = data.has("requirementId") ? data.getString("requirementId") : null;
			data_requirementIds = data.has("requirementIds") ? data.getString("requirementIds") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}

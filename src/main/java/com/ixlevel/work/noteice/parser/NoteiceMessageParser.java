/*
 * Turns a JSON array of recipients into NoteiceMessageVo objects, one per element and in the same
 * order, each with its replies as a list.
 */
package com.ixlevel.work.noteice.parser;

import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.noteice.domain.NoteiceMessageVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知回复解析：[{"msid","name","reply":[{"content","time"}]}]
 */
public class NoteiceMessageParser extends JsonParser<List<NoteiceMessageVo>> {

	@Override
	public List<NoteiceMessageVo> parseJson(String json) throws Exception {
		// Throws if the text is not a JSON array; parseJson does not catch the exception.
		JSONArray array = new JSONArray(json);
		List<NoteiceMessageVo> list = new ArrayList<NoteiceMessageVo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			NoteiceMessageVo vo = new NoteiceMessageVo();
			// A missing text field becomes an empty string.
			vo.setMsid(object.optString("msid"));
			vo.setName(object.optString("name"));
			List<NoteiceMessageVo.Reply> replies = new ArrayList<NoteiceMessageVo.Reply>();
			JSONArray rs = object.optJSONArray("reply");
			// A missing or non-array reply field yields an empty list rather than null, so
			// getReply() is never null after parsing.
			for (int j = 0; rs != null && j < rs.length(); j++) {
				NoteiceMessageVo.Reply reply = new NoteiceMessageVo.Reply();
				// Each reply element must be an object, or getJSONObject throws.
				reply.setContent(rs.getJSONObject(j).optString("content"));
				reply.setTime(rs.getJSONObject(j).optString("time"));
				replies.add(reply);
			}
			vo.setReply(replies);
			list.add(vo);
		}
		return list;
	}
}

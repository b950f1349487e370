/*
 * Turns a JSON array of notices into NoteiceVo objects, building each notice's image and
 * attachment lists from its nested arrays.
 */
package com.ixlevel.work.noteice.parser;

import com.ixlevel.domain.FileVo;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.noteice.domain.NoteiceVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表解析：通知对象的 JSON 数组，图片在 imgData（imgPath, slt），附件在 files（name, url）
 */
public class NoteiceParser extends JsonParser<List<NoteiceVo>> {

	@Override
	public List<NoteiceVo> parseJson(String json) throws Exception {
		JSONArray array = new JSONArray(json);
		List<NoteiceVo> list = new ArrayList<NoteiceVo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			NoteiceVo vo = new NoteiceVo();
			// The null fallback keeps a missing id null, so NoteiceVo.isEmpty reports it; the
			// other fields below fall back to empty strings.
			vo.setId(object.optString("id", null));
			vo.setTitle(object.optString("title"));
			vo.setContent(object.optString("content"));
			vo.setPublisher(object.optString("publisher"));
			vo.setTime(object.optString("time"));
			ArrayList<ImageVo> images = new ArrayList<ImageVo>();
			JSONArray imgs = object.optJSONArray("imgData");
			// A missing imgData gives an empty list; each element must be an object, or
			// getJSONObject throws.
			for (int j = 0; imgs != null && j < imgs.length(); j++) {
				ImageVo img = new ImageVo();
				img.setImgPath(imgs.getJSONObject(j).optString("imgPath"));
				img.setSlt(imgs.getJSONObject(j).optString("slt"));
				// Each image records the notice id as pid, which is null when the notice has none;
				// localPath is not set here.
				img.setPid(vo.getId());
				images.add(img);
			}
			vo.setImgData(images);
			ArrayList<FileVo> files = new ArrayList<FileVo>();
			JSONArray fs = object.optJSONArray("files");
			// The same rule holds for files: a missing array gives an empty list.
			for (int j = 0; fs != null && j < fs.length(); j++) {
				FileVo file = new FileVo();
				file.setName(fs.getJSONObject(j).optString("name"));
				file.setUrl(fs.getJSONObject(j).optString("url"));
				files.add(file);
			}
			vo.setFiles(files);
			list.add(vo);
		}
		return list;
	}
}

/*
 * Builds a FenjiuBfjlShowItemVo from the visit detail JSON field by field with org.json. It then
 * builds the photo list by hand and hands the competitor array to Gson. Absent keys become empty
 * strings or 0, so the result is filled in even for a sparse reply.
 */
package com.ixlevel.work.khbf.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.khbf.domain.FenjiuBfjlShowItemVo;
import com.ixlevel.work.khbf.domain.KHBFjpVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访记录详情解析：一个 JSON 对象，照片在 imgData 中（imgPath 大图地址，slt 缩略图地址），
 * 竞品情况在 jpqk 中（竞品对象数组）
 */
public class KhbfItemParser extends JsonParser<FenjiuBfjlShowItemVo> {

	@Override
	public FenjiuBfjlShowItemVo parseJson(String json) throws Exception {
		// Throws if the text is not a JSON object, and the exception leaves parseJson.
		JSONObject object = new JSONObject(json);
		FenjiuBfjlShowItemVo vo = new FenjiuBfjlShowItemVo();
		vo.setKhbfId(object.optString("khbfId"));
		vo.setOrderId(object.optString("orderId"));
		vo.setHasXlsb(object.optInt("hasXlsb"));
		vo.setHasDdtj(object.optInt("hasDdtj"));
		vo.setHasCyhd(object.optInt("hasCyhd"));
		vo.setHasJpqk(object.optInt("hasJpqk"));
		vo.setHasChqk(object.optInt("hasChqk"));
		vo.setHasJhqk(object.optInt("hasJhqk"));
		vo.setHasPhoto(object.optInt("hasPhoto"));
		vo.setHasBfzj(object.optInt("hasBfzj"));
		vo.setHasHuoDong(object.optString("hasHuoDong"));
		vo.setHdfabh(object.optString("hdfabh"));
		vo.setHuoDongBz(object.optString("huoDongBz"));
		vo.setHuoDongMoney(object.optString("huoDongMoney"));
		vo.setHasCuanHuo(object.optString("hasCuanHuo"));
		vo.setCuanHuoBz(object.optString("cuanHuoBz"));
		vo.setHasJiaHuo(object.optString("hasJiaHuo"));
		vo.setJiaHuoBz(object.optString("jiaHuoBz"));
		vo.setBfzj(object.optString("bfzj"));
		// The list is set even when imgData is absent, so callers get an empty list, not null.
		List<ImageVo> imgData = new ArrayList<ImageVo>();
		JSONArray images = object.optJSONArray("imgData");
		if (images != null) {
			for (int i = 0; i < images.length(); i++) {
				// Each entry must be an object; getJSONObject throws otherwise.
				JSONObject image = images.getJSONObject(i);
				ImageVo img = new ImageVo();
				img.setImgPath(image.optString("imgPath"));
				img.setSlt(image.optString("slt"));
				// Tags every photo with its visit id.
				img.setPid(vo.getKhbfId());
				imgData.add(img);
			}
		}
		vo.setImgData(imgData);
		JSONArray jpqk = object.optJSONArray("jpqk");
		if (jpqk != null) {
			// Re-serializes the array so Gson can map each entry to KHBFjpVo; with no jpqk key the
			// field stays null.
			List<KHBFjpVo> list = new Gson().fromJson(jpqk.toString(), new TypeToken<List<KHBFjpVo>>() {
			}.getType());
			vo.setJpqk(list);
		}
		return vo;
	}
}

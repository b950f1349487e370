/*
 * Turns the server's JSON array of plan progress entries into WorkProgress objects with their
 * images, in the same way as WorkPlanParser. State and the download fields are left unset, so
 * parsed entries carry 0 and null there.
 */
package com.ixlevel.work.plan.parser;

import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.plan.domain.WorkPlanProgressImgVo;
import com.ixlevel.work.plan.domain.WorkProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划进度列表解析：服务器返回进度对象的 JSON 数组，
 * 图片在 imgData 中（imgPath 大图地址，slt 缩略图地址）。
 */
public class WorkProgressParser extends JsonParser<List<WorkProgress>> {

	public List<WorkProgress> parse(String json) throws Exception {
		JSONArray array = new JSONArray(json);
		List<WorkProgress> list = new ArrayList<WorkProgress>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			WorkProgress progress = new WorkProgress();
			// A missing id stays null, and WorkProgress.equals treats a null id as never equal to
			// another entry.
			progress.setId(object.optString("id", null));
			progress.setContent(object.optString("content"));
			progress.setMsid(object.optString("msid"));
			progress.setFujian(object.optString("fujian"));
			progress.setFjmc(object.optString("fjmc"));
			progress.setCreateTime(object.optString("createTime"));
			progress.setLy(object.optInt("ly"));
			// Null when planId is absent, so WorkProgressDao.updateByLocalId keeps the stored plan
			// link.
			progress.setWorkPlanid(object.optString("planId", null));
			JSONArray images = object.optJSONArray("imgData");
			List<WorkPlanProgressImgVo> imgData = new ArrayList<WorkPlanProgressImgVo>();
			if (images != null) {
				for (int j = 0; j < images.length(); j++) {
					JSONObject image = images.getJSONObject(j);
					WorkPlanProgressImgVo vo = new WorkPlanProgressImgVo();
					vo.setImgPath(image.optString("imgPath"));
					vo.setSlt(image.optString("slt"));
					// Links each image to the progress's server id, which may be null.
					vo.setPid(progress.getId());
					imgData.add(vo);
				}
			}
			progress.setImgData(imgData);
			// For example, no imgCount key and two images give an imgCount of 2.
			progress.setImgCount(object.optInt("imgCount", imgData.size()));
			list.add(progress);
		}
		return list;
	}

	@Override
	public List<WorkProgress> parseJson(String json) throws Exception {
		return parse(json);
	}
}

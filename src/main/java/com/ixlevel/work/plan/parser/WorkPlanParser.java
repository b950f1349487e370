/*
 * Turns the server's JSON array of work plans into WorkPlanVo objects, one per element, with each
 * plan's images attached. Any element that is not a JSON object makes parse throw, so the whole
 * list fails.
 */
package com.ixlevel.work.plan.parser;

import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.plan.domain.WorkPlanImgVo;
import com.ixlevel.work.plan.domain.WorkPlanVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作计划列表解析：服务器返回计划对象的 JSON 数组，
 * 图片在 imgData 中（imgPath 大图地址，slt 缩略图地址）。
 */
public class WorkPlanParser extends JsonParser<List<WorkPlanVo>> {

	public List<WorkPlanVo> parse(String json) throws Exception {
		JSONArray array = new JSONArray(json);
		List<WorkPlanVo> list = new ArrayList<WorkPlanVo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			WorkPlanVo plan = new WorkPlanVo();
			// The null fallback keeps a missing id as null; the other string fields use
			// optString's empty-string default.
			plan.setId(object.optString("id", null));
			plan.setTaskId(object.optLong("taskId"));
			plan.setContent(object.optString("content"));
			plan.setMsid(object.optString("msid"));
			plan.setCreateTime(object.optString("createTime"));
			plan.setUrgentDegree(object.optInt("urgentDegree"));
			plan.setIsFinished(object.optInt("isFinished"));
			plan.setRealFinishTime(object.optString("realFinishTime"));
			plan.setIsTask(object.optInt("isTask"));
			plan.setRemindTime(object.optString("remindTime"));
			plan.setLy(object.optInt("ly"));
			plan.setLrsj(object.optString("lrsj"));
			plan.setFujian(object.optString("fujian"));
			plan.setFjmc(object.optString("fjmc"));
			JSONArray images = object.optJSONArray("imgData");
			// This is a list in every case, empty when imgData is absent.
			ArrayList<WorkPlanImgVo> imgData = new ArrayList<WorkPlanImgVo>();
			if (images != null) {
				for (int j = 0; j < images.length(); j++) {
					JSONObject image = images.getJSONObject(j);
					WorkPlanImgVo vo = new WorkPlanImgVo();
					vo.setImgPath(image.optString("imgPath"));
					vo.setSlt(image.optString("slt"));
					// Each image records the plan's server id, which may be null.
					vo.setPid(plan.getId());
					imgData.add(vo);
				}
			}
			plan.setImgData(imgData);
			// An explicit imgCount wins; without one, the count of parsed images is used, so three
			// images and no imgCount give 3.
			plan.setImgCount(object.optInt("imgCount", imgData.size()));
			list.add(plan);
		}
		return list;
	}

	@Override
	public List<WorkPlanVo> parseJson(String json) throws Exception {
		// Delegates to parse so both entry points give the same result.
		return parse(json);
	}
}

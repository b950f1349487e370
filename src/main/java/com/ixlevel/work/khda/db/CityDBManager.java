/*
 * Loads the bundled province, city and district list into memory and answers lookups by code, by
 * parent code and by province name. The constructor parses the JSON into flat records and then
 * sorts them into three levels. A parent of 0 makes a province, a parent found among provinces
 * makes a city, and a parent found among cities makes a district. getInstance hands out one shared
 * instance and is synchronized so the file is not parsed twice by racing threads.
 */
package com.ixlevel.work.khda.db;

import android.content.Context;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.domain.CityVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区县数据，读自随应用发布的 res/raw/khda_city.json：
 * [{"id":行政区划代码,"name":名称,"pid":上级代码（省为 0）}]，按省、市、区县三级。
 */
public class CityDBManager {

	private static CityDBManager instance;

	private final List<CityVo> provinces = new ArrayList<CityVo>();
	private final List<CityVo> cities = new ArrayList<CityVo>();
	private final List<CityVo> areas = new ArrayList<CityVo>();

	public static synchronized CityDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new CityDBManager(context);
		}
		return instance;
	}

	public CityDBManager(Context context) {
		List<CityVo> all = new ArrayList<CityVo>();
		try {
			JSONArray array = new JSONArray(read(context.getResources().openRawResource(R.raw.khda_city)));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// pid is read with optInt, so an entry without a pid becomes 0 and is treated as a
				// province; a missing id or name throws and ends parsing.
				all.add(new CityVo(o.getInt("id"), o.getString("name"), o.optInt("pid")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (CityVo vo : all) {
			if (vo.getParentId() == 0) {
				provinces.add(vo);
			}
		}
		// The passes must run in this order because each one looks up parents in the list the
		// previous pass filled; a district whose pid is a city code lands in areas only once that
		// city is in cities.
		for (CityVo vo : all) {
			if (find(provinces, vo.getParentId()) != null) {
				cities.add(vo);
			}
		}
		for (CityVo vo : all) {
			if (find(cities, vo.getParentId()) != null) {
				areas.add(vo);
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream; testing > 0 also ends the loop on a zero-byte
			// read.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static CityVo find(List<CityVo> list, int id) {
		// A linear scan where the first match wins if a code appears twice in the list.
		for (CityVo vo : list) {
			if (vo.getId() == id) {
				return vo;
			}
		}
		return null;
	}

	private static List<CityVo> children(List<CityVo> list, int parentId) {
		List<CityVo> out = new ArrayList<CityVo>();
		for (CityVo vo : list) {
			if (vo.getParentId() == parentId) {
				out.add(vo);
			}
		}
		// An empty result becomes null, so callers of getCities and getAreas must check for null
		// before iterating.
		return out.isEmpty() ? null : out;
	}

	/** 全部省份 */
	public List<CityVo> getProvinces() {
		// Returns a copy so callers cannot change the cached province list.
		return new ArrayList<CityVo>(provinces);
	}

	/** 省份下的城市；没有时为 null */
	public List<CityVo> getCities(int provinceId) {
		return children(cities, provinceId);
	}

	/** 城市下的区县；没有时为 null */
	public List<CityVo> getAreas(int cityId) {
		return children(areas, cityId);
	}

	public CityVo getProvince(int code) {
		return find(provinces, code);
	}

	public CityVo getCity(int code) {
		return find(cities, code);
	}

	public CityVo getDistrict(int code) {
		return find(areas, code);
	}

	/** 按名称查找省份（如反地址解析得到的省名）；找不到时为 null */
	public CityVo findProvince(String name) {
		if (name == null) {
			return null;
		}
		for (CityVo vo : provinces) {
			if (name.equals(vo.getName())) {
				return vo;
			}
		}
		return null;
	}
}

/*
 * Parses the product-list JSON array into ProductVo objects with Gson. Fields missing from each
 * object keep their Java defaults, so num starts at 0.
 */
package com.ixlevel.work.sale.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.List;

/**
 * 商品列表（get_all_products）：[{"pid","productName","spec","description","unit","price"}]
 */
public class ProductListParser extends JsonParser<List<ProductVo>> {

	@Override
	public List<ProductVo> parseJson(String json) throws Exception {
		// The anonymous TypeToken subclass carries the full generic type. Without it, erasure
		// would leave Gson no element type for the list.
		return new Gson().fromJson(json, new TypeToken<List<ProductVo>>() {
		}.getType());
	}
}

/*
 * Keeps a list of KhDaVo by reference and returns the entry at a position. A position out of range
 * throws from List.get.
 */
package com.ixlevel.work.khda.adapter;

import com.ixlevel.work.khda.domain.KhDaVo;

import java.util.List;

/**
 * 旧版客户档案列表的数据：按位置取客户档案
 */
public class KhDaDataProvider {

	private final List<KhDaVo> items;

	public KhDaDataProvider(List<KhDaVo> items) {
		this.items = items;
	}

	public KhDaVo getItem(int position) {
		return items.get(position);
	}
}

/*
 * Keeps one process-wide, lazily created copy of the customer list in memory, backed by
 * FenJiuKhdaDao. Reads load from the table on first use, writes replace the memory copy and
 * persist it, and clear makes the next read reload. The list is read and replaced only through
 * synchronized methods on the single instance.
 */
package com.ixlevel.utils;

import android.content.Context;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.work.khda.db.FenJiuKhdaDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案缓存：内存中保存一份客户列表，并写入本地客户档案表（FenJiuKhdaDao）
 */
public class CustomerCache {

	private static CustomerCache instance;

	private Context context;
	private List<FenJiuKhdaVo> customers;

	private CustomerCache() {
	}

	public static synchronized CustomerCache getInstance() {
		if (instance == null) {
			instance = new CustomerCache();
		}
		return instance;
	}

	/**
	 * 从本地客户档案表载入缓存
	 */
	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
		customers = FenJiuKhdaDao.getInstance(this.context).queryAll();
	}

	/**
	 * 缓存中的客户列表（副本）；还没有载入时从本地表载入，没有数据时为空列表
	 */
	public synchronized List<FenJiuKhdaVo> getCustomers() {
		if (customers == null) {
			customers = FenJiuKhdaDao.getInstance(getContext()).queryAll();
		}
		// A fresh copy is returned each time, so callers can sort or edit it without touching the
		// cached list.
		return customers == null ? new ArrayList<FenJiuKhdaVo>() : new ArrayList<FenJiuKhdaVo>(customers);
	}

	/**
	 * 替换缓存的客户列表并写入本地表
	 */
	public synchronized void saveCustomers(List<FenJiuKhdaVo> list) {
		// The input is copied and a null list is stored as empty, so later changes to the caller's
		// list do not reach the cache.
		customers = list == null ? new ArrayList<FenJiuKhdaVo>() : new ArrayList<FenJiuKhdaVo>(list);
		FenJiuKhdaDao.getInstance(getContext()).insertAll(customers);
	}

	public void setCustomers(List<FenJiuKhdaVo> list) {
		saveCustomers(list);
	}

	private Context getContext() {
		// Before init, or after clear, the application instance is used so that the DAO can still
		// be opened.
		return context != null ? context : BaseApplication.getInstance();
	}

	/**
	 * 清空内存中的缓存（退出登录时）
	 */
	public synchronized void clear() {
		customers = null;
		context = null;
	}
}

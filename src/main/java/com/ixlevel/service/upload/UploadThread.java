/*
 * Runs uploads one record at a time on a background-priority thread. It blocks on a queue of
 * content Uris. A Uri whose id parses to -1 only asks for the database to be checked; any other
 * Uri names an upload row to load. When a Uri yields no record, it falls back to the newest
 * pending row. After running the record through the handler chain, it keeps taking the newest
 * pending row while the queue is empty and the network is connected. cancel sets a flag and
 * interrupts the thread, so a blocked take ends the loop.
 */
package com.ixlevel.service.upload;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.service.CoreService;
import com.ixlevel.service.upload.v2.TaskXinXiCaiJiImageHanlder;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 上传线程
 *
 */
public class UploadThread extends Thread {
	private final static String TAG = "com.ixlevel.service.upload.a";

	/**
	 * Checked after each pass and when take is interrupted. cancel sets it before interrupting.
	 */
	private boolean stopRequested = false;

	/**
	 * Set for every Uri taken and cleared by queryPendingCursor after one reset. Each trigger
	 * therefore gives rows of types 0, 10 and 11 one more attempt.
	 */
	private boolean resetRetryCount = false;

	private Context context;
	private Handler handler;
	private TaskHandlerChain handlerChain;
	private com.google.gson.Gson gson;

	private TaskUploadHanlder uploadTask;

	/**
	 * Uris come out in Uri's natural ordering, which compares their string forms, not in arrival
	 * order.
	 */
	private PriorityBlockingQueue<Uri> uriQueue = new PriorityBlockingQueue<Uri>();

	public UploadThread(Context context, Handler handler) {
		this.gson = new Gson();
		this.context = context;
		this.handlerChain = new TaskHandlerChain();
		this.handler = handler;

		// 添加文件的Md5码的提取
		this.handlerChain.addHandler(new TaskFileMd5Hanlder(context));

		this.handlerChain.addHandler(new TaskGeocodeHanlder(context));
		this.handlerChain.addHandler(new TaskAddUUIDHanlder(context));
		this.handlerChain.addHandler(new TaskSubmittedFileHanlder(context));

		this.handlerChain.addHandler(new TaskXinXiCaiJiImageHanlder(context));
		// 最后加上实际的上传任务
		this.uploadTask = new TaskUploadHanlder(context);
		// The upload handler is added last, so the earlier handlers work on each record first. The
		// chain never reaches it when an earlier handler returns null or a record with enabled
		// set.
		this.handlerChain.addHandler(uploadTask);
	}

	public void setUriQueue(PriorityBlockingQueue<Uri> uriQueue) {
		// run reads this field at each take, so a queue set while the thread is blocked is used
		// only after the current take returns.
		this.uriQueue = uriQueue;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {
				Uri uri;
				CoreService.DataInfo info = null;
				while (true) {
					uri = uriQueue.take();
					resetRetryCount = true;
					// parseId also returns -1 for a Uri with no path segment. A non-numeric last
					// segment throws, and the RuntimeException catch below absorbs that before the
					// loop resumes.
					if (ContentUris.parseId(uri) == -1L) {
						info = null;
						LogUtils.i(TAG, "有网络了，看看本地有没有需要上传的数据");
					} else {
						info = loadInfoFromUri(uri);
					}
					// 有最新插入的数据
					if (info != null) {
						break;
					} else {
						// 看看是否需要上传的数据
						info = queryNextInfo();
						if (info != null) {
							break;
						} else {
							LogUtils.i(TAG, "URI 和 数据库中没有获取到需要上传的数据");
						}
					}
				}
				// The chain's result is only logged; it does not change what happens next.
				CoreService.DataInfo bean = handlerChain.handle(info, handler);
				LogUtils.i(TAG, "上传成功了:----->" + bean);

				// 第一条数据上传完成之后，再次查询数据库看下后面还有没有数据
				CoreService.DataInfo dataInfo = queryNextInfo();
				// Drains the table one newest pending row at a time. It stops once queryNextInfo
				// returns null, which also happens as soon as a new Uri is queued.
				while (dataInfo != null) {
					handlerChain.handle(dataInfo, handler);
					dataInfo = queryNextInfo();
					LogUtils.i(TAG, "数据库中的数据----->" + dataInfo);
				}
				LogUtils.i(TAG, "没有数据可以上传 了----->");
			} catch (InterruptedException e) {
				// An interrupt without cancel is ignored, and the loop waits again.
				if (stopRequested) {
					return;
				}
			} catch (RuntimeException e) {
				// Runtime failures are printed and the thread keeps running; malformed _data JSON
				// in a row reached through queryNextInfo is one example.
				e.printStackTrace();
			}
			if (stopRequested) {
				return;
			}
		}
	}

	/**
	 * 查询下一条上传数据
	 * 
	 * @return
	 */
	private CoreService.DataInfo queryNextInfo() {
		CoreService.DataInfo result = null;
		// Queries only when nothing is queued and the network is up, so queued Uris take
		// precedence over draining.
		if (uriQueue.size() == 0 && NetworkUtils.isConnected(context)) {
			Cursor cursor = queryPendingCursor(context);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						result = buildDataInfo(cursor);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * 从Uri地址中获得上传信息实体
	 * 
	 * @param uri
	 * @return
	 */
	private CoreService.DataInfo loadInfoFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		// Returns null if the Uri matches no row or building the record throws. The cursor is
		// closed on both paths.
		Cursor query = context.getContentResolver().query(uri, null, null,
				null, null);
		if (query != null && query.moveToFirst()) {
			CoreService.DataInfo result = null;
			try {
				result = buildDataInfo(query);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (query != null && !query.isClosed()) {
					query.close();
				}
			}
			return result;
		}
		if (query != null && !query.isClosed()) {
			query.close();
		}
		return null;
	}

	/**
	 * 将当前查询到的Cursor封装为数据实体
	 * 
	 * @param cursor
	 * @return
	 * @throws FileNotFoundException
	 */
	private CoreService.DataInfo buildDataInfo(Cursor cursor)
			throws FileNotFoundException {
		CoreService.DataInfo info;
		long _id = cursor.getLong(cursor.getColumnIndex("_id"));
		String _url = cursor.getString(cursor.getColumnIndex("_url"));
		String _data = cursor.getString(cursor.getColumnIndex("_data"));
		String _imagePath = cursor.getString(cursor
				.getColumnIndex("imagePath"));
		String filePath = cursor
				.getString(cursor.getColumnIndex("file_path"));
		int _type = cursor.getInt(cursor.getColumnIndex("_type"));
		long _info_id = cursor.getLong(cursor.getColumnIndex("info_id"));
		// _data holds a JSON object of string values. It becomes both info.data and the initial
		// request params.
		HashMap<String, String> data = gson.fromJson(_data,
				new TypeToken<HashMap<String, String>>() {
				}.getType());
		int _retryCount = cursor.getInt(cursor
				.getColumnIndex("retry_count"));
		int _hashed = cursor.getInt(cursor.getColumnIndex("hash_md5"));
		info = new CoreService.DataInfo();
		// Any nonzero hash_md5 value counts as hashed.
		info.hashed = _hashed == 0 ? false : true;
		RequestParams param = new RequestParams(data);
		if (!TextUtils.isEmpty(filePath)) {
			// Each existing file in the comma-separated file_path is attached as Fujian plus its
			// index, and missing files are skipped. Example: a,b with only b present sends Fujian1
			// alone.
			String[] filePaths = filePath.split(",");
			info.filePaths = filePaths;
			for (int i = 0; i < filePaths.length; i++) {
				File file = new File(filePaths[i]);
                if (file.exists()) {
                    param.put("Fujian" + i, file, "file");
                }
            }
		}

		List<File> files = new ArrayList<File>();

		if (!TextUtils.isEmpty(_imagePath)) {
			// Image paths are attached as ImgPath plus their index in the split list, skipping
			// empty and missing entries. Example: x.jpg,,y.jpg sends ImgPath0 and ImgPath2. Only
			// these existing images go into files, which the success handling later deletes.
			String[] filePaths = _imagePath.split(",");
			info.imagePaths = filePaths;
			for (int i = 0; i < filePaths.length; i++) {
				if (TextUtils.isEmpty(filePaths[i])) {
					continue;
				}
				File file = new File(filePaths[i]);
				if (file.exists()) {
					param.put("ImgPath" + i, file, "image/jpeg");
					files.add(file);
				}
			}
		}
		info.recordId = _id;
		info.url = _url;
		info.infoId = _info_id;
		info.params = param;
		info.type = _type;
		info.data = data;
		info.files = files;
		info.retryCount = _retryCount;
		// 对于特殊的验证功能，进行处理，修改Action 为add
		if (info.type == 6) {
			// params was already filled from data, so action is set in both. The URL is then
			// replaced by a string resource.
			info.data.put("action", "add");
			info.params.put("action", "add");
			info.url = context.getString(R.string.xxcj_yan_zheng);
		}
		// 客户拜访使用 v3 接口
		if (info.type == 4) {
			// Type 4 records likewise take their URL from a string resource instead of the stored
			// _url.
			info.url = context.getString(R.string.sen_khbf_v3);
		}
		return info;
	}

	/**
	 * 每次触发上传只重置一次部分类型的重试次数，并查询最新一条待上传的数据
	 * 
	 * @return
	 */
	private Cursor queryPendingCursor(Context context) {
		// Runs at most once per taken Uri. It sets retry_count back to 0 for every row of types 0,
		// 11 and 10 so the query below can select them again.
		if (resetRetryCount) {
			resetRetryCount = false;
			ContentValues values = new ContentValues();
			values.put("retry_count", 0);
			String[] types = { "0", "11", "10" };
			int result = context
					.getContentResolver()
					.update(UploadVo.Upload.CONTENT_URI,
							values,
							"_type = ? or _type = ? or _type = ?", types);
			LogUtils.d(TAG, "更新定位，日志，异常" + result + "条");
		}
		// Pending means retry_count is null or below 1. Ordering by _id descending with LIMIT 1
		// returns only the newest such row.
		return context.getContentResolver().query(
				UploadVo.Upload.CONTENT_URI,
				null,
				"retry_count is null or retry_count < 1", null, "_id DESC LIMIT 1");
	}

	public void cancel() {
		// The flag is set before interrupting so the InterruptedException handler in run sees it
		// and returns.
		this.stopRequested = true;
		this.interrupt();
	}
}

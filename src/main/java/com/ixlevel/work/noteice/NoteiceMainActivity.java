/*
 * Loads notices page by page for the selected tab and appends later pages to one backing list
 * shown by an inline ArrayAdapter. Each request uses a NoteiceParser subclass that writes the raw
 * JSON into noteice_data right after parsing, so only parsable responses are cached; when the
 * callback gets code -2, it reads the cached page instead. The tab is captured when a request is
 * built and checked again in the callback, so responses for a tab the user has left are dropped.
 * show advances page only when a list arrived, and enables load-more only after a full page.
 */
package com.ixlevel.work.noteice;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.db.ChatDatabaseHelper;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.noteice.domain.NoteiceVo;
import com.ixlevel.work.noteice.parser.NoteiceParser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表：收到的（type 1）和我发布的（type 2），分页加载，每页的服务器原文缓存在 noteice_data 表中，
 * 没有网络时显示缓存。点一条打开 NoteiceShowActivity，发布打开 NoteiceSendActivity。
 */
public class NoteiceMainActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Page size sent to the server; a page with fewer items than this is treated as the last one.
	 */
	private static final int SIZE = 10;
	private XListView listView;
	private TextView msgText;
	private RadioGroup typeGroup;
	private ArrayAdapter<NoteiceVo> adapter;
	/**
	 * Backing list of the adapter, cleared and refilled in place so the adapter keeps the same
	 * reference.
	 */
	private final List<NoteiceVo> notices = new ArrayList<NoteiceVo>();
	/**
	 * 1 for received notices and 2 for published ones, set from the radio group.
	 */
	private int type = 1;
	/**
	 * Last page shown successfully; onLoadMore asks for the one after it.
	 */
	private int page = 1;

	@Override
	protected void initViews() {
		setContentView(R.layout.noteice_main_layout);
	}

	@Override
	protected void initListeners() {
		listView = (XListView) findViewById(R.id.listview);
		msgText = (TextView) findViewById(R.id.tv_msg);
		typeGroup = (RadioGroup) findViewById(R.id.rg_type);
	}

	@Override
	protected void loadData() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		typeGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	@Override
	protected void initLogic() {
		adapter = new ArrayAdapter<NoteiceVo>(context, R.layout.noteice_list_item, notices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.noteice_list_item, parent, false);
				}
				// Every row sets all three texts each time, so a reused view shows the current
				// notice.
				NoteiceVo vo = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_title)).setText(vo.getTitle());
				((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getPublisher());
				((TextView) convertView.findViewById(R.id.tv_time)).setText(vo.getTime());
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		// The first load shows a progress dialog, because load turns it on when the page is 1.
		load(1);
	}

	private void load(final int p) {
		RequestParams params = new RequestParams();
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("type", type + "");
		params.put("page", p + "");
		params.put("size", SIZE + "");
		// Captures the tab for this request so a later tab switch cannot change the cache key or
		// the display check.
		final int t = type;
		NoteiceParser parser = new NoteiceParser() {
			@Override
			public List<NoteiceVo> parseJson(String json) throws Exception {
				List<NoteiceVo> list = super.parseJson(json);
				// Runs during parsing, so only a response that parses without throwing is cached,
				// keyed by tab and page.
				saveCache(t, p, json);
				return list;
			}
		};
		requestData(new RequestVo(getString(R.string.get_noteice_list), params, parser),
				new DataCallback<List<NoteiceVo>>() {
					@Override
					public void processData(List<NoteiceVo> list, int code) {
						// Ignores results for a tab that is no longer selected, since a newer
						// request will fill the list.
						if (t != type) {
							return;
						}
						if (code == -2) {
							// Code -2 swaps in the cached page. Example: type 1 page 2 shows the
							// last cached page 2 of received notices, or nothing if none was
							// stored.
							list = readCache(t, p);
						}
						show(p, list);
					}
				}, p == 1, "正在加载数据...");
	}

	private void show(int p, List<NoteiceVo> list) {
		dismissProgressDialog();
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
		// Page 1 replaces the list and later pages append. Example: page 1 with 10 items, then
		// page 2 with 4, gives 14 rows and turns load-more off.
		if (p == 1) {
			notices.clear();
		}
		// A null list leaves page unchanged, so the next load-more retries the same page number.
		if (list != null) {
			notices.addAll(list);
			page = p;
		}
		// Exactly SIZE items keeps load-more on; if the following page comes back empty, it turns
		// off.
		listView.setPullLoadEnable(list != null && list.size() >= SIZE);
		adapter.notifyDataSetChanged();
		msgText.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void saveCache(int t, int p, String json) {
		SQLiteDatabase db = ChatDatabaseHelper.getInstance(context).getWritableDatabase();
		// Deleting before inserting keeps at most one cached row per tab and page.
		db.delete("noteice_data", "type = ? and page = ?", new String[]{t + "", p + ""});
		ContentValues values = new ContentValues();
		values.put("type", t);
		values.put("page", p);
		values.put("data", json);
		db.insert("noteice_data", null, values);
	}

	private List<NoteiceVo> readCache(int t, int p) {
		Cursor cursor = ChatDatabaseHelper.getInstance(context).getReadableDatabase().query("noteice_data",
				new String[]{"data"}, "type = ? and page = ?", new String[]{t + "", p + ""}, null, null, null);
		try {
			// A missing row and unparsable cached text both give null, which show treats as no
			// data.
			return cursor.moveToFirst() ? new NoteiceParser().parseJson(cursor.getString(0)) : null;
		} catch (Exception e) {
			return null;
		} finally {
			// Closed in finally on every path, including a parse failure.
			cursor.close();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than rb_send selects received notices, and every switch restarts at
		// page 1.
		type = checkedId == R.id.rb_send ? 2 : 1;
		load(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add) {
			// Any RESULT_OK return reloads from page 1, so a newly sent notice appears.
			startActivityForResult(new Intent(context, NoteiceSendActivity.class).putExtra("type", "noteice"), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			load(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Positions that do not hold a NoteiceVo are ignored.
		if (item instanceof NoteiceVo) {
			// The current tab is passed along as an int extra with the notice.
			startActivity(new Intent(context, NoteiceShowActivity.class).putExtra("noteice", (NoteiceVo) item)
					.putExtra("type", type));
		}
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one shown.
		load(page + 1);
	}
}

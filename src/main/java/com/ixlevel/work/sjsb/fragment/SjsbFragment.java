/*
 * Shows a paged list of data reports, either received or sent, and fetches the next page whenever
 * the list is scrolled to its end. setType clears the rows, resets paging and starts again at page
 * one; loadNextPage sends one request at a time, guarded by the loading flag and hasNext. Each
 * request remembers the type and page it asked for, so a reply that no longer matches the current
 * state is dropped and the current page is requested instead. A reply shorter than PAGE_SIZE ends
 * paging.
 */
package com.ixlevel.work.sjsb.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.sjsb.domain.SjsbVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 数据上报列表：type 0 发给我的，1 我发出的；滑到底部加载下一页
 */
public class SjsbFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Rows per request; a reply with fewer rows than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 10;

    private ListView listView;
    private ArrayAdapter<SjsbVo> adapter;
    private int type;
    /**
     * Number of pages already added to the adapter; the next request asks for page + 1.
     */
    private int page;
    /**
     * Becomes false after a short page or any failed request, which stops scroll-triggered loads
     * until setType runs again.
     */
    private boolean hasNext;
    /**
     * True while a request is in flight, so repeated scroll events cannot start a second one.
     */
    private boolean loading;

    public static SjsbFragment newInstance(int type) {
        SjsbFragment fragment = new SjsbFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        return new ListView(getActivity());
    }

    @Override
    protected void findViewByid(View view) {
        listView = (ListView) view;
    }

    @Override
    protected void setListener() {
        listView.setOnScrollListener(this);
    }

    @Override
    protected void processLogic() {
        adapter = new ArrayAdapter<SjsbVo>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                SjsbVo vo = getItem(position);
                // Received reports (type 0) name the sender, sent reports name the receivers.
                String who = type == 0 ? "发送人：" + vo.getSender() : "接收人：" + vo.getReceivers();
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        (TextUtils.isEmpty(vo.getTypeName()) ? "" : "【" + vo.getTypeName() + "】") + vo.getSubject());
                ((TextView) view.findViewById(android.R.id.text2)).setText(vo.getContent() + "\n" + who + "  " + vo.getTime()
                        + "\n图片" + vo.getImgCount() + "张  附件" + vo.getFileCount() + "个");
                return view;
            }
        };
        listView.setAdapter(adapter);
        // Starts the first load; when arguments are missing the fragment falls back to type 0.
        setType(getArguments() == null ? 0 : getArguments().getInt("type", 0));
    }

    /**
     * 切换显示发给我的（0）或我发出的（1），从第一页重新加载
     */
    public void setType(int type) {
        this.type = type;
        // Clearing rows and resetting page and hasNext before loading makes the new type start at
        // page 1 with an empty list.
        adapter.clear();
        page = 0;
        hasNext = true;
        loadNextPage();
    }

    private void loadNextPage() {
        // Skips while a request is running or after the last page has arrived.
        if (loading || !hasNext) {
            return;
        }
        loading = true;
        // Captured so the callback can tell whether the type or page changed while the request was
        // out.
        final int requestType = type;
        final int requestPage = page + 1;
        RequestParams params = new RequestParams();
        params.put("action", "GetReportList");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("type", type);
        params.put("page", page + 1);
        params.put("size", PAGE_SIZE);
        getDataFromServer(new RequestVo(getString(R.string.sjsb_url), params, new JsonParser<List<SjsbVo>>() {
            @Override
            public List<SjsbVo> parseJson(String json) throws Exception {
                return new Gson().fromJson(json, new TypeToken<List<SjsbVo>>() {
                }.getType());
            }
        }), new DataCallback<List<SjsbVo>>() {
            @Override
            public void processData(List<SjsbVo> data, int code) {
                loading = false;
                closeProgressDialog();
                // A stale reply, e.g. the type switched from 0 to 1 mid-request, is discarded and
                // the current page is fetched; loading was cleared just above, so that new request
                // can start.
                if (requestType != type || requestPage != page + 1) {
                    loadNextPage();
                    return;
                }
                // Only code 1 with a list counts as success; e.g. 10 rows keep hasNext true, while
                // 7 rows end paging.
                if (code == 1 && data != null) {
                    page++;
                    adapter.addAll(data);
                    hasNext = data.size() >= PAGE_SIZE;
                } else {
                    hasNext = false;
                    // Any failure stops paging; code -3 ends it without a toast.
                    if (code != -3) {
                        ToastUtils.show(getActivity(), "获取数据上报失败！");
                    }
                }
            }
        }, true, "正在加载数据...");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requires at least one row, so an empty list never starts a load from scrolling; the load
        // fires once the last row is visible.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View v) {
    }
}

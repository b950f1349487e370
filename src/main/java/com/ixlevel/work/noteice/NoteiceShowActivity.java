/*
 * Shows one notice passed in the launching Intent: its title, publisher, date and HTML body, with
 * an image grid and the first attached file in a list header and the reply list loaded from the
 * server below it. Replies go out through sendComment, which reloads the list through loadMessages
 * when the post succeeds. The attached file's download state lives in selectedFile. A background
 * thread queries the download provider, posts the new state to progressHandler on the main thread,
 * then messages that handler to relabel the button and progress bar. DownloadObserver starts that
 * thread again on every provider change, and toggleDownload acts on the same state.
 */
package com.ixlevel.work.noteice;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.FileVo;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.download.DownloadManager;
import com.ixlevel.download.Downloads;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.IntentUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.noteice.adapter.NoteiceImageAdapter;
import com.ixlevel.work.noteice.adapter.NoteiceMessageAdapter;
import com.ixlevel.work.noteice.domain.NoteiceMessageVo;
import com.ixlevel.work.noteice.domain.NoteiceVo;
import com.ixlevel.work.noteice.parser.NoteiceMessageParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

public class NoteiceShowActivity extends BaseActivity implements
        Runnable {

    private static String TAG = "NoteiceShowActivity";
    private TextView noteiceTitleTv;
    private TextView publisherTv;
    private TextView dateTv;
    private TextView replyTv;
    private LinearLayout bottomLayout;
    private TextView titleTv;
    private XListView listView;
    private NoteiceMessageAdapter messageAdapter;
    /**
     * Notice read from the "noteice" extra in initLogic; every later method dereferences it, so
     * the activity exits early when it is null or empty.
     */
    private NoteiceVo noteice;
    private List<NoteiceMessageVo> messages;
    private EditText replyEdit;
    /**
     * Taken from the "type" extra with a default of 1. Value 1 is the user's own notice view
     * ("我的通知"); any other value is the "我发布的通知" view, which hides the publisher and reply button
     * and uses another endpoint.
     */
    private int type;
    private Button sendButton;
    /**
     * First attached file of the notice. Its download id, state and progress are written by
     * toggleDownload and by runnables that refreshDownloadState posts to progressHandler, so all
     * writes happen on the main thread.
     */
    private FileVo selectedFile;

    private DownloadManager downloadManager;
    /**
     * Registered in initListeners and unregistered in onDestroy.
     */
    private DownloadObserver downloadObserver = null;

    private TextView fileNameTv;
    private LinearLayout fileLayout;
    private Button fileDownButton;
    private ProgressBar downloadProgress;
    private TextView progressTv;
    private TextView replyCountTv;
    private ExpandGridView imageGrid;

    @Override
    public void onClick(View v) {

        // The attachment name, its row and its button all share one toggle action, so a tap
        // anywhere on the file row behaves like the button.
        switch (v.getId()) {
            case R.id.btn_send:
                // 发送评论
                String content = replyEdit.getText().toString().trim();
                // The trimmed text is checked, so input made only of spaces is rejected before any
                // request is sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(getApplicationContext(),
                            "回复内容不能为空");
                    return;
                }
                sendComment(content);
                break;
            case R.id.tv_fj:
            case R.id.file_ll:
            case R.id.file_down_btn:
                toggleDownload();
                break;
            case R.id.tv_huifu:
                // 回复
                bottomLayout.setVisibility(View.VISIBLE);
                // The bottom bar has only just been made visible. The 300 ms delay lets it be laid
                // out before focus and the soft keyboard are requested for the edit box.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyEdit.setFocusable(true);
                        replyEdit.setFocusableInTouchMode(true);
                        replyEdit.requestFocus();
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(replyEdit, 0);
                    }
                }, 300);
                break;
        }
    }

    /**
     * Posts the login name, the reply text and the notice id. onStart and onFinish pair the
     * progress dialog around the request whatever its outcome.
     */
    private void sendComment(String content) {
        AsyncHttpClient httpClient = NetworkUtils.getHttpClient();
        String url = "http://www.server.example/oa" + getString(R.string.sendComment);
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("content", content);
        params.put("id", noteice.getId());
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("正在提交...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = "";
                try {
                    // If decoding fails, result stays empty and the reply is reported as failed.
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Success is judged only by the word "success" appearing anywhere in the response
                // body, since no status field is parsed. The list is then reloaded and the input
                // cleared.
                if (result.contains("success")) {
                    ToastUtils.show(getApplicationContext(),
                            "提交成功");
                    // 刷新列表
                    loadMessages();
                    replyEdit.setText("");
                } else {
                    ToastUtils.show(getApplicationContext(),
                            "提交失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtils.show(getApplicationContext(),
                        "提交失败");
            }
        });
    }

    @Override
    public void back(View v) {
        exitActivity();
    }

    @Override
    protected void initLogic() {
        Intent intent = getIntent();
        noteice = (NoteiceVo) getIntent().getSerializableExtra("noteice");
        // A missing "type" extra falls back to 1, the user's own notice view.
        type = intent.getIntExtra("type", 1);
        if (noteice == null || noteice.isEmpty()) {
            ToastUtils.show(getApplicationContext(),
                    "对象未找到！");
            exitActivity();
            return;
        }
        // Appending "" turns a null title into the text "null" instead of throwing.
        noteiceTitleTv.setText(noteice.getTitle() + "");
        if (type == 1) {
            publisherTv.setText(noteice.getPublisher() + "");
        } else {
            publisherTv.setText("");
            publisherTv.setVisibility(View.GONE);
            replyTv.setVisibility(View.GONE);
        }

        dateTv.setText(noteice.getTime() + "发布");
        // The header must exist before addHeaderView. setAdapter(null) then shows the header with
        // no reply rows until loadMessages' callback sets a message adapter.
        View headView = createHeaderView();
        loadMessages();
        listView.addHeaderView(headView, null, false);
        listView.setAdapter(null);
    }

    /**
     * Builds the list header from the notice. It also stores the file-row views and imageGrid in
     * fields, which progressHandler and toggleDownload use later.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(context).inflate(R.layout.noteice_show_head_layout, null);
        TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
        imageGrid = (ExpandGridView) view.findViewById(R.id.img_list_GV);

        fileLayout = (LinearLayout) view.findViewById(R.id.file_ll);
        fileLayout.setOnClickListener(this);
        fileNameTv = (TextView) view.findViewById(R.id.tv_fj);
        fileNameTv.setOnClickListener(this);
        fileDownButton = (Button) view.findViewById(R.id.file_down_btn);
        downloadProgress = (ProgressBar) view.findViewById(R.id.file_down_progress);
        progressTv = (TextView) view.findViewById(R.id.tv_progress);
        replyCountTv = (TextView) view.findViewById(R.id.tv_wdhf);
        if (type == 1) {
            replyCountTv.setText("我的回复");
        } else {
            replyCountTv.setText("全部回复");
        }
        // The notice body is HTML, so tags are rendered rather than shown as text.
        contentTv.setText(Html.fromHtml(noteice.getContent()));
        List<ImageVo> imgData = noteice.getImgData();
        List<FileVo> files = noteice.getFiles();

        // The file row is shown only when the notice has attachments. Its visibility also gates
        // DownloadObserver, so notices without files never re-query the provider.
        if (files != null && files.size() > 0) {
            fileLayout.setVisibility(View.VISIBLE);
            //只处理第一个文件
            selectedFile = files.get(0);
            // The provider query runs off the main thread. It uses this activity's run method,
            // which calls refreshDownloadState(selectedFile).
            new Thread(this).start();
            fileNameTv.setText(selectedFile.getName());
            fileDownButton.setOnClickListener(this);
        } else {
            fileLayout.setVisibility(View.GONE);
        }
        if (imgData != null && imgData.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            NoteiceImageAdapter imageAdapter = new NoteiceImageAdapter(context, imgData, true);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageGrid.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Runs on a background thread. It matches the download row by the file's full URL and hands
     * the row's id, status and percentage to the main thread. Posting the update and then calling
     * sendEmptyMessage on the same handler queues them in order, so handleMessage always sees the
     * updated selectedFile.
     */
    private void refreshDownloadState(final FileVo fileVo) {
        Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, null, "uri = ?",
                new String[]{
                        "http://www.server.example/oa" + fileVo.getUrl()},
                null);
        // Reads the row count before the try block, so a null cursor would throw here rather than
        // inside the guarded section.
        int count = cursor.getCount();
        LogUtils.logDebugObject(TAG, count);
        try {
            // Only the first matching row is read when several downloads share the URL.
            if (cursor.moveToFirst()) {
                final long downId = cursor
                        .getLong(cursor.getColumnIndexOrThrow("_id"));
                long total_bytes = cursor.getLong(cursor
                        .getColumnIndexOrThrow("total_bytes"));
                long current_bytes = cursor.getLong(cursor
                        .getColumnIndexOrThrow("current_bytes"));
                final int status = cursor
                        .getInt(cursor.getColumnIndexOrThrow("status"));
                LogUtils.logDebug(TAG, "下载状态:" + status);
                // For example, 500 of 2000 bytes gives 25.
                final int progress = computeProgress(total_bytes, current_bytes);
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileVo.setDownId(downId);
                        fileVo.setDownState(status);
                        fileVo.setProgress(progress);
                        selectedFile = fileVo;
                    }
                });
            } else {
                // With no matching row, the state is reset to 0 with id 0. That is the only
                // combination in which toggleDownload starts a new download.
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectedFile.setDownId(0L);
                        selectedFile.setDownState(0);
                        selectedFile.setProgress(0);
                    }
                });
            }
            // Skipped if reading a column throws, so the button and bar keep their old display in
            // that case.
            progressHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Created with the activity, so it runs on the main thread. It is the only place besides
     * toggleDownload that changes the button label.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            downloadProgress.setProgress(selectedFile.getProgress());
            progressTv.setText(selectedFile.getProgress() + "%");
            // Groups the numeric states by the button label they get. toggleDownload switches on
            // the same groups, so a state added in one switch must be added to the other.
            switch (selectedFile.getDownState()) {
                case 1:
                case 2:
                case 190:
                case 192:
                    //暂停按钮
                    fileDownButton.setText("暂停");
                    break;
                case 4:
                case 193:
                    //下载按钮
                    fileDownButton.setText("下载");
                    break;
                case 8:
                case 200:
                    //打开按钮
                    fileDownButton.setText("打开");
                    // In this group the bar and percentage are hidden with GONE, and the check
                    // below then leaves them hidden.
                    progressTv.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    break;
                case 16:
                case 412:
                    //重新下载
                    fileDownButton.setText("下载");
                    break;
                default:
                    //重新下载
                    fileDownButton.setText("下载");
                    break;
            }
            // Hides the bar at 0% unless a download is running, so a fresh file shows no empty
            // bar. For example, state 193 at 40 gives "下载" with a visible 40% bar, and state 1 at
            // 0 gives "暂停" with a visible 0% bar.
            if (selectedFile.getProgress() == 0 && !fileDownButton.getText().equals("暂停")) {
                downloadProgress.setVisibility(View.INVISIBLE);
                progressTv.setVisibility(View.INVISIBLE);
            } else if (!fileDownButton.getText().equals("打开")) {
                downloadProgress.setVisibility(View.VISIBLE);
                progressTv.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The name is appended to the download directory string as is, then both paths are made
     * canonical. A name such as "../a.pdf" that resolves outside the directory, or that resolves
     * to the directory itself, returns false. Canonicalisation errors also return false.
     */
    private boolean isInDownloadDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(DeviceUtils2.getDownloadDir()).getCanonicalPath();
            String path = new File(DeviceUtils2.getDownloadDir() + name).getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Acts on the current download state from selectedFile and sets the button label at once,
     * before the provider reports the change.
     */
    private void toggleDownload() {
        if (!isInDownloadDir(selectedFile.getName())) {
            ToastUtils.show(getApplicationContext(), "文件名无效");
            return;
        }
        switch (selectedFile.getDownState()) {
            case 0:
                // State 0 with a non-zero id does nothing. A new download is enqueued only after
                // refreshDownloadState found no provider row.
                if (selectedFile.getDownId() == 0) {
                    //文件存在就删除，重新下载，并存入下载ID
                    File file = new File(DeviceUtils2.getDownloadDir()
                            + selectedFile.getName());
                    // An older copy under the same name is deleted so that the new download gets
                    // that name.
                    if (file.exists()) {
                        file.delete();
                    }
                    Uri uri = Uri.parse("http://www.server.example/oa"
                            + selectedFile.getUrl());
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setDestinationInExternalFilesDir(BaseApplication.getInstance(), "dir",
                            selectedFile.getName());
                    long downId = downloadManager.enqueue(request);
                    selectedFile.setDownId(downId);
                    // State 1 and the label "暂停" are set locally so that a second tap pauses
                    // before the observer has refreshed the state.
                    selectedFile.setDownState(1);
                    selectedFile.setProgress(0);
                    selectedFile.setLocalPath(DeviceUtils2.getDownloadDir() + selectedFile.getName());
                    fileDownButton.setText("暂停");
                }
                break;
            case 1:
            case 2:
            case 190:
                //暂停
                downloadManager.pauseDownload(selectedFile.getDownId());
                fileDownButton.setText("下载");
                break;
            case 192:
                //暂停
                downloadManager.pauseDownload(selectedFile.getDownId());
                fileDownButton.setText("下载");
                break;
            case 4:
            case 193:
                //继续
                downloadManager.resumeDownload(selectedFile.getDownId());
                fileDownButton.setText("暂停");
                break;
            case 8:
            case 200:
                Intent intent = IntentUtils.getOpenFileIntent(
                        DeviceUtils2.getDownloadDir() + selectedFile.getName());
                // A null intent is treated as the local file being missing, and the same download
                // id is restarted instead.
                if (intent != null) {
                    startActivity(intent);
                } else {
                    //下载文件不存在，重新下载
                    downloadManager.restartDownload(selectedFile.getDownId());
                    Toast.makeText(getApplicationContext(), "本地文件不存在，正在重新下载",
                            Toast.LENGTH_LONG).show();
                    fileDownButton.setText("暂停");
                }
                break;
            case 16:
            case 412:
                //重新下载
                downloadManager.restartDownload(selectedFile.getDownId());
                fileDownButton.setText("暂停");
                break;
            // Any state not listed, including unknown provider values, only shows a toast.
            default:
                ToastUtils.show(getApplicationContext(), "未知错误");
                break;
        }
    }

    /**
     * Loads the reply list for this notice from the endpoint chosen by type. NoteiceMessageParser
     * parses the response, and the callback replaces the list adapter.
     */
    private void loadMessages() {
        RequestParams params = new RequestParams();
        params.put("id", noteice.getId());
        params.put("msid", BaseApplication.getInstance().getLoginName());
        String url;
        if (type == 1) {
            // 我的通知
            url = getString(R.string.get_noteiceMsg);
        } else {
            // 我发布的通知
            url = getString(R.string.notice_me_send);
        }
        RequestVo requestVo = new RequestVo(url, params,
                new NoteiceMessageParser());
        requestData(requestVo, new DataCallback<List<NoteiceMessageVo>>() {
            @Override
            public void processData(List<NoteiceMessageVo> obj,
                    int requestType) {
                // Request type 1 replaces the list only with a non-null result. In the user's own
                // view the adapter is set only when the first message has a non-empty reply list,
                // so otherwise the list keeps its previous adapter.
                if (requestType == 1) {
                    if (obj != null) {
                        messages = obj;
                        messageAdapter = new NoteiceMessageAdapter(context, messages);
                        if (type == 1) {
                            List<NoteiceMessageVo.Reply> reply = messages.isEmpty() ? null : messages.get(0)
                                    .getReply();
                            if (reply != null && !reply.isEmpty()) {
                                // 回复列表非空
                                listView.setAdapter(messageAdapter);
                            }
                        } else {
                            listView.setAdapter(messageAdapter);
                        }
                    }
                } else if (requestType == -4 || requestType == -3 || requestType == -2) {
                    messages = obj;
                    messageAdapter = new NoteiceMessageAdapter(context, messages);
                    listView.setAdapter(messageAdapter);
                }
                // Runs for every request type, so the loading dialog is always closed.
                dismissProgressDialog();
            }
        }, true, "正在加载数据");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListeners, so provider changes stop starting threads
        // once the activity is destroyed.
        getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override
    protected void loadData() {
        // Both pull actions are disabled, so the list is refreshed only through loadMessages.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        sendButton.setOnClickListener(this);
        replyTv.setOnClickListener(this);
    }

    /**
     * Besides binding views, this creates the download manager with access to all downloads. It
     * also registers the observer on the downloads URI with descendants included, so per-row
     * changes are reported too.
     */
    @Override
    protected void initListeners() {
        noteiceTitleTv = (TextView) findViewById(R.id.tv_ntc_title);
        publisherTv = (TextView) findViewById(R.id.tv_name);
        dateTv = (TextView) findViewById(R.id.tv_date);
        replyTv = (TextView) findViewById(R.id.tv_huifu);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        titleTv = (TextView) findViewById(R.id.title_tv);
        listView = (XListView) findViewById(R.id.listview);
        replyEdit = (EditText) findViewById(R.id.et_sendcontext);
        sendButton = (Button) findViewById(R.id.btn_send);
        downloadManager = new DownloadManager(context.getContentResolver(),
                context.getPackageName());
        downloadManager.setAccessAllDownloads(true);
        downloadObserver = new DownloadObserver(new Handler());
        getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true,
                downloadObserver);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.noteice_item_show_layout);
    }

    /**
     * A total of -1 gives 0. Otherwise the result is current * 100 / total with integer division,
     * so 1999 of 2000 bytes gives 99, and the result reaches 100 only when all bytes are done.
     */
    public int computeProgress(long total_bytes, long current_bytes) {
        if (total_bytes == -1) {
            return 0;
        }
        long value = current_bytes * 100 / total_bytes;
        return (int) value;
    }

    @Override
    public void run() {
        refreshDownloadState(selectedFile);
    }

    /**
     * onChange is delivered through the Handler passed in. Each change starts a fresh thread to
     * re-query the provider while the file row is visible.
     */
    public class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (fileLayout.getVisibility() == View.VISIBLE) {
                new Thread(NoteiceShowActivity.this).start();
            }
        }
    }
}

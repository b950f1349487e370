/*
 * Shows one approval request passed in through the intent, either an item approval (type 0) or a
 * leave approval (type 1), and lets the approver approve, forward or reject it, with an optional
 * drawn signature image. The request data and the approval progress loaded from the server fill
 * the screen. If that progress contains leave extensions, hasXuJia and xuJiaBiaoHao are set, and
 * every later submission goes to the extension endpoints instead. Each submission posts to the
 * server; a "success" result sets RESULT_OK and exits through exitActivity, which deletes the
 * signature file. For item approvals, an attachment can be downloaded: a ContentObserver on the
 * download table starts this Runnable, which reads the attachment's row and hands the progress to
 * progressHandler on the main thread.
 */
package com.ixlevel.work.shenpi;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.FileVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.download.DownloadManager;
import com.ixlevel.download.Downloads;
import com.ixlevel.im.ui.ChatActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.IntentUtils;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.shenpi.domain.ShenPiVo;
import com.ixlevel.work.shenqing.ShenQingShenPiSelectContactsActivity;
import com.ixlevel.work.shenqing.parser.ShenQingApprovalParser;
import com.ixlevel.work.shenqing.adapter.StateInfoAdapter;
import com.ixlevel.work.shenqing.domain.ShenQingProgressVo;
import com.ixlevel.work.shenqing.domain.StateInfo;
import com.ixlevel.work.shenqing.domain.XuJiaInfo;
import com.ixlevel.work.shenqing.domain.XuJiaProgressInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements Runnable only so that DownloadObserver can start a new Thread on this activity; run()
 * refreshes the attachment's download state off the main thread.
 */
public class ShenPiShowActivity extends BaseActivity implements Runnable {
    /**
     * Written from the display metrics just before the signature screen starts. Nothing in this
     * class reads them back.
     */
    public static int screenWidth;
    public static int screenHeight;

    // 审批类型
    private int shenpi_type;
    // 是否为审批完成
    private boolean isFinish = false;
    // 是否有续假
    private boolean hasXuJia = false;
    // 是否有工作流
    private boolean isWorkFlow = false;
    // 用于加载不同的审批状态数据
    private String shenpi_state_action;

    // 当前被选中的功能
    private int selectedFunton = 1;

    /**
     * Radio group and buttons belong to the agree dialog. They are inflated again each time
     * showAgreeDialog runs, so they only point at live views while that dialog exists.
     */
    private RadioGroup rg_fuction;

    private RadioButton rb_tongyi, rb_zhuanjiao;

    // 标题
    private TextView tvTitle;

    /**
     * Created when the approval progress arrives in loadApprovalState, and replaced on every
     * reload.
     */
    private StateInfoAdapter adapter;

    private ImageView ivAvatar;// 头像
    private TextView tvName;// 申请人
    private TextView tvBM;// 部门
    private TextView dateTv;// 时间

    private TextView tvType;// 类型
    private TextView tvTime;// 时间
    private TextView tvLiYou;// 理由
    private TextView tvLY;// 理由标签

    /**
     * Every submission path trims this text and refuses to send when it is empty. initLogic hides
     * it for finished approvals.
     */
    private EditText etContent; // 审批内容

    /**
     * Approve and reject buttons. Their click listener is this activity, attached in loadData.
     */
    private Button btnTongYi, btnBoHui; // 功能按钮
    private TextView btnSign;// 签字意见按钮
    private LinearLayout signLayout; // 底部按钮布局

    /**
     * Shows the main request's progress entries. Each leave extension gets its own list, created
     * in showXuJiaInfo.
     */
    private ExpandListView listView;// 进度条数据列表

    private RelativeLayout rlChat;// 发个人信息

    /**
     * Taken from the "data" extra in initLogic. showXuJiaInfo overwrites its gdlcId with the
     * extension's process id, so workflow submissions after that carry the extension's id.
     */
    private ShenPiVo curShenPi;// 当前"审批"对象
    /**
     * Login name returned by the contact picker (request code 101). It is sent as the receiver
     * when the approval is forwarded.
     */
    private String nextUserName;// 下一审批人

    // 签字图片路径
    private String paiZhaoPath;
    // 附件布局
    private LinearLayout fileLayout;
    // 下载的文件
    private FileVo downloadFile;

    // 有续假布局
    private LinearLayout xuJiaTopView;
    /**
     * Gets one inflated detail row per leave extension, while xuJiaTopView gets one progress list
     * per extension, both in showXuJiaInfo.
     */
    private LinearLayout xuJiaView;

    // 续假编号
    private String xuJiaBiaoHao;

    // 下载管理类
    private DownloadManager downloadManager;
    // 文件名textview
    private TextView attachmentNameTv;
    // 附件下载按钮
    private Button attachmentBtn;
    // 文件下载进度条
    private ProgressBar attachmentPb;
    // 下载进度
    private TextView tvProgressPb;

    // 图片显示选项
    private DisplayImageOptions headOptions;
    /**
     * Same settings as headOptions but without rounding. Used to show the local signature image.
     */
    private DisplayImageOptions imgOptions;

    /**
     * Builds the image options before the views are looked up. Avatars fall back to the same icon
     * while loading, for an empty URI or on failure, and are drawn with a corner radius of 50.
     */
    @Override
    protected void initViews() {
        // The layout must be set here, because initListeners calls findViewById on it and would
        // get null views otherwise.
        setContentView(R.layout.shenpi_show_layout);
        // 头像
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noteice_icon) // 加载图片时显示的图片
                .showImageForEmptyUri(R.drawable.noteice_icon) // uri为空时显示的图片
                .showImageOnFail(R.drawable.noteice_icon) // 加载图片失败后显示的图片
                .cacheInMemory(true) // 加载的图片是否缓存到内存中（默认：false）
                .cacheOnDisk(true) // 加载的图片是否缓存到SD卡上（默认：false）
                .displayer(new RoundedBitmapDisplayer(50))// 设置为圆角
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（默认false）
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // 附件图片查看
        imgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noteice_icon) // 加载图片时显示的图片
                .showImageForEmptyUri(R.drawable.noteice_icon) // uri为空时显示的图片
                .showImageOnFail(R.drawable.noteice_icon) // 加载图片失败后显示的图片
                .cacheInMemory(true) // 加载的图片是否缓存到内存中（默认：false）
                .cacheOnDisk(true) // 加载的图片是否缓存到SD卡上（默认：false）
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（默认false）
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Looks up the fixed views and starts the download observer. Click listeners are attached
     * later in loadData, and initLogic relies on these lookups having run first.
     */
    @Override
    protected void initListeners() {

        tvLY = (TextView) findViewById(R.id.tv_liyou_ts);
        // 头像
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        // 名字
        tvName = (TextView) findViewById(R.id.tv_name);
        // 部门
        tvBM = (TextView) findViewById(R.id.tv_bm);
        // 日期
        dateTv = (TextView) findViewById(R.id.date_tv);
        // 审批类型
        tvType = (TextView) findViewById(R.id.tv_shenpi_type);
        // 审批时间
        tvTime = (TextView) findViewById(R.id.tv_qingjia_shijian);

        // 请假理由
        tvLiYou = (TextView) findViewById(R.id.tv_liyou);
        // Signature-opinion text. It is also checked in onBackPressed to decide whether to warn
        // about unsent input.
        etContent = (EditText) findViewById(R.id.content_et);

        // 通过按钮
        btnTongYi = (Button) findViewById(R.id.btn_tongyi);

        btnBoHui = (Button) findViewById(R.id.btn_bohui);

        listView = (ExpandListView) findViewById(R.id.listview);

        rlChat = (RelativeLayout) findViewById(R.id.rl_chat);

        // 签字意见图片
        attachmentIv = (ImageView) findViewById(R.id.image);

        // Opens the signature drawing screen, and is hidden when the approval is already finished.
        btnSign = (TextView) findViewById(R.id.btn_qianziyijian);
        // Button bar that initLogic hides as a whole for finished approvals.
        signLayout = (LinearLayout) findViewById(R.id.ll_btns);
        // Receives the process line and either the title (type 0) or the leave type (type 1) in
        // initLogic.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        xuJiaView = (LinearLayout) findViewById(R.id.ll_xujia_content);
        xuJiaTopView = (LinearLayout) findViewById(R.id.ll_xujia_progress);

        // 初始化下载器
        initDownloader();

    }

    /**
     * 加载附件
     */
    private void initAttachmentView() {
        // Only called for item approvals. A null or empty attachment path hides the attachment
        // block, and fileLayout still gets assigned, which DownloadObserver relies on for its null
        // check.
        String fjPath = curShenPi.getFjPath();
        fileLayout = (LinearLayout) findViewById(R.id.file_ll);
        if (TextUtils.isEmpty(fjPath)) {
            fileLayout.setVisibility(View.GONE);
        } else {
            fileLayout.setVisibility(View.VISIBLE);
            // 文件下载
            attachmentNameTv = (TextView) findViewById(R.id.tv_fj);
            attachmentBtn = (Button) findViewById(R.id.file_down_btn);
            attachmentPb = (ProgressBar) findViewById(R.id.file_down_progress);
            tvProgressPb = (TextView) findViewById(R.id.tv_progress);

            // Takes the last path segment as the file name, e.g. "upload/2/report.doc" gives
            // "report.doc". A path without "/" is used whole.
            String[] fjArr = fjPath.split("/");
            String fjm = fjArr[fjArr.length - 1];
            // 设置附件名
            attachmentNameTv.setText(fjm);

            // Holds the path as received; the base address is prepended later when querying and
            // enqueuing the download. The same object carries the download id, state and progress
            // between toggleDownload, refreshDownload and progressHandler.
            downloadFile = new FileVo();
            downloadFile.setUrl(fjPath);
            downloadFile.setName(fjm);

            // 下载按钮
            attachmentBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleDownload();
                }

            });

        }

    }

    /**
     * Created in initDownloader and unregistered in onDestroy.
     */
    private DownloadObserver downloadObserver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the content resolver from delivering download changes to an activity that is gone.
        getContentResolver().unregisterContentObserver(downloadObserver);
    }

    /**
     * Sets up the download manager and starts watching the download table for changes, including
     * rows below the table URI (notifyForDescendants is true).
     */
    private void initDownloader() {
        // 初始化下载
        downloadManager = new DownloadManager(context.getContentResolver(),
                context.getPackageName());
        downloadManager.setAccessAllDownloads(true);

        // The Handler is created on the calling thread, so onChange is delivered on that thread's
        // looper instead of a binder thread.
        downloadObserver = new DownloadObserver(new Handler());
        getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true,
                downloadObserver);
        // Triggers one onChange right away so the attachment's current state is read. If the
        // attachment view is not set up yet, onChange returns at its fileLayout check.
        getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
    }

    /**
     * Single click handler for the chat row and the approve, signature and reject buttons, all
     * registered in loadData.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // With a fixed workflow the opinion is submitted straight to the workflow endpoint.
            // With a free process, the agree dialog lets the approver choose between finishing and
            // forwarding.
            case R.id.btn_tongyi:
                // 通过
                if (isWorkFlow) {
                    // 有工作流
                    submitByType();
                } else {
                    // 无工作流
                    showAgreeDialog();
                }

                break;
            case R.id.btn_bohui:
                showRejectConfirm();
                break;
            // Stores the screen size in the static fields, then opens the drawing screen with
            // request code 100. The chosen image path comes back in onActivityResult.
            case R.id.btn_qianziyijian:// 签字意见
                // 获取屏幕宽高
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;

                // 新建一个Intent对象
                intent = new Intent(context, ShenPiPaintActivity.class);
                startActivityForResult(intent, 100);
                break;
            // Opens a chat with the applicant, keyed by the applicant's login.
            case R.id.rl_chat:
                intent = new Intent(context, ChatActivity.class);
                intent.putExtra("userId", curShenPi.getProposerLogin());
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 根据不同的"审批"提交审批意见
     */
    private void submitByType() {
        // Chooses the workflow pass endpoint by approval type. Item approvals always use the item
        // action. Leave approvals use the extension action once showXuJiaInfo has found an
        // extension. Any other type does nothing.
        switch (shenpi_type) {
            case 0: // 事项审批
                submitItemPass();
                break;
            case 1:// 请假审批
                if (hasXuJia) {
                    submitXuJiaPass();
                } else {
                    submitLeave();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交有工作流的请假审批意见
     */
    private void submitLeave() {
        // Empty or whitespace-only opinions stop here with a toast, before the progress dialog is
        // shown.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        // Shown before the request is built. onFinish dismisses it whether the post succeeded or
        // failed.
        showProgressDialog("正在提交数据...");
        // Workflow leave pass: sqId is the application id and gdlcId the workflow id, which may
        // have been replaced by an extension's id in showXuJiaInfo.
        RequestParams params = new RequestParams();
        params.put("action", "leave_gdlc_pass");
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("sqId", curShenPi.getAppId());
        params.put("offer", content);
        params.put("gdlcId", curShenPi.getGdlcId());
        // The signature image is attached only when one was drawn. If the file cannot be opened,
        // the exception is only logged and the request still goes out without the image.
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            // 添加附件
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The full address is the base address followed by the path stored in the string resource.
        // The same resource serves all non-extension actions; only the action parameter differs.
        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.shenqing_shenpi),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    // The body is decoded as UTF-8 JSON. Only a "result" of "success" sets
                    // RESULT_OK and closes the screen; any other value shows the server's "msg". A
                    // body that is not JSON, or lacks "result" or "msg", throws and falls into the
                    // generic failure toast.
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    // Called for connection errors and non-2xx responses. The screen stays open,
                    // so the input can be sent again.
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.show(getApplicationContext(), "提交数据失败！");
                    }
                });
    }

    /**
     * 提交有工作流的续假审批意见
     */

    private void submitXuJiaPass() {
        // Same flow as submitLeave, but the extension number found in showXuJiaInfo replaces the
        // application id as sqId.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }

        // xuJiaBiaoHao is only set once the progress data has loaded and contained an extension.
        // Without it the request is not sent.
        if (TextUtils.isEmpty(xuJiaBiaoHao)) {
            ToastUtils.show(getApplicationContext(), "续假编号未找到，请重试！");
            return;
        }
        showProgressDialog("正在提交数据...");
        RequestParams params = new RequestParams();
        params.put("action", "xuJia_gdlc_pass");
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("sqId", xuJiaBiaoHao);
        params.put("offer", content);
        params.put("gdlcId", curShenPi.getGdlcId());
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Same endpoint as the other workflow actions; the server tells them apart by the action
        // value.
        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.shenqing_shenpi),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.show(getApplicationContext(), "提交数据失败！");
                    }
                });

    }

    /**
     * 提交有工作流的事项审批意见
     */
    private void submitItemPass() {
        // Workflow pass for item approvals, keyed by the application id.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        showProgressDialog("正在提交数据...");
        RequestParams params = new RequestParams();
        params.put("action", "item_gdlc_pass");
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("sqId", curShenPi.getAppId());
        params.put("offer", content);
        params.put("gdlcId", curShenPi.getGdlcId());
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.shenqing_shenpi),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.show(getApplicationContext(), "提交数据失败！");
                    }
                });

    }

    /**
     * Warns before leaving when an opinion was typed or a signature image exists, since neither
     * has been sent.
     */
    @Override
    public void onBackPressed() {
        // 提示是否保存未提交的数据
        String str = etContent.getText().toString().trim();
        boolean hasData = !TextUtils.isEmpty(str)
                || !TextUtils.isEmpty(paiZhaoPath);

        // 提示是否保存数据
        if (hasData) {
            createMessageDialog("提示", "您填写的数据还未提交，确定退出吗？", new MyDialog.MyDialogListener() {
                @Override
                public void onClickListener() {
                    // 删除文件
                    if (!TextUtils.isEmpty(paiZhaoPath)) {
                        // Deletes the image on a background thread, then exits at once.
                        // exitActivity also calls deleteZhePic, and both check that the file
                        // exists before deleting.
                        new Thread() {
                            public void run() {
                                super.run();
                                File file = new File(paiZhaoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            ;
                        }.start();
                    }
                    exitActivity();
                }
            }).show();
        } else {
            // With nothing entered, the default back handling runs and exitActivity is not called.
            super.onBackPressed();
        }

    }

    /**
     * 拒绝审核确认框
     */
    private void showRejectConfirm() {
        // The opinion is checked before the confirmation is shown, so an empty opinion never
        // reaches the dialog.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        // A plain text view serves as the dialog body, since MyDialog takes any view as its
        // content.
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText("确定驳回吗？");
        view.setTextSize(20);
        // Confirming calls submitReject; dismissing the dialog sends nothing.
        new MyDialog(context, "提示", view, new MyDialog.MyDialogListener() {

            @Override
            public void onClickListener() {
                submitReject();
            }
        }).show();
    }

    /**
     * 提交驳回
     */
    private void submitReject() {
        // 判断是否存在续假
        if (hasXuJia) {
            submitXuJiaReject();
            return;
        }

        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        // Reject action by type. For any other type no action parameter is added.
        switch (shenpi_type) {
            case 0: // 事项审批
                params.put("action", "i_reject");
                break;
            case 1: // 请假审批
                params.put("action", "l_reject");
                break;
            default:
                break;
        }
        // Reject sends the opinion as "objection", while the pass actions use "offer".
        params.put("id", curShenPi.getAppId());
        params.put("objection", content);
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.shenqing_shenpi),
                params, new AsyncHttpResponseHandler() {

                    // Unlike the other submissions, the progress dialog is shown from onStart,
                    // when the client actually begins the request.
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("正在提交数据...");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.show(getApplicationContext(), "提交失败！");
                    }
                });
    }

    /**
     * 驳回续假
     */
    private void submitXuJiaReject() {
        // Rejects an extension through its own endpoint, with the parameter names login, xjsqId
        // and yiJian.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }

        // Requires the extension number found in showXuJiaInfo.
        if (TextUtils.isEmpty(xuJiaBiaoHao)) {
            ToastUtils.show(getApplicationContext(), "续假编号未找到，请重试！");
            return;
        }
        showProgressDialog("正在提交数据...");
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("xjsqId", xuJiaBiaoHao);
        params.put("yiJian", content);
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Separate endpoint for rejecting an extension; no action parameter is sent.
        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.xujia_rejectend),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.show(getApplicationContext(), "提交数据失败！");
                    }
                });
    }

    /**
     * Every path that closes the screen through this method, including each successful submission,
     * first removes the local signature image.
     */
    @Override
    public void exitActivity() {
        // 删除文件
        deleteZhePic();
        super.exitActivity();
    }

    /**
     * 删除文件
     */
    private void deleteZhePic() {
        // Does nothing when no signature was drawn. The exists check avoids deleting a path that
        // is already gone.
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            File file = new File(paiZhaoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Only used for free-process approvals. The opinion must be non-empty before the choice dialog
     * opens.
     */
    private void showAgreeDialog() {
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }

        // 重置数据
        selectedFunton = 1;

        // The dialog layout is inflated fresh on each call, so the radio fields always point at
        // the current dialog.
        View agreeDialogView = LayoutInflater.from(context).inflate(
                R.layout.shenpi_tongyi_dialog, null);
        rb_tongyi = (RadioButton) agreeDialogView
                .findViewById(R.id.rb_tongyi);
        rb_zhuanjiao = (RadioButton) agreeDialogView
                .findViewById(R.id.rb_zhuanjiao);
        rg_fuction = (RadioGroup) agreeDialogView
                .findViewById(R.id.rg_funtion);
        rg_fuction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_tongyi maps to 0 (finish) and rb_zhuanjiao to 1 (forward). Because
                // selectedFunton is reset to 1 above, confirming without changing the selection
                // forwards the approval.
                switch (checkedId) {
                    case R.id.rb_tongyi:// 完成
                        selectedFunton = 0;
                        break;
                    case R.id.rb_zhuanjiao:// 转交
                        selectedFunton = 1;
                        break;

                    default:
                        break;
                }
            }
        });

        new MyDialog(context, "请选择", agreeDialogView, new MyDialog.MyDialogListener() {

            @Override
            public void onClickListener() {
                // 0 sends the final approval at once. 1 first picks the next approver; the forward
                // request is only sent from onActivityResult once a name comes back.
                switch (selectedFunton) {
                    case 0:// 完成
                        submitPassEnd();
                        break;
                    case 1:// 转交
                        selectNextApprover();
                        break;
                    default:
                        break;
                }

            }
        }).show();
    }

    /**
     * 审批转交
     */
    protected void selectNextApprover() {
        // Request code 101. A non-empty "username" in the result triggers submitPassTo.
        startActivityForResult(
                new Intent(context, ShenQingShenPiSelectContactsActivity.class),
                101);
    }

    /**
     * 转交给下一审批人
     */
    protected void submitPassTo() {
        // 判断是否存在续假
        if (hasXuJia) {
            passXuJiaTo();
            return;
        }

        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        showProgressDialog("正在提交数据...");
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        // Forward action by type. Any other type sends no action.
        switch (shenpi_type) {
            case 0: // 事项审批
                params.put("action", "i_pass_to");
                break;
            case 1: // 请假审批
                params.put("action", "l_pass_to");
                break;
            default:
                break;
        }
        params.put("id", curShenPi.getAppId());
        params.put("offer", content);
        // nextUserName was just set from the picker result, so it is non-empty here.
        params.put("approver", nextUserName);
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.shenqing_shenpi),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        // Unlike most handlers, this toast appends the HTTP status code, e.g. 500,
                        // or 0 when no response arrived.
                        ToastUtils.show(getApplicationContext(), "提交数据失败！" + arg0);
                    }
                });
    }

    /**
     * 续假转交给下一审批人
     */
    private void passXuJiaTo() {
        // Forwards an extension, naming the next approver as nextSprLogin, through the extension
        // forward endpoint.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        showProgressDialog("正在提交数据...");
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("xjsqId", xuJiaBiaoHao);
        params.put("yiJian", content);
        params.put("nextSprLogin", nextUserName);
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Extension forwarding has its own endpoint resource and sends no action parameter.
        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.xujia_pass_to),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.show(getApplicationContext(), "提交数据失败！" + arg0);
                    }
                });

    }

    /**
     * 完成审批
     */
    protected void submitPassEnd() {
        // 判断是否存在续假
        if (hasXuJia) {
            passXuJiaEnd();
            return;
        }

        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        showProgressDialog("正在提交数据...");
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        switch (shenpi_type) {
            case 0: // 事项审批
                params.put("action", "i_pass_end");
                break;
            case 1: // 请假审批
                params.put("action", "l_pass_end");
                break;
            default:
                break;
        }
        // The final pass sends only the application id and opinion, with no workflow id or
        // approver.
        params.put("id", curShenPi.getAppId());
        params.put("offer", content);
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.shenqing_shenpi),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.show(getApplicationContext(), "提交数据失败！");
                    }
                });
    }

    /**
     * 完成续假审批
     */
    private void passXuJiaEnd() {
        // Final approval of an extension. Both the opinion and the extension number are required
        // before anything is sent.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }

        if (TextUtils.isEmpty(xuJiaBiaoHao)) {
            ToastUtils.show(getApplicationContext(), "续假编号未找到，请重试！");
            return;
        }
        showProgressDialog("正在提交数据...");
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("xjsqId", xuJiaBiaoHao);
        params.put("yiJian", content);
        if (!TextUtils.isEmpty(paiZhaoPath)) {
            try {
                params.put("file", new File(paiZhaoPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Separate endpoint resource for finishing an extension.
        NetworkUtils.getClient().post("http://server.example/oa" + getString(R.string.xujia_passend),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] data) {
                        try {
                            String result = new String(data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(result);
                            String rs = jsonObject.getString("result");
                            if ("success".equals(rs)) {
                                ToastUtils.show(getApplicationContext(), "提交成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = jsonObject.getString("msg");
                                ToastUtils.show(getApplicationContext(),
                                        "提交失败！" + msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交失败！");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        ToastUtils.show(getApplicationContext(), "提交数据失败！");
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the earlier signature path and approver unchanged.
        if (resultCode != RESULT_OK) {
            // 结果不OK
            return;
        }

        switch (requestCode) {
            case 100:// 签字意见
                if (data == null) {
                    return;
                }
                // 获取签字文件路径
                paiZhaoPath = data.getStringExtra("path");
                if (!TextUtils.isEmpty(paiZhaoPath)) {
                    // 显示签字意见
                    ImageLoader.getInstance().displayImage(
                            "file:///" + paiZhaoPath, attachmentIv,
                            imgOptions);
                    attachmentIv.setVisibility(View.VISIBLE);
                }

                break;
            case 101:
                // 审核转交
                if (data == null) {
                    return;
                }
                // An empty or missing name means no approver was chosen, so nothing is submitted.
                nextUserName = data.getStringExtra("username");
                if (TextUtils.isEmpty(nextUserName)) {
                    // 未找到下一级审批人
                    return;
                }
                // Sent immediately after picking, with no further confirmation.
                submitPassTo();
                break;
            default:
                break;
        }
    }

    // 签字意见图片
    private ImageView attachmentIv;

    /**
     * Reads the intent extras: "type" (default 0), "isfinish" and "data". Fills the header,
     * type-specific details and title, then starts loading the approval progress. It uses views
     * found in initListeners.
     */
    @Override
    protected void initLogic() {
        shenpi_type = getIntent().getIntExtra("type", 0);

        isFinish = getIntent().getBooleanExtra("isfinish", false);
        // A finished approval is read-only: the opinion box, signature button and button bar are
        // hidden.
        if (isFinish) {
            // 已完成
            etContent.setVisibility(View.GONE);
            btnSign.setVisibility(View.GONE);
            signLayout.setVisibility(View.GONE);
        }
        curShenPi = (ShenPiVo) getIntent().getSerializableExtra("data");
        // Without the request object nothing can be shown, so the screen closes. The return keeps
        // the rest of the method from using null.
        if (curShenPi == null) {
            ToastUtils.show(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }

        String processName = curShenPi.getGdlcmc();
        String processType = curShenPi.getLclx();
        String content;
        // Any non-empty process type other than "自由流程" counts as a fixed workflow and shows its
        // process name. A null or empty type is treated as the free process.
        if (!TextUtils.isEmpty(processType)
                && !processType.equals("自由流程")) {
            // 有工作流
            isWorkFlow = true;
            content = "审批流程：" + processName + "\n";
        } else {
            isWorkFlow = false;
            content = "审批流程：自由流程" + "\n";
        }
        tvName.setText(curShenPi.getProposer() + "");
        tvBM.setText(curShenPi.getDept() + "");
        dateTv.setText(curShenPi.getSendTime() + "");

        // Type 0 shows the content in the reason field, hides the time block, adds the company
        // name if known, and sets up the attachment. Type 1 shows the leave details instead.
        switch (shenpi_type) {
            case 0: // 事项审批
                tvType.setText("事项审批");
                tvLiYou.setText(curShenPi.getContent() + "");
                tvTime.setVisibility(View.GONE);

                // 审批动态
                shenpi_state_action = "i_apprval_state_data";
                tvLY.setText("内容:");

                // 获取公司名称
                String jtbs = getIntent().getStringExtra("gsmc");
                // The "gsmc" extra holds a short code; getCompanyName maps it to a display name,
                // or returns an empty string when the extra is absent.
                String gsmc = getCompanyName(jtbs);

                if (TextUtils.isEmpty(gsmc)) {
                    tvTitle.setText(content + "标题："
                            + curShenPi.getTitle());
                } else {
                    tvTitle.setText(content + "公司名称："
                            + gsmc + "\n标题："
                            + curShenPi.getTitle());
                }

                // Only item approvals get the attachment block; for leave approvals fileLayout
                // stays null.
                initAttachmentView();
                break;
            case 1: // 请假审批
                tvType.setText("请假审批");
                // The leave reason is rendered as HTML, so markup in it is formatted rather than
                // shown literally.
                tvLiYou.setText(Html.fromHtml(curShenPi.getReason()
                        + ""));

                String startDate = DateUtils.formatTime(curShenPi
                        .getStartTime());
                String endDate = DateUtils
                        .formatTime(curShenPi.getEndTime());

                // 获取销假时间
                String destoryTime = curShenPi.getDestroyTime();
                String destoryTimesStr = "";
                // The leave-cancellation time and note are shown only when a cancellation time
                // exists. A missing note is shown as empty text after its label.
                if (!TextUtils.isEmpty(destoryTime)) {
                    // 存在销假时间
                    destoryTimesStr = "\n销假时间："
                            + DateUtils.formatTime(destoryTime);
                    // 销假备注
                    String xjbzStr = curShenPi.getXjbz();
                    if (TextUtils.isEmpty(xjbzStr)) {
                        xjbzStr = "";
                    }
                    destoryTimesStr += "\n销假备注：" + xjbzStr;
                }

                // E.g. 3 days gives "请假时间：3天", followed by the formatted start time, end time and
                // any cancellation lines, each on its own line.
                tvTime.setText("请假时间："
                        + curShenPi.getDays()
                        + "天\n开始时间："
                        + startDate
                        + "\n结束时间："
                        + endDate
                        + destoryTimesStr);

                shenpi_state_action = "l_apprval_state_data";
                tvLY.setText("理由:");

                tvTitle.setText(content + "类型："
                        + curShenPi.getType());

                break;

            default:
                break;
        }
        // 加载申请人头像
        String picPath = curShenPi.getHead();
        if (!TextUtils.isEmpty(picPath)) {
            // The avatar path is relative and gets the base address prepended. An empty path
            // leaves the view untouched.
            ImageLoader.getInstance().displayImage(
                    "http://server.example/oa" + picPath, ivAvatar, headOptions);
        }

        // 加载审批状态数据
        loadApprovalState();
    }

    /**
     * 根据缩写获取公司名称
     */
    private String getCompanyName(String jtbs) {
        // Null or empty input returns an empty string, which makes initLogic leave out the company
        // line. The two known codes map to display names; any other code is returned as given,
        // e.g. "abc" gives "abc".
        if (TextUtils.isEmpty(jtbs)) {
            return "";
        }
        String gsmc = jtbs;
        switch (jtbs) {
            case "yyjt":
                gsmc = "示例单位甲";
                break;
            case "jkyy":
                gsmc = "示例单位乙";
                break;
            default:
                break;
        }
        return gsmc;
    }

    /**
     * 加载审批状态数据
     */
    private void loadApprovalState() {
        // The action was chosen in initLogic by approval type. The approver from the request
        // object is sent along with the application id.
        RequestParams params = new RequestParams();
        params.put("action", shenpi_state_action);
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("id", curShenPi.getAppId());
        params.put("approver", curShenPi.getApprover());
        requestData(
                new RequestVo(getString(R.string.shenqing_shenpi),
                        params, new ShenQingApprovalParser()),
                new DataCallback() {

                    @Override
                    public void processData(Object paramObject,
                                            int paramInt) {
                        // The parser's result is cast to the progress object. A null result leaves
                        // the list and extension views as they were.
                        ShenQingProgressVo vo = (ShenQingProgressVo) paramObject;
                        if (vo != null) {
                            adapter = new StateInfoAdapter(
                                    context, vo.getStateInfo());
                            listView.setAdapter(adapter);

                            // 显示续假信息
                            showXuJiaInfo(vo);

                        }
                        // Runs for both null and non-null results, so the loading dialog is always
                        // closed.
                        dismissProgressDialog();
                    }
                }, true, "正在加载数据...");
    }

    /**
     * 显示续假信息
     */
    protected void showXuJiaInfo(ShenQingProgressVo vo) {
        // Called after each progress load. No extension entries means hasXuJia is false and
        // submissions use the normal endpoints.
        List<XuJiaInfo> xuJiaInfo = vo.getXuJiaInfo();
        if (xuJiaInfo == null || xuJiaInfo.isEmpty()) {
            hasXuJia = false;

            return;
        }

        // Set before the loop. From here on, every pass, forward and reject for this request goes
        // through the extension methods.
        hasXuJia = true;

        View childView = null;
        TextView xuJiaEndDateTv, liYouTv, xuJiaDaysTv, stateTv, splcTv;

        // Each entry overwrites xuJiaBiaoHao, isWorkFlow and the request's gdlcId. After the loop
        // they hold the values of the last entry, which the extension submissions then use.
        for (XuJiaInfo xuJiai : xuJiaInfo) {
            // 续假申请编号
            xuJiaBiaoHao = xuJiai.getXjsqId();

            childView = getLayoutInflater().inflate(
                    R.layout.xujia_content_layout, null);
            xuJiaEndDateTv = (TextView) childView
                    .findViewById(R.id.tv_xujia_end_date);
            liYouTv = (TextView) childView.findViewById(R.id.tv_liyou);

            xuJiaDaysTv = (TextView) childView
                    .findViewById(R.id.tv_xujia_days);

            stateTv = (TextView) childView.findViewById(R.id.tv_state);
            splcTv = (TextView) childView.findViewById(R.id.tv_splc);

            String gdlcmc = xuJiai.getGdlcmc();
            String lclx = xuJiai.getLclx();
            String gdlcStr;
            if (!TextUtils.isEmpty(lclx)
                    && !lclx.equals("自由流程")) {
                isWorkFlow = true;
                gdlcStr = "审批流程：" + gdlcmc;
            } else {
                isWorkFlow = false;
                gdlcStr = "审批流程：自由流程";
            }
            splcTv.setText(gdlcStr);

            // 续假天数
            xuJiaDaysTv.setText("续假天数：" + xuJiai.getXjDays() + "天");
            // 续假结束时间
            xuJiaEndDateTv.setText("续假结束时间："
                    + DateUtils.formatDate(xuJiai.getXjEndTime()));

            // The state line stays hidden unless the extension state is "拒绝".
            if ("拒绝".equals(xuJiai.getState())) {
                stateTv.setText("审批状态：" + xuJiai.getState());
                stateTv.setVisibility(View.VISIBLE);
            }
            // 续假理由
            liYouTv.setText(xuJiai.getXjReason());
            xuJiaView.addView(childView);

            // 获取审批流程编号
            String gdlcId = xuJiai.getGdlcId();

            curShenPi.setGdlcId(gdlcId);

            // 展示审批流程
            ExpandListView listView = new ExpandListView(this, null);
            listView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            List<StateInfo> stateInfos = new ArrayList<>();
            List<XuJiaProgressInfo> xuJiaProgress = xuJiai
                    .getXjsplc();
            if (xuJiaProgress == null || xuJiaProgress.isEmpty()) {
                // 审批流程为空
            } else {
                StateInfo si;
                for (XuJiaProgressInfo xuJiapi : xuJiaProgress) {
                    // Each extension progress entry is wrapped as a StateInfo, so the same adapter
                    // can show main and extension progress.
                    si = new StateInfo(xuJiapi);
                    stateInfos.add(si);
                }
            }

            // An extension without progress entries still gets an adapter, just with an empty
            // list.
            listView.setAdapter(new StateInfoAdapter(context, stateInfos));
            xuJiaTopView.addView(listView);
        }

    }

    /**
     * Attaches this activity as the click listener. onClick does nothing for these views until
     * this has run.
     */
    @Override
    protected void loadData() {
        // 发个人信息
        rlChat.setOnClickListener(this);

        // 通过
        btnTongYi.setOnClickListener(this);

        // 签字意见
        btnSign.setOnClickListener(this);

        // 驳回
        btnBoHui.setOnClickListener(this);
    }

// ----------------------------------------------------------------处理下载

    /**
     * 刷新进度条的Handler
     */
    private Handler progressHandler = new Handler() {
        // Runs on the thread that created the activity, after refreshDownload has posted the new
        // values, and redraws the progress, percentage and button label. Status codes are grouped
        // as in the code's own comments: waiting or running shows pause, paused or failed shows
        // download, and success shows open and hides the progress views.
        @Override
        public void handleMessage(Message msg) {
            if (downloadFile == null) {
                return;
            }
            attachmentPb.setProgress(downloadFile.getProgress());
            tvProgressPb.setText(downloadFile.getProgress() + "%");

            switch (downloadFile.getDownState()) {
                case 1: // 等待或下载中
                case 2:
                case 190:
                case 192:
                    attachmentBtn.setText("暂停");
                    break;
                case 4: // 已暂停
                case 193:
                    attachmentBtn.setText("下载");

                    break;
                case 16: // 下载失败
                case 412:
                    attachmentBtn.setText("下载");
                    break;
                case 8: // 下载成功
                case 200:
                    attachmentBtn.setText("打开");
                    tvProgressPb.setVisibility(View.GONE);
                    attachmentPb.setVisibility(View.GONE);
                    break;
                default:
                    attachmentBtn.setText("下载");
                    break;
            }

            // With no progress and the button not showing pause, e.g. before the first download or
            // after failing at 0%, the bar and percentage are hidden but keep their space.
            if (downloadFile.getProgress() == 0
                    && !attachmentBtn.getText().equals("暂停")) {
                attachmentPb.setVisibility(View.INVISIBLE);
                tvProgressPb.setVisibility(View.INVISIBLE);
            } else {
                attachmentPb.setVisibility(View.VISIBLE);
                tvProgressPb.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * A total of -1 gives 0. Otherwise the long product is divided and then narrowed, e.g. 512 of
     * 2048 bytes gives 51200 / 2048 = 25.
     */
    public int calcPercent(long total, long current) {
        if (total == -1)
            return 0;
        return (int) (current * 100 / total);
    }

    @Override
    public void run() {
        // Runs on a new thread for each change to the download table.
        refreshDownload(downloadFile);
    }

    /**
     * synchronized keeps threads started by quick successive changes from querying at the same
     * time. Rows are matched by the full download URI, i.e. the base address plus the attachment
     * path.
     */
    private synchronized void refreshDownload(final FileVo vo) {
        Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, null,
                "uri = ?", new String[]{"http://server.example/oa" + vo.getUrl()}, null);
        cursor.getCount();
        try {
            // A matching row supplies the id, sizes and status. The values are written into the
            // FileVo on the handler's thread, so the fields are only changed there.
            if (cursor.moveToFirst()) {
                final long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                long totalBytes = cursor.getLong(cursor
                        .getColumnIndexOrThrow("total_bytes"));
                long currentBytes = cursor.getLong(cursor
                        .getColumnIndexOrThrow("current_bytes"));
                final int state = cursor.getInt(cursor
                        .getColumnIndexOrThrow("status"));
                final int per = calcPercent(totalBytes, currentBytes);
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        vo.setDownId(id);
                        vo.setDownState(state);
                        vo.setProgress(per);
                        downloadFile = vo;
                    }
                });
            } else {
                // Without a matching row, the attachment is reset to id 0, state 0 and progress 0,
                // which lets toggleDownload start a new download.
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadFile.setDownId(0);
                        downloadFile.setDownState(0);
                        downloadFile.setProgress(0);
                    }
                });
            }

            // Sent after the post above on the same handler, so handleMessage runs after the new
            // values are stored.
            progressHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when a column lookup throws.
            cursor.close();
        }
    }

    /**
     * Acts on the state last stored by refreshDownload: pause while waiting or running, resume
     * when paused, restart after failure, open when done, and start a new download when nothing is
     * known yet. The button label is set at once, before the observer reports the change.
     */
    private void toggleDownload() {
        switch (downloadFile.getDownState()) {
            case 1: // 等待或下载中
            case 2:
            case 190:
            case 192:
                downloadManager.pauseDownload(downloadFile.getDownId());
                attachmentBtn.setText("下载");
                break;
            case 4: // 已暂停
            case 193:
                downloadManager.resumeDownload(downloadFile.getDownId());
                attachmentBtn.setText("暂停");
                break;
            case 16: // 下载失败
            case 412:
                downloadManager.restartDownload(downloadFile.getDownId());
                attachmentBtn.setText("暂停");
                break;
            case 8: // 下载成功
            case 200:
                // Opens the file saved under the download folder. If no intent comes back, the
                // download is restarted instead.
                Intent intent = IntentUtils.getOpenFileIntent(DeviceUtils2.getDownloadPath()
                        + downloadFile.getName());
                if (intent != null) {
                    startActivity(intent);
                } else {
                    downloadManager.restartDownload(downloadFile.getDownId());
                    Toast.makeText(getApplicationContext(),
                            "本地文件不存在，正在重新下载", Toast.LENGTH_LONG).show();
                    attachmentBtn.setText("暂停");
                }
                break;
            case 0:
                // Only starts a download when no download id is recorded, so a row that only lost
                // its state is not enqueued twice.
                if (downloadFile.getDownId() == 0) {
                    // 未下载任何文件
                    // 首先删除已存在的文件
                    File oldFile = new File(DeviceUtils2.getDownloadPath()
                            + downloadFile.getName());
                    // Removes any file left at the target name before the new download starts.
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }

                    // 执行下载
                    Uri srcUri = Uri.parse("http://server.example/oa"
                            + downloadFile.getUrl());
                    DownloadManager.Request request = new DownloadManager.Request(srcUri);
                    // 设置保存本地文件
                    request.setDestinationInExternalFilesDir(
                            BaseApplication.getInstance(), "dir",
                            downloadFile.getName());
                    long id = downloadManager.enqueue(request);
                    downloadFile.setDownId(id);

                    // State 1 is set at once, so a second tap pauses before the observer's first
                    // update arrives.
                    downloadFile.setDownState(1);
                    downloadFile.setProgress(0);
                    downloadFile.setLocalPath(DeviceUtils2.getDownloadPath()
                            + downloadFile.getName());

                    attachmentBtn.setText("暂停");

                }
                break;
            default:
                // Any status not listed above only shows a toast.
                ToastUtils.show(getApplicationContext(), "未知错误");
                break;
        }
    }

    /**
     * 观察下载监听
     */
    public class DownloadObserver extends ContentObserver {
        /**
         * The handler passed in decides which thread receives onChange.
         */
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Stays null until initAttachmentView runs, which only happens for item approvals, so
            // changes are ignored before then and for leave approvals.
            if (fileLayout == null) {
                return;
            }
            // 更新文件下载状态
            if (fileLayout.getVisibility() == View.VISIBLE) {
                new Thread(ShenPiShowActivity.this).start();
            }
        }
    }

}

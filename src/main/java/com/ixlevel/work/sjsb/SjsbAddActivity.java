/*
 * Screen for composing a report with a title, content, an optional type, recipients, images and
 * file attachments, and for queuing it for upload. initListeners binds the views, initLogic builds
 * the adapters and fetches the type list, and loadData attaches the click and selection listeners.
 * initLogic uses views bound in initListeners, so the base class must call initListeners first.
 * submit validates the form and inserts a row into the upload content provider. It then registers
 * a receiver that matches broadcasts by that row's id and drives the upload dialog.
 * onActivityResult handles three request codes: 0 for the camera, 1 for the file picker and 2 for
 * recipient selection.
 */
package com.ixlevel.work.sjsb;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.db.UserDao;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.FileUtils;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.widget.UpLoadDialog;
import com.ixlevel.work.select_users.SelectUsersMainActivity;
import com.ixlevel.work.sjsb.adapter.SjsbFileAdapter;
import com.ixlevel.work.sjsb.adapter.SjsbImageAdapter;
import com.ixlevel.work.sjsb.adapter.SjsbTypeAdapter;
import com.ixlevel.work.sjsb.domain.SjsbTypeVo;
import com.ixlevel.work.sjsb.parser.SjsbTypeParser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SjsbAddActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener {

    private Spinner typeSpinner;

    private Button sendButton;

    private TextView usersText;

    private ImageButton selectContactsButton;

    private EditText titleEdit;

    private EditText contentEdit;

    private ExpandGridView imageGrid;

    private Button fileButton;

    private ExpandListView fileList;

    /**
     * Entries for compressed images shown in the grid; compressImage appends to it and removeImage
     * deletes from it.
     */
    private List<ImageVo> images;

    /**
     * Local paths of the chosen attachments; submit joins them with commas.
     */
    private List<String> files;

    /**
     * Recipient ids from the selection screen. This stays null until a selection returns, and
     * submit refuses to send while it is null or empty.
     */
    private List<String> members;

    private UploadProgressReceiver uploadReceiver;

    private SjsbTypeAdapter typeAdapter;

    private SjsbImageAdapter imageAdapter;

    private SjsbFileAdapter fileAdapter;

    /**
     * Path of the last picked attachment, reset to "" when the picker is cancelled.
     */
    private String filePath;

    private UpLoadDialog uploadDialog;

    /**
     * Id of the selected spinner type; submit sends it only when it is non-empty.
     */
    private String typeId;

    /**
     * Path of the last camera capture, reset to "" when the camera is cancelled.
     */
    private String pendingImagePath;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_file:
                openFilePicker();
                break;
            case R.id.btn_send:
                submit();
                break;
            case R.id.select_contacts_btn:
                Intent intent = new Intent(this, SelectUsersMainActivity.class);
                // Request code 2 routes the returned member list to the case 2 branch of
                // onActivityResult.
                startActivityForResult(intent, 2);
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order (title, content, recipients), and the first failure shows a toast and
     * stops without queuing anything.
     */
    private void submit() {
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(getApplicationContext(), "标题不能为空！");
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "内容不能为空！");
            return;
        }
        if (members == null || members.isEmpty()) {
            ToastUtils.show(getApplicationContext(), "接收人不能为空！");
            return;
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("action", "Report");
        paramMap.put("subject", title);
        paramMap.put("content", content);
        paramMap.put("login", BaseApplication.getInstance().getLoginName());
        paramMap.put("receivers", TextUtils.join(",", members));

        if (!TextUtils.isEmpty(typeId)) {
            paramMap.put("typeId", typeId);
        }
        // The text fields are serialized as one JSON object, which is stored in the "_data"
        // column.
        String paramJson = new Gson().toJson(paramMap);

        // 图片
        StringBuilder imageBuilder = new StringBuilder();
        // The paths are joined with commas and the trailing comma is removed, so two images give
        // "a.jpg,b.jpg". With no images, deleteCharAt is skipped and the value stays an empty
        // string.
        if (images != null && !images.isEmpty()) {
            for (ImageVo imageVo : images) {
                imageBuilder.append(imageVo.getLocalPath() + "");
                imageBuilder.append(',');
            }
            imageBuilder.deleteCharAt(imageBuilder.length() - 1);
        }

        // 附件
        StringBuffer fileBuffer = new StringBuffer();
        // The attachments are joined the same way as the images, comma-separated with no trailing
        // comma.
        if (files != null && !files.isEmpty()) {
            for (String file : files) {
                fileBuffer.append(file + "");
                fileBuffer.append(',');
            }
            fileBuffer.deleteCharAt(fileBuffer.length() - 1);
        }

        ContentValues values = new ContentValues();
        values.put("_url", getString(R.string.sjsb_url));
        values.put("_data", paramJson);
        values.put("file_path", fileBuffer.toString());
        values.put("imagePath", imageBuilder.toString());
        // _type 14 is the same value the receiver requires on progress broadcasts, which ties them
        // to this kind of upload.
        values.put("_type", 14);
        values.put("_state", -1);
        values.put("info_id", 0);
        Uri uri = getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);
        // If the insert returns null, no receiver is registered and no dialog appears, so the tap
        // has no visible effect.
        if (uri != null) {
            // The new row id becomes the key the receiver compares against each broadcast's "_id"
            // extra.
            long id = ContentUris.parseId(uri);
            LogUtils.logError("SjsbAddActivity", "上传的唯一编号是：---- " + id);
            registerUploadReceiver(id);
            uploadDialog = new UpLoadDialog(context, "正在上传",
                    new UpLoadDialog.MyDialogListener() {

                        @Override
                        public void onClickListener() {
                            // The dialog's button closes the screen, so any result set by the
                            // receiver is delivered when it finishes.
                            exitActivity();
                        }
                    });
            uploadDialog.show();
        }
    }

    private void registerUploadReceiver(long id) {
        // 动态注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixlevel.jiuzhouxing.uploadReceiver");
        // The receiver is registered at the highest priority for the upload broadcast action, and
        // a new receiver replaces the field on each successful submit.
        filter.setPriority(Integer.MAX_VALUE);
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        uploadReceiver = new UploadProgressReceiver(id);
        registerReceiver(uploadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because a receiver exists only after a submit whose insert
        // succeeded.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
    }

    /**
     * Reacts only to broadcasts whose "_id" matches the row inserted by submit.
     */
    private class UploadProgressReceiver extends BroadcastReceiver {
        private long uploadId = 0;

        public UploadProgressReceiver(long id) {
            uploadId = id;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            if (TextUtils.isEmpty(state)) {
                return;
            }
            // Progress broadcasts must carry type 14, but success broadcasts are matched by id
            // alone.
            int type = intent.getIntExtra("type", 0);
            if (state.equals("progress") && type == 14) {
                // The progress value is read from an extra whose key is the state string itself,
                // that is "progress".
                int progress = intent.getIntExtra(state, 0);
                long id = intent.getLongExtra("_id", 0);
                if (uploadId == id) {
                    uploadDialog.setProgress(progress);
                    LogUtils.logError("SjsbAddActivity", "上传进度：" + progress);
                }
            } else if (state.equals("success")) {
                long id = intent.getLongExtra("_id", 0);
                if (uploadId == id) {
                    // On success the dialog shows 100 and its button reads "确定". RESULT_OK is set
                    // so a caller that started this screen for a result sees success once the
                    // screen closes.
                    uploadDialog.setProgress(100);
                    uploadDialog.setBtnMsg("确定");
                    SjsbAddActivity.this.setResult(RESULT_OK);
                }
            }
        }
    }

    @Override
    protected void initLogic() {
        // The lists are created before the adapters are built, so later appends and removals never
        // hit null.
        images = new ArrayList<ImageVo>();
        files = new ArrayList<String>();
        imageAdapter = new SjsbImageAdapter(context, images, false);
        imageGrid.setAdapter(imageAdapter);
        fileAdapter = new SjsbFileAdapter(context, files);
        fileList.setAdapter(fileAdapter);

        RequestParams params = new RequestParams();
        params.put("action", "GetReportType");
        params.put("login", BaseApplication.getInstance().getLoginName());
        requestData(new RequestVo(getString(R.string.sjsb_url), params, new SjsbTypeParser()),
                new DataCallback<List<SjsbTypeVo>>() {
                    @Override
                    public void processData(List<SjsbTypeVo> paramObject,
                                            int paramInt) {
                        // The callback codes are 1 for success, -2 for a network failure and -4
                        // for an unregistered phone. Each handled branch dismisses the loading
                        // dialog opened by requestData (success does so inside fillTypeSpinner),
                        // but other codes leave it showing.
                        switch (paramInt) {
                            case 1:
                                fillTypeSpinner(paramObject);
                                break;
                            case -2:
                                ToastUtils.show(getApplicationContext(),
                                        "获取类型失败！请检查网络连接");
                                dismissProgressDialog();
                                break;
                            case -4:
                                ToastUtils.show(getApplicationContext(),
                                        "您的手机没有注册，请注册后使用");
                                dismissProgressDialog();
                                break;
                            default:
                                break;
                        }
                    }
                }, true, "正在加载数据...");
    }

    /**
     * Builds the spinner from the fetched types with a "请选择" prompt entry first.
     */
    private void fillTypeSpinner(List<SjsbTypeVo> datas) {
        // A null result still yields a spinner holding only the prompt entry.
        if (datas == null) {
            datas = new ArrayList<SjsbTypeVo>();
        }

        SjsbTypeVo vo = new SjsbTypeVo();
        vo.setName("请选择");
        // The prompt is inserted at index 0 so the spinner starts on it. This mutates the list
        // received from the parser.
        datas.add(0, vo);
        typeAdapter = new SjsbTypeAdapter(context,
                android.R.layout.simple_spinner_item, datas);
        typeSpinner.setAdapter(typeAdapter);
        typeAdapter.setDropDownLayout(android.R.layout.simple_spinner_dropdown_item);
        dismissProgressDialog();
    }

    /**
     * 选择文件
     */
    private void openFilePicker() {
        // Any MIME type from any app that returns an openable item is accepted, and the result
        // comes back under request code 1.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择"),
                    1);
        } catch (ActivityNotFoundException ex) {
            // If no app can handle the chooser, the user is only shown a toast.
            ToastUtils.show(getApplicationContext(), "请安装一个文件管理器");
        }
    }

    @Override
    protected void loadData() {
        // All buttons share onClick, which dispatches on the view id.
        fileButton.setOnClickListener(this);
        selectContactsButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        typeSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void initListeners() {
        // Binds the view fields; initLogic and loadData rely on these being set.
        typeSpinner = (Spinner) findViewById(R.id.spinner);
        sendButton = (Button) findViewById(R.id.btn_send);
        usersText = (TextView) findViewById(R.id.users_tv);
        selectContactsButton = (ImageButton) findViewById(R.id.select_contacts_btn);
        titleEdit = (EditText) findViewById(R.id.title_et);
        contentEdit = (EditText) findViewById(R.id.content_et);
        imageGrid = (ExpandGridView) findViewById(R.id.img_list_GV);
        fileButton = (Button) findViewById(R.id.btn_file);
        fileList = (ExpandListView) findViewById(R.id.listview);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.sjsb_add_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, only the path tied to that request is cleared, and recipients stay as they
        // were.
        if (resultCode != RESULT_OK) {
            // 让变量恢复
            switch (requestCode) {
                case 0:
                    pendingImagePath = "";
                    break;
                case 1:
                    filePath = "";
                    break;
                default:
                    break;
            }
            return;
        }
        switch (requestCode) {
            case 0:// 拍摄
                // If the camera returns no intent, the pendingImagePath value held before the call
                // is used.
                if (data != null) {
                    pendingImagePath = data.getStringExtra("path");
                }
                if (!TextUtils.isEmpty(pendingImagePath)
                        && !TextUtils.isEmpty(pendingImagePath)) {
                    compressImage(pendingImagePath);
                }
                break;
            case 1:// 附件
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                // FileUtils converts the content Uri to a path. An empty result shows "文件未找到！" and
                // adds nothing.
                filePath = FileUtils.getFilePath(this, uri);
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.show(getApplicationContext(), "文件未找到！");
                    return;
                }

                // After the path is appended, the list is refreshed and the button text shows the
                // new attachment count.
                files.add(filePath);
                fileAdapter.notifyDataSetChanged();
                updateFileCount();
                break;
            case 2:// 添加成员
                UserDao dao = UserDao.getInstance(getApplicationContext());
                if (data == null) {
                    // With no returned data the previous recipients are kept.
                    return;
                }
                // The returned ids replace the recipient list rather than adding to it.
                members = data.getStringArrayListExtra("newmembers");
                StringBuilder builder = new StringBuilder();
                if (members != null && members.size() > 0) {
                    // Null ids are skipped. The logged-in user's id resolves through
                    // loadCurrentUser, and other ids resolve through UserDao. When no user is
                    // found, the raw id is shown instead.
                    for (String userId : members) {
                        if (userId == null) {
                            continue;
                        }
                        User user;
                        if (userId.equals(BaseApplication.getInstance()
                                .getLoginName())) {
                            user = BaseApplication.getInstance()
                                    .loadCurrentUser();
                        } else {
                            user = dao.getUserById(userId);
                        }

                        if (user != null) {
                            builder.append(user.getName());
                            // Every entry is followed by a comma, so two users display as "A,B,".
                            builder.append(',');
                        } else {
                            builder.append(userId);
                            builder.append(',');
                        }
                    }
                }
                usersText.setText(builder);
                break;
            default:
                break;
        }
    }

    private void updateFileCount() {
        // The button caption becomes the plain attachment count, for example "2".
        fileButton.setText("" + files.size());
    }

    /**
     * Shows a progress dialog, then runs the compression handler with a timestamp and the source
     * path as header text. The callback appends the resulting path as a new ImageVo and pushes the
     * list to the grid adapter.
     */
    public void compressImage(String path) {
        showProgressDialog("正在处理图片...");
        new ImageCompressAddTimeWaterHandler.Builder(this)
                .setTimestampEnabled(true).setSourcePath(path)
                .setHeaderText(path)
                .setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {

                    @Override
                    public void onCompressed(String path) {
                        // If the screen is finishing when compression completes, the result is
                        // dropped.
                        if (isFinishing()) {
                            return;
                        }
                        ImageVo vo = new ImageVo();
                        vo.setLocalPath(path);
                        if (images == null) {
                            images = new ArrayList<ImageVo>();
                        }
                        images.add(vo);
                        imageAdapter.setImages(images);
                        dismissProgressDialog();
                    }
                }).applyFooter();
    }

    public void openCamera() {
        // Request code 0 sends the capture to the case 0 branch of onActivityResult.
        CameraLauncher.startCamera(this, 0);
    }

    public void removeImage(ImageVo image) {
        // Only the list changes here; the grid is not notified by this method.
        images.remove(image);
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
        // Stores the id of whichever type entry is selected, including the leading prompt entry.
        SjsbTypeVo typeVo = (SjsbTypeVo) arg0
                .getItemAtPosition(arg2);
        typeId = typeVo.getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}

/*
 * Collects a title, body, receiver list, photos and one attachment for a notice or task, then
 * queues them as one row in the upload content provider and follows that row's progress in a
 * dialog. Three result-returning screens fill the form state: the file chooser (request 0) sets
 * filePath, the camera (request 1) feeds compressImage, which adds to images, and the user picker
 * (request 2) sets receivers. Pressing back writes the form into the "sp_noteice" preferences as a
 * draft, restoreDraft reads it back when the screen starts, and a successful insert clears it.
 * After submit, an UploadProgressObserver registered with TaskUploadHanlder drives the
 * UpLoadDialog on the UI thread until onDestroy unregisters it.
 */
package com.ixlevel.work.noteice;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.db.UserDao;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.service.CoreService;
import com.ixlevel.service.upload.TaskUploadHanlder;
import com.ixlevel.service.upload.UploadObserver;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.FileUtils;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.UpLoadDialog;
import com.ixlevel.work.noteice.adapter.NoteiceImageAdapter;
import com.ixlevel.work.select_users.SelectUsersMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 添加任务或通知的界面：填写标题、内容，选择接收人、图片和附件后提交上传；<br>
 * 返回时未提交的内容会保存为草稿，再次进入时恢复。<br>
 */
public class NoteiceSendActivity extends BaseActivity {
    private EditText titleEdit;
    private EditText contentEdit;
    private Button saveButton;
    private Button fileButton;
    private TextView fileText;
    /**
     * Attachment path from the chooser or the draft; set to "" when the chooser is cancelled, and
     * sent as file_path only when non-empty.
     */
    private String filePath;

    private TextView titleLabel;

    /**
     * Read from the "type" extra; only the exact value "noteice" picks the notice wording, and any
     * other value, null included, picks the task wording.
     */
    private String sendType;
    private TextView usersText;
    /**
     * Login names of the chosen receivers, comma-joined for both the draft and the request body;
     * submit refuses to queue while this is null or empty.
     */
    private ArrayList<String> receivers;
    private SharedPreferences prefs;
    private RelativeLayout selectUsersLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                submit();
                break;
            case R.id.select_contacts_btn:
            case R.id.rl_select_users:
                startActivityForResult(new Intent(NoteiceSendActivity.this,
                        SelectUsersMainActivity.class), 2);
                break;
            case R.id.file_text:
                this.pickFile();
                break;
            default:
                break;
        }
    }

    /**
     * 打开文件选择器，选择要上传的附件；
     */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // When no app can handle the intent, startActivityForResult throws
        // ActivityNotFoundException, which is turned into a toast instead of a crash.
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择"), 0);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showToast(getApplicationContext(), "请安装一个文件管理器");
        }
    }

    /**
     * 处理拍照；
     */
    public void takePhoto() {
        // Request code 1; onActivityResult reads the taken photo's path from the "path" extra.
        CameraLauncher.startCamera(this, 1);
    }

    /**
     * Writes every form field into the draft preferences under the keys restoreDraft reads; an
     * empty field stores null so a value left by an earlier draft is replaced.
     */
    private void saveDraft() {
        SharedPreferences.Editor editor = prefs.edit();
        String name = usersText.getText().toString().trim();
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            editor.putString("sp_users_name", name);
        } else {
            editor.putString("sp_users_name", null);
        }
        // Example: receivers ["u1","u2"] builds "u1,u2," and deleteCharAt removes the trailing
        // comma, giving "u1,u2"; the emptiness check keeps deleteCharAt from running on an empty
        // builder.
        if (receivers != null && !receivers.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String s : receivers) {
                sb.append(s);
                sb.append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            editor.putString("sp_user_login_name", sb.toString());
        } else {
            editor.putString("sp_user_login_name", null);
        }
        if (!TextUtils.isEmpty(title)) {
            editor.putString("sp_title", title);
        } else {
            editor.putString("sp_title", null);
        }
        if (!TextUtils.isEmpty(content)) {
            editor.putString("sp_content", content);
        } else {
            editor.putString("sp_content", null);
        }
        // Photos are kept only by local path, joined with commas; restoreDraft splits on commas,
        // so each path must contain none to round-trip.
        if (images != null && !images.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (ImageVo vo : images) {
                sb.append(vo.getLocalPath());
                sb.append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            editor.putString("sp_photos", sb.toString());
        } else {
            editor.putString("sp_photos", null);
        }
        if (!TextUtils.isEmpty(filePath)) {
            editor.putString("sp_file", filePath);
        } else {
            editor.putString("sp_file", null);
        }
        // commit writes synchronously, so the draft is on disk before onBackPressed lets the
        // activity finish.
        editor.commit();
    }

    /**
     * Needs prefs, the views and imageAdapter to exist, since it sets texts and calls
     * imageAdapter.setImages when photos are stored. Receivers and images are rebuilt only when
     * their stored string is non-empty; otherwise the current lists stay as they are.
     */
    private void restoreDraft() {
        String name = prefs.getString("sp_users_name", null);
        usersText.setText(name);
        String id = prefs.getString("sp_user_login_name", null);
        if (!TextUtils.isEmpty(id)) {
            String[] users = id.split(",");
            if (receivers == null)
                receivers = new ArrayList<String>();
            receivers.clear();
            for (String s : users) {
                receivers.add(s);
            }
        }
        String title = prefs.getString("sp_title", null);
        titleEdit.setText(title);
        String content = prefs.getString("sp_content", null);
        contentEdit.setText(content);
        String photos = prefs.getString("sp_photos", null);
        if (!TextUtils.isEmpty(photos)) {
            String[] paths = photos.split(",");
            if (images == null) {
                images = new ArrayList<ImageVo>();
            }
            images.clear();
            for (String path : paths) {
                ImageVo vo = new ImageVo();
                vo.setLocalPath(path);
                images.add(vo);
            }
            imageAdapter.setImages(images);
        }
        // The label shows only the last path segment, e.g. "/sdcard/docs/a.pdf" splits on "/" to
        // "a.pdf".
        filePath = prefs.getString("sp_file", null);
        if (!TextUtils.isEmpty(filePath)) {
            String[] paths = filePath.split("/");
            fileText.setText("附件名称：" + paths[paths.length - 1]);
        }
    }

    @Override
    public void onBackPressed() {
        // The draft is saved before super finishes the activity, so leaving by back keeps the
        // form, while a successful submit has already cleared it.
        saveDraft();
        super.onBackPressed();
    }

    /**
     * 校验标题、内容和接收人后，将数据写入上传队列并显示上传进度。
     */
    private void submit() {
        // 标题
        String title = titleEdit.getText().toString().trim();
        // 任务通知内容
        String content = contentEdit.getText().toString().trim();

        // Checks run in the order title, content, receivers; the first failure shows a toast and
        // returns with nothing queued and the draft untouched.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(getApplicationContext(), "标题不能为空！");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplicationContext(), "内容不能为空！");
            return;
        }
        if (receivers == null || receivers.size() <= 0) {
            ToastUtils.showToast(getApplicationContext(), "发送人不能为空！");
            return;
        }

        // Request body of four string fields; sender is the logged-in login name and receivers is
        // the comma-joined list built below.
        Map<String, String> map = new HashMap();
        map.put("title", title);
        map.put("content", content);
        map.put("sender", BaseApplication.getInstance().getLoginName());
        StringBuilder sb = new StringBuilder();
        for (String s : receivers) {
            sb.append(s);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        map.put("receivers", sb.toString());

        // Produces a JSON object such as
        // {"title":"T","content":"C","sender":"s","receivers":"u1,u2"}; HashMap does not fix the
        // key order.
        String uploadText = new Gson().toJson(map);

        // The row carries the endpoint in _url and the JSON in _data; image paths and the file
        // path get their own columns only when present.
        ContentValues values = new ContentValues();
        values.put("_url", getString(R.string.send_noteice));
        values.put("_data", uploadText);

        // sb is reused after being replaced with a fresh builder, so receiver text does not leak
        // into imagePath.
        sb = new StringBuilder();
        if (images != null && images.size() > 0) {
            for (ImageVo vo : images) {
                sb.append(vo.getLocalPath());
                sb.append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            values.put("imagePath", sb.toString());
        }
        if (!TextUtils.isEmpty(filePath)) {
            values.put("file_path", filePath);
        }

        // Fixed values for rows from this screen; UploadStateReceiver's progress branch filters on
        // the same type 3.
        values.put("_type", 3);
        values.put("_state", -1);
        values.put("info_id", 0);
        // insert returns null when no row was created; then the draft is kept and no observer or
        // dialog is set up, so the form stays as filled.
        Uri uri = getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);
        if (uri != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // clear removes every key in "sp_noteice", i.e. the whole draft, once the row is
            // safely queued.
            editor.clear();
            editor.commit();

            // The row id from the returned URI identifies this upload; the observer compares
            // progress events against it.
            long id = ContentUris.parseId(uri);
            LogUtils.logError("TaskOrNoteiceSendActivity", "上传的唯一编号是："
                    + "---- " + id);
            registerUploadObserver(id);
            // The dialog's button calls exitActivity; by the time SUCCESS relabels it, RESULT_OK
            // has been set, so the calling screen sees success when this one closes.
            uploadDialog = new UpLoadDialog(context, "正在上传",
                    new UpLoadDialog.MyDialogListener() {

                        @Override
                        public void onClickListener() {
                            exitActivity();
                        }
                    });
            uploadDialog.show();
        }
    }

    /**
     * Listener registered with TaskUploadHanlder for one queued row; each callback is posted
     * through runOnUiThread so uploadDialog is only touched on the UI thread.
     */
    private class UploadProgressObserver implements UploadObserver {
        private long uploadId;

        public UploadProgressObserver(long id) {
            uploadId = id;
        }

        @Override
        public void onStateChanged(final CoreService.DataInfo dataInfo) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (dataInfo.recordId != uploadId) {
                        return;
                    }
                    String message = "";
                    // Each state maps to a dialog title; only RETRY and SUCCESS also move the bar,
                    // SUCCESS to 100 with the button relabelled, and any unlisted state shows the
                    // failure text.
                    switch (dataInfo.state) {
                        case CANCELLED:
                            message = "上传已取消";
                            break;
                        case FAILURE:
                            message = "上传失败";
                            break;
                        case LOADING:
                            message = "上传中";
                            break;
                        case RETRY:
                            message = "重试中";
                            uploadDialog.setProgress(dataInfo.progressPercent);
                            break;
                        case STARTED:
                            message = "开始上传";
                            break;
                        case SUCCESS:
                            message = "上传成功";
                            uploadDialog.setProgress(100);
                            uploadDialog.setBtnMsg("确定");
                            // 上传成功，返回结果给上一个页面；
                            setResult(RESULT_OK);
                            break;
                        case WAITING:
                            message = "等待";
                            break;
                        default:
                            message = "上传失败";
                            break;
                    }
                    uploadDialog.setProgresstitle(message);
                }
            });
        }

        @Override
        public void onProgressChanged(final CoreService.DataInfo dataInfo) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Progress events whose recordId differs from this row's id are ignored, so
                    // other uploads don't move this dialog.
                    if (dataInfo.recordId == uploadId) {
                        uploadDialog.setProgress(dataInfo.progressPercent);
                        uploadDialog.setProgresstitle("正在上传");
                    }
                }
            });
        }
    }

    private UploadProgressObserver uploadObserver;
    private UpLoadDialog uploadDialog;

    /**
     * 注册上传文件的监听信息；
     *
     * @param id 上传记录的编号
     */
    private void registerUploadObserver(long id) {
        // The observer is created only after a successful insert and kept in a field so onDestroy
        // can unregister the same instance.
        if (uploadObserver != null) {
            TaskUploadHanlder.unregisterObserver(uploadObserver);
            unregisterReceiver(receiver);
        }
        uploadObserver = new UploadProgressObserver(id);
        TaskUploadHanlder.registerObserver(uploadObserver);
        receiver = new UploadStateReceiver();
        receiver.uploadId = id;
        receiver.activity = this;
        registerReceiver(receiver, new IntentFilter("com.ixlevel.jiuzhouxing.uploadReceiver"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the request code picks the handler; on any other result a cancelled chooser
        // or camera resets filePath or imagePath to "".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:// 打开文件；
                    // FileUtils.getFilePath turns the returned content URI into a path; an empty
                    // result shows a toast and leaves filePath empty, so submit then sends no
                    // file_path.
                    filePath = FileUtils.getFilePath(this, data.getData());
                    if (TextUtils.isEmpty(filePath)) {
                        ToastUtils.showToast(getApplicationContext(), "文件不存在！");
                        return;
                    } else {
                        File file = new File(filePath);
                        // The limit is 20 * 1024 * 1024 = 20,971,520 bytes; a larger file shows a
                        // toast and returns before the label is updated.
                        if (file.length() > 20 * 1024 * 1024) {
                            ToastUtils.showToast(getApplicationContext(),
                                    "上传单个文件最大20M！");
                            filePath = "";
                            return;
                        }
                    }
                    String[] paths = filePath.split("/");
                    fileText.setText("附件名称：" + paths[paths.length - 1]);
                    break;
                case 1:// 拍照；
                    // With a null intent the earlier imagePath, possibly restored from the saved
                    // state, is used instead.
                    if (data != null) {
                        imagePath = data.getStringExtra("path");
                    }
                    if (!TextUtils.isEmpty(imagePath)
                            && !TextUtils.isEmpty(imagePath)) {
                        // Compression runs through ImageCompressAddTimeWaterHandler, and the image
                        // joins the list only when its callback fires.
                        compressImage(imagePath);
                    }
                    break;
                case 2:
                    UserDao dao = UserDao
                            .getInstance(getApplicationContext());
                    if (data == null)
                        return;
                    // 获取用户选择的联系人；
                    receivers = data.getStringArrayListExtra("newmembers");
                    StringBuilder result = new StringBuilder();
                    if (receivers != null && receivers.size() > 0) {
                        for (String s : receivers) {
                            if (s == null)
                                continue;
                            User user = null;
                            // 获取的联系人是登录者；
                            if (s.equals(BaseApplication.getInstance().getLoginName())) {
                                user = BaseApplication.getInstance().getCurrentUser();
                            } else {
                                // 从联系人数据库中查找该用户；
                                user = dao.findUser(s);
                            }
                            // Unknown users show their raw login name. Example: ["u1","u2"] where
                            // only u1 resolves to "N1" displays "N1,u2," with the trailing comma
                            // kept.
                            if (user == null) {
                                result.append(s);
                                result.append(',');
                            } else {
                                result.append(user.getName());
                                result.append(',');
                            }
                        }
                    }
                    usersText.setText(result);
                    break;

            }
        } else {
            switch (requestCode) {
                case 0:
                    filePath = "";
                    break;
                case 1:
                    imagePath = "";
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (images != null && !images.isEmpty()) {
            String[] imgs = new String[images.size()];
            for (int i = 0; i < images.size(); i++) {
                imgs[i] = images.get(i).getLocalPath();
            }
            outState.putStringArray("imgs", imgs);
        } else {
            if (!TextUtils.isEmpty(imagePath)) {
                outState.putString("imgPath", imagePath);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }
        boolean isImgsSaved = false;
        isImgsSaved = savedInstanceState.containsKey("imgs");

        if (savedInstanceState.containsKey("imgPath")) {
            imagePath = savedInstanceState.getString("imgPath");
        }

        if (isImgsSaved) {
            // 保存图片地址信息恢复；
            String[] imgs = savedInstanceState.getStringArray("imgs");
            if (images == null) {
                images = new ArrayList<ImageVo>();
            }
            images.clear();
            for (int i = 0; i < imgs.length; i++) {
                ImageVo vo = new ImageVo();
                vo.setLocalPath(imgs[i]);
                images.add(vo);
            }

            if (imageAdapter == null) {
                imageAdapter = new NoteiceImageAdapter(context, images, false);
                imageGrid.setAdapter(imageAdapter);
            } else {
                imageAdapter.setImages(images);
            }
        }
    }

    /**
     * 压缩图片并添加时间水印，完成后加入图片列表；
     */
    public void compressImage(String imagePath) {
        showProgressDialog("正在处理图片...");
        new ImageCompressAddTimeWaterHandler.Builder(this)
                .setTimestampEnabled(true).setSourcePath(imagePath)
                .setHeaderText(imagePath)
                .setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {

                    @Override
                    public void onCompressed(String imgPath) {
                        if (isFinishing()) {
                            return;
                        }
                        ImageVo vo = new ImageVo();
                        vo.setLocalPath(imgPath);
                        if (images == null) {
                            images = new ArrayList<ImageVo>();
                        }
                        images.add(vo);
                        imageAdapter.setImages(images);
                        dismissProgressDialog();
                    }
                }).applyFooter();
    }

    @Override
    protected void initLogic() {
        // sendType picks the heading and hint; the adapter is built over images, still null at
        // first, before restoreDraft, which needs imageAdapter to exist.
        sendType = getIntent().getStringExtra("type");
        if ("noteice".equals(sendType)) {
            titleLabel.setText("添加通知");
            contentEdit.setHint("请填写通知内容...");
        } else {
            titleLabel.setText("添加任务");
            contentEdit.setHint("请填写任务内容...");
        }
        imageAdapter = new NoteiceImageAdapter(context, images, false);
        imageGrid.setAdapter(imageAdapter);
        restoreDraft();
    }

    @Override
    protected void loadData() {
        fileText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        selectContactsButton.setOnClickListener(this);
        selectUsersLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        selectUsersLayout = (RelativeLayout) findViewById(R.id.rl_select_users);
        saveButton = (Button) findViewById(R.id.save);
        fileButton = (Button) findViewById(R.id.btn_file);
        fileText = (TextView) findViewById(R.id.file_text);
        titleEdit = (EditText) findViewById(R.id.title_et);
        contentEdit = (EditText) findViewById(R.id.content_et);
        titleLabel = (TextView) findViewById(R.id.title_tv);
        usersText = (TextView) findViewById(R.id.users_tv);
        imageGrid = (ExpandGridView) findViewById(R.id.img_list_GV);
        selectContactsButton = (ImageButton) findViewById(R.id.select_contacts_btn);
    }

    @Override
    protected void initViews() {
        prefs = getSharedPreferences("sp_noteice",
                Context.MODE_PRIVATE);
        setContentView(R.layout.add_layout);
    }

    /**
     * Removes the entry from the list only; refreshing the grid is left to the caller.
     */
    public void removeImage(ImageVo imgs) {
        images.remove(imgs);
    }

    private UploadStateReceiver receiver;
    private List<ImageVo> images;
    private String imagePath;
    private NoteiceImageAdapter imageAdapter;
    private ExpandGridView imageGrid;
    private ImageButton selectContactsButton;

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
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (uploadObserver != null) {
            TaskUploadHanlder.unregisterObserver(uploadObserver);
        }
    }

    /**
     * Broadcast counterpart of the observer: it reads the "state" extra and updates the dialog of
     * the activity in its activity field for the row matching uploadId.
     */
    private class UploadStateReceiver extends BroadcastReceiver {
        private long uploadId;
        NoteiceSendActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            if (TextUtils.isEmpty(state))
                return;

            int type = intent.getIntExtra("type", 0);
            // Progress broadcasts count only for type 3, the type submit writes; success
            // broadcasts are matched by id alone.
            if (state.equals("progress") && type == 3) {
                // The percentage is read from an extra whose key is the state string itself, i.e.
                // "progress", defaulting to 0.
                int progress = intent.getIntExtra(state, 0);
                long id = intent.getLongExtra("_id", 0);
                if (uploadId == id) {
                    activity.uploadDialog.setProgress(progress);
                }
            } else if (state.equals("success")) {
                long id = intent.getLongExtra("_id", 0);
                if (uploadId == id) {
                    activity.uploadDialog.setProgress(100);
                    activity.uploadDialog.setBtnMsg("确定");
                    // 上传成功，返回结果给上一个页面；
                    activity.setResult(RESULT_OK);
                }
            }
        }

    }
}

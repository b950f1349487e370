/*
 * Screen for composing a task with a title, content, one receiver, a deadline, an optional
 * attachment and any number of photos, all sent as one multipart POST. Picks come back through
 * onActivityResult: request code 0 is the camera, 1 the file chooser and 2 the contact picker. The
 * unsent form is kept as a draft in the "sp_task" preferences. saveDraft writes it on Back,
 * restoreDraft restores it on start, and a successful send clears it. Photos pass through
 * ImageCompressAddTimeWaterHandler, and the paths it returns are listed, uploaded and deleted
 * after a successful send.
 */
package com.ixlevel.work.task;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.FileUtils;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.IntentUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.DateTimeDialog;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.shenqing.ShenQingShenPiSelectContactsActivity;
import com.ixlevel.work.task.adapter.ImageGridAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务页面
 *
 */
public class TaskAddActivity extends BaseActivity {
    // 标题
    private EditText titleEdit;
    // 内容
    private EditText contentEdit;
    // 接收人
    private RelativeLayout selectUsersLayout;
    private TextView usersText;
    private ImageButton selectContactsButton;
    /**
     * Account name of the chosen receiver, sent as "receiver"; it stays null until a contact is
     * picked or a draft supplies one.
     */
    private String receiverUsername;
    // 任务截至时间
    private TextView endTimeText;
    private DateTimeDialog dateDialog;
    /**
     * Deadline in epoch milliseconds; 0 means none has been chosen.
     */
    private long endTime;
    // 附件
    private TextView fileText;
    /**
     * Path of the attachment, or null or empty when there is none; it is read both at send time
     * and by the attachment's click listener.
     */
    private String filePath;
    // 照片
    private ExpandGridView imageGrid;
    private ImageGridAdapter imageAdapter;
    /**
     * Photos shown in the grid and uploaded; the list stays null until the first photo is added or
     * restored.
     */
    private List<ImageVo> images;
    /**
     * Path returned by the camera screen for request 0; cleared when that screen is cancelled.
     */
    private String cameraPath;
    // 发送
    private Button sendButton;
    private SharedPreferences prefs;
    private Gson gson;

    @Override
    protected void initViews() {
        // The findViewById calls in initListeners need this layout to be set already.
        prefs = getSharedPreferences("sp_task", MODE_PRIVATE);
        gson = new Gson();
        setContentView(R.layout.task_add_layout);
    }

    @Override
    public void onBackPressed() {
        // The draft is written before the screen closes, so text that was typed but not sent is
        // there on the next visit.
        saveDraft();
        super.onBackPressed();
    }

    @Override
    protected void initListeners() {
        // Only binds the layout's views; the click listeners are attached in loadData.
        sendButton = (Button) findViewById(R.id.btn_send);
        selectUsersLayout = (RelativeLayout) findViewById(R.id.rl_select_users);
        usersText = (TextView) findViewById(R.id.users_tv);
        selectContactsButton = (ImageButton) findViewById(R.id.select_contacts_btn);
        contentEdit = (EditText) findViewById(R.id.et_task_content);
        imageGrid = (ExpandGridView) findViewById(R.id.img_list_GV);
        fileText = (TextView) findViewById(R.id.tv_file);
        endTimeText = (TextView) findViewById(R.id.tv_task_jzrq);
        titleEdit = (EditText) findViewById(R.id.et_task_title);
    }

    @Override
    protected void loadData() {
        // All of these clicks go to onClick below, which switches on the view id.
        fileText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        selectUsersLayout.setOnClickListener(this);
        selectContactsButton.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        // images may still be null at this point; restoreDraft then fills the bound views from
        // any saved draft.
        imageAdapter = new ImageGridAdapter(context, images);
        imageGrid.setAdapter(imageAdapter);
        restoreDraft();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendTask();
                break;
            case R.id.rl_select_users:
            case R.id.select_contacts_btn:
                Intent intent = new Intent(context, ShenQingShenPiSelectContactsActivity.class).putExtra("title",
                        "选择接收人");
                // Request code 2; the picker's "username" and "nick" extras are read in
                // onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_file:
                chooseFile();
                break;
            case R.id.tv_task_jzrq:
                // A new dialog is built on each tap. On confirm, a time earlier than now is
                // refused with a toast and any earlier deadline is kept.
                dateDialog = new DateTimeDialog(this, 0L, new MyDialog.MyDialogListener() {
                    @Override
                    public void onClickListener() {
                        long ltime = dateDialog.getDate();
                        if (ltime < System.currentTimeMillis()) {
                            ToastUtils.show(getApplicationContext(), "任务截至时间不能小于当前时间！");
                            return;
                        }
                        endTime = ltime;
                        endTimeText.setText(DateUtils.formatDateTime(ltime) + " 任务截止");
                    }
                });
                dateDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent intent) {
        super.onActivityResult(requestCode, result, intent);
        // A cancelled camera or file pick clears the stored path; a cancelled contact pick leaves
        // the receiver unchanged.
        if (result != RESULT_OK) {
            switch (requestCode) {
                case 0:
                    cameraPath = "";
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
            case 0:
                // The camera screen returns the image path in the "path" extra; only a non-empty
                // path is handed to addImage.
                if (intent != null) {
                    cameraPath = intent.getStringExtra("path");
                }
                if (!TextUtils.isEmpty(cameraPath)) {
                    if (TextUtils.isEmpty(cameraPath)) {
                    } else {
                        addImage(cameraPath);
                    }
                }
                break;
            case 1:
                // The picked content Uri is turned into a file path; an empty result stops here
                // with a toast.
                filePath = FileUtils.getPathFromUri(TaskAddActivity.this, intent.getData());
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.show(getApplicationContext(), "文件不存在！");
                    return;
                }
                // 查看文件大小
                long fileSize = (new File(filePath)).length();
                // The limit is 20 * 1024 * 1024 = 20,971,520 bytes, so a 21,000,000-byte file is
                // refused.
                if (fileSize > 20 * 1024 * 1024) {
                    ToastUtils.show(getApplicationContext(), "上传单个文件最大20M！");
                    filePath = "";
                    return;
                }
                // The last path segment is shown as the name, so "/sdcard/docs/plan.pdf" shows
                // "plan.pdf".
                String[] fileName = filePath.split("/");
                fileText.setText("附件名称：" + fileName[fileName.length - 1]);
                // Replaces the chooser handler, so once a file is attached a tap opens it instead
                // of picking another. filePath is read at tap time, and a null intent from
                // IntentUtils does nothing.
                fileText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = IntentUtils.getOpenFileIntent(filePath);
                        if (intent == null) {
                            return;
                        }
                        startActivity(intent);
                    }
                });
                break;
            case 2:
                if (intent == null) {
                    return;
                }
                // Only the username is sent; the nick is display text, which saveDraft also
                // stores.
                receiverUsername = intent.getStringExtra("username");
                String nick = intent.getStringExtra("nick");
                usersText.setText(nick);
                break;
            default:
                break;
        }
    }

    public void takePhoto() {
        // Request code 0; the returned path is handled in onActivityResult case 0.
        CameraLauncher.startCamera(this, 0);
    }

    private void sendTask() {
        String content = contentEdit.getText().toString().trim();
        String mTitle = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mTitle)) {
            ToastUtils.show(getApplicationContext(), "标题不能为空！");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "内容不能为空！");
            return;
        }
        // Also catches the unset value 0 and any deadline that has passed since it was picked or
        // restored from a draft.
        if (endTime < System.currentTimeMillis()) {
            ToastUtils.show(getApplicationContext(), "任务截止日期不能为空！");
            return;
        }
        if (TextUtils.isEmpty(receiverUsername)) {
            ToastUtils.show(getApplicationContext(), "接收人不能为空！");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("action", "add");
        params.put("content", content);
        params.put("endTime", DateUtils.formatDateTime(endTime));
        params.put("receiver", receiverUsername);
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("title", mTitle);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    params.put("fujian", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each photo is added as "ImgPath" plus its list index, so skipped entries leave gaps:
        // with three photos where the second has no path, the keys are ImgPath0 and ImgPath2. Each
        // added file is also recorded in uploadFiles so it can be deleted after success.
        if (images != null && !images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                String path = images.get(i).getLocalPath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (file.exists()) {
                    try {
                        params.put("ImgPath" + i, file, "image/jpeg");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (uploadFiles == null) {
                        uploadFiles = new ArrayList<File>();
                    }
                    uploadFiles.add(file);
                }
            }
        }

        NetworkUtils.getClient().post("http://www.server.example/oa" + getString(R.string.send_task), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("正在提交数据...");
                        // The dialog can't be dismissed while the upload runs; onFinish closes it
                        // after both success and failure.
                        progressDialog.setCancelable(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String value;
                        try {
                            // The body is read as UTF-8; an empty body counts as a failure and
                            // shows the HTTP status.
                            value = new String(responseBody, "UTF-8");
                            if (TextUtils.isEmpty(value)) {
                                ToastUtils.show(getApplicationContext(), "提交失败" + statusCode);
                            } else {
                                try {
                                    JSONObject jo = new JSONObject(value);
                                    String result = jo.getString("result");
                                    // On "ok" the draft is wiped so it won't be restored, the
                                    // caller gets RESULT_OK, the uploaded photo files are deleted
                                    // and the screen closes. Any other result shows the server's
                                    // "msg". A body that is not valid JSON or lacks these keys is
                                    // only logged.
                                    if ("ok".equals(result)) {
                                        ToastUtils.show(getApplicationContext(), "发送成功！");
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.commit();
                                        setResult(RESULT_OK);
                                        deleteFiles(uploadFiles);
                                        exitActivity();
                                    } else {
                                        String msg = jo.getString("msg");
                                        ToastUtils.show(getApplicationContext(), "" + msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network and HTTP errors show the status code, and the form and draft are
                        // left as they were.
                        ToastUtils.show(getApplicationContext(), "上传失败！" + statusCode);
                    }
                });
    }

    /**
     * Photo files attached to the latest request, filled by sendTask and handed to
     * deleteFiles after success.
     */
    private List<File> uploadFiles;

    private void deleteFiles(List<File> files) {
        // Deletes every listed file that still exists; a null or empty list, or a null entry, is
        // skipped.
        if (files != null && !files.isEmpty()) {
            for (File f : files) {
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * 选择文件
     */
    private void chooseFile() {
        // Accepts any MIME type but only openable content, so the result can be read; the chosen
        // Uri returns under request code 1.
        Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
        fileintent.setType("*/*");
        fileintent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(fileintent, "请选择"), 1);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.show(getApplicationContext(), "请安装一个文件管理器");
        }
    }

    /**
     * 添加图片
     */
    public void addImage(final String localpath) {
        // The dialog stays up until the callback runs. The callback supplies the processed image
        // path, which is the path the grid shows, the draft saves and sendTask uploads. If the
        // activity is already finishing, the callback returns without adding anything.
        showProgressDialog("正在处理图片...");
        new ImageCompressAddTimeWaterHandler.Builder(this).setTimestampEnabled(true)
                .setSourcePath(localpath).setHeaderText(localpath)
                .setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {
                    @Override
                    public void onCompressFinished(String imagePath) {
                        if (isFinishing())
                            return;
                        ImageVo imageVo = new ImageVo();
                        imageVo.setLocalPath(imagePath);
                        if (images == null) {
                            images = new ArrayList<ImageVo>();
                        }
                        images.add(imageVo);
                        imageAdapter.setImages(images);
                        dismissProgressDialog();
                    }
                }).applyFooter();
    }

    /**
     * 初始化组件
     */
    private void restoreDraft() {
        // Reads back each sp_* key that saveDraft writes; a missing key gives null text or a 0
        // deadline. A restored deadline may already be past, and sendTask then refuses it until a
        // new one is picked.
        String title = prefs.getString("sp_title", null);
        titleEdit.setText(title);
        String content = prefs.getString("sp_content", null);
        contentEdit.setText(content);

        String users = prefs.getString("sp_users", null);
        if (!TextUtils.isEmpty(users)) {
            usersText.setText(users);
        }
        receiverUsername = prefs.getString("sp_user_name", null);
        endTime = prefs.getLong("sp_end_time", 0);
        if (endTime != 0) {
            endTimeText.setText(DateUtils.formatDateTime(endTime) + " 任务截止");
        }
        String photos = prefs.getString("sp_photos", null);
        if (!TextUtils.isEmpty(photos)) {

            if (images == null) {
                images = new ArrayList<ImageVo>();
            }
            // The saved photo paths are comma-joined; any path whose file no longer exists is
            // dropped.
            String imgs[] = photos.split(",");
            for (String img : imgs) {
                if (new File(img).exists()) {
                    ImageVo imageVo = new ImageVo();
                    imageVo.setLocalPath(img);
                    images.add(imageVo);
                }
            }
            imageAdapter.setImages(images);
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_title", titleEdit.getText().toString().trim());
        editor.putString("sp_content", contentEdit.getText().toString().trim());
        // The receiver's account name and its display text are saved together or cleared together,
        // so the two keys stay in step.
        if (!TextUtils.isEmpty(receiverUsername)) {
            editor.putString("sp_user_name", receiverUsername);
            String users = usersText.getText().toString().trim();
            editor.putString("sp_users", users);
        } else {
            editor.putString("sp_user_name", null);
            editor.putString("sp_users", null);
        }
        // A 0 deadline writes nothing, so a deadline saved in an earlier draft stays in the file.
        if (endTime != 0) {
            editor.putLong("sp_end_time", endTime);
        }
        if (images != null && !images.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (ImageVo vo : images) {
                sb.append(vo.getLocalPath()).append(',');
            }
            // Drops the trailing comma: paths a and b build "a,b," and are stored as "a,b".
            sb.deleteCharAt(sb.length() - 1);
            editor.putString("sp_photos", sb.toString());
        } else {
            editor.putString("sp_photos", null);
        }
        // commit writes synchronously, so the draft is on disk before onBackPressed goes on.
        editor.commit();
    }

}

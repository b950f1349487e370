/*
 * Runs a screen for writing a daily report: a summary text with photos, plus a plan for a chosen
 * future date with its own photos, all sent in one multipart POST. At start it asks the server for
 * plan slot names and builds either one free-text plan field or one editor per slot. After that,
 * the visibility of tomorrowPlanEdit records which mode is active, and draft saving, restoring,
 * validation and upload all branch on it. The form is kept as a draft in a private
 * SharedPreferences file: it is written on back press, restored once the slot request ends, and
 * cleared after the server accepts a submit. Photos come from the camera or gallery through
 * onActivityResult and pass through a compression handler with its timestamp option on. They are
 * then added to the summary or plan list according to imgTarget, which is set when the picker
 * opened.
 */
package com.ixlevel.work.gzrb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlevel.adapter.ImageAdapter;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.BitmapUtil;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.CalendarView;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.plan.domain.WorkPlanImgVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GzrbAddActivity extends BaseActivity {
    private LinearLayout todayLayout;
    private LinearLayout tomorrowLayout;
    private LinearLayout planContainer;
    private EditText conclusionEdit,tomorrowPlanEdit;
    /**
     * planEdits and planNames are parallel arrays indexed by slot position, and planNames[i] is
     * the label, the draft key and the "span" value for planEdits[i]. Entries stay null when the
     * slot list stops at the marker name or was never loaded.
     */
    private EditText[] planEdits;
    private String[] planNames;
    private TextView dateText;
    private Button addButton;
    /**
     * Held as yyyy-MM-dd. It starts as tomorrow and is replaced by a calendar pick or by the
     * draft.
     */
    private String planDate;
    private ImageAdapter zjImgAdapter,jhImgAdapter;
    private ExpandGridView zjImgGrid,jhImgGrid;
    private TextView zjPhotoButton,jhPhotoButton;
    private SharedPreferences draftPrefs;
    private String cameraPath;
    /**
     * zjImgs receives images while imgTarget is 100 and jhImgs while it is 101. Both lists are
     * created lazily, so null means nothing has been added or restored yet.
     */
    private List<ImageVo> jhImgs,zjImgs;
    private RadioButton takeImgRadio ,selectImgRadio;
    /**
     * Holds the checked radio id of the photo dialog. It is reset to the take-image id each time
     * the picker opens and read when the dialog is confirmed.
     */
    private int photoSource=R.id.rb_take_img;
    private RadioGroup photoSourceGroup;
    private int imgTarget=100;//100总结图片，101计划图片
    /**
     * The date text opens the calendar with request code 0. Both photo buttons share
     * showPhotoPicker and pass their own id so the picker knows which list the photo will join.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_date:
                Intent intent = new Intent(context, CalendarView.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_add:
                submitReport();
                break;
            case R.id.btn_zj_pz:
                showPhotoPicker(R.id.btn_zj_pz);
                break;
            case R.id.btn_jh_pz:
                showPhotoPicker(R.id.btn_jh_pz);
                break;
        }
    }

    /**
     * Reads back the keys saveDraft writes. It is called only after the slot request ends, so in
     * slot mode the editors it fills already exist.
     */
    private void restoreDraft(){
        String today=draftPrefs.getString("sp_today_conclusion",null);
        conclusionEdit.setText(today);
        // Uses the same mode test as saveDraft, so the single-field key and the per-slot keys are
        // never mixed on restore.
        if(tomorrowPlanEdit.getVisibility()== View.VISIBLE){
            String tomorrowPlan=draftPrefs.getString("sp_workplan",null);
            tomorrowPlanEdit.setText(tomorrowPlan);
        }else{
            if(planEdits!=null){
                for(int i=0;i<planEdits.length;i++){
                    EditText e=planEdits[i];
                    if(e!=null){
                        String plan=draftPrefs.getString(planNames[i],null);
                        e.setText(plan);
                    }
                }
            }
        }
        // Paths are stored comma-joined. Only files still on disk are re-added, so for
        // "a.jpg,b.jpg" with b.jpg deleted, one image comes back. Restored images are appended to
        // whatever the list already holds.
        String jhImgPaths=draftPrefs.getString("sp_jh_imgs",null);
        if(!TextUtils.isEmpty(jhImgPaths)) {
            String[] paths=jhImgPaths.split(",");
            if(jhImgs==null){
                jhImgs=new ArrayList<>();
            }
            for (String path:paths) {
                File file=new File(path);
                if(file.exists()){
                    ImageVo imageVo=new ImageVo();
                    imageVo.setLocalPath(path);
                    jhImgs.add(imageVo);
                }
            }
            // The first use creates a read-only adapter and attaches it to the grid. Later uses
            // only push the list through setData.
            if (jhImgAdapter == null) {
                jhImgAdapter = new ImageAdapter(context, jhImgs);
                jhImgAdapter.setEditable(false);
                jhImgGrid.setAdapter(jhImgAdapter);
            } else {
                jhImgAdapter.setData(jhImgs);
            }
        }

        String zjImgPaths=draftPrefs.getString("sp_zj_imgs",null);
        if(!TextUtils.isEmpty(zjImgPaths)) {
            String[] paths=zjImgPaths.split(",");
            if(zjImgs==null){
                zjImgs=new ArrayList<>();
            }
            for (String path:paths) {
                File file=new File(path);
                if(file.exists()){
                    ImageVo imageVo=new ImageVo();
                    imageVo.setLocalPath(path);
                    zjImgs.add(imageVo);
                }
            }
            if (zjImgAdapter == null) {
                zjImgAdapter = new ImageAdapter(context, zjImgs);
                zjImgAdapter.setEditable(false);
                zjImgGrid.setAdapter(zjImgAdapter);
            } else {
                zjImgAdapter.setData(zjImgs);
            }
        }

        // A stored date replaces the value shown at the time of the call, which is the default
        // tomorrow date set in initListeners unless the user has already picked one.
        String planDate=draftPrefs.getString("sp_plan_date",null);
        if(!TextUtils.isEmpty(planDate)){
            this.planDate=planDate;
            String showDate=DateUtils.formatDisplayDate(this.planDate);
            dateText.setText("计划日期："+showDate);
        }
    }

    /**
     * Writes the current form to the draft. In slot mode each non-blank slot is stored under its
     * slot name, and a blank slot has its key removed.
     */
    private void saveDraft() {
        String today=conclusionEdit.getText().toString().trim();
        String tomorrowPlan=tomorrowPlanEdit.getText().toString().trim();
        SharedPreferences.Editor editor=draftPrefs.edit();
        editor.putString("sp_today_conclusion",today);
        // Single-field mode writes one key. Slot mode writes one key per slot name and removes the
        // key of a blank slot, so an emptied slot is not restored later.
        if(tomorrowPlanEdit.getVisibility()==View.VISIBLE){
            editor.putString("sp_workplan",tomorrowPlan);
        }else {
            if(planEdits!=null){
                for(int i=0;i<planEdits.length;i++){
                    EditText e=planEdits[i];
                    if(e!=null){
                        String plan=e.getText().toString().trim();
                        if(!TextUtils.isEmpty(plan)){
                            editor.putString(planNames[i],plan);
                        }else{
                            editor.remove(planNames[i]);
                        }
                    }
                }
            }
        }
        // Setting a null value through SharedPreferences.Editor removes the key, so a null date
        // leaves no stored date.
        editor.putString("sp_plan_date",planDate);
        // Joins the summary paths with commas and drops the last comma, for example [a, b] gives
        // "a,b," and then "a,b". An empty or null list stores null, which removes the key.
        StringBuffer bufferImgs = new StringBuffer();
        if(zjImgs!=null&&!zjImgs.isEmpty()){
            for(int i=0;i<zjImgs.size();i++){
                bufferImgs.append(zjImgs.get(i).getLocalPath());
                bufferImgs.append(',');
            }
            bufferImgs.deleteCharAt(bufferImgs.length()-1);

            editor.putString("sp_zj_imgs",bufferImgs.toString());
        }else{
            editor.putString("sp_zj_imgs",null);
        }
        if(jhImgs!=null&&!jhImgs.isEmpty()){
            // The same buffer is reused for the plan paths, so it is emptied first to keep summary
            // paths out of them.
            bufferImgs.delete(0,bufferImgs.length());
            for(int i=0;i<jhImgs.size();i++){
                bufferImgs.append(jhImgs.get(i).getLocalPath());
                bufferImgs.append(',');
            }
            bufferImgs.deleteCharAt(bufferImgs.length()-1);
            editor.putString("sp_jh_imgs",bufferImgs.toString());
        }else{
            editor.putString("sp_jh_imgs",null);
        }
        // commit writes synchronously, so the draft is on disk before onBackPressed goes on to the
        // superclass.
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // The draft is saved only on this path. Submitting successfully clears it instead.
        saveDraft();
        super.onBackPressed();
    }

    //打开相机
    public void openCamera() {
        // Request code 2 is the one onActivityResult treats as the camera result, reading a "path"
        // extra.
        CameraLauncher.startCamera(this, 2);
    }

    /**
     * Any id other than btn_zj_pz selects 101, the plan list.
     */
    private void showPhotoPicker(int targetBtnId){
        if(targetBtnId==R.id.btn_zj_pz){
            imgTarget=100;
        }else {
            imgTarget=101;
        }
        photoSource=R.id.rb_take_img;
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.select_photo_layout,null);

        photoSourceGroup=(RadioGroup)view.findViewById(R.id.rg_select_photo);
        takeImgRadio=(RadioButton)view.findViewById(R.id.rb_take_img);
        selectImgRadio=(RadioButton)view.findViewById(R.id.rb_select_img);
        // The radio listener only records the checked id. The dialog's confirm handler switches on
        // it, and an id matching neither case opens nothing.
        photoSourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                photoSource=checkedId;
            }
        });
        new MyDialog(context, "提示", view, new MyDialog.MyDialogListener() {
            @Override
            public void onClickListener() {
                switch (photoSource){
                    case R.id.rb_select_img:
                        openGallery();
                        break;
                    case R.id.rb_take_img:
                        openCamera();
                        break;
                }
            }
        }).show();
    }
    public void openGallery() {
        Intent intent;
        // Below API 19 a typed GET_CONTENT request is used. From 19 on, a PICK on external image
        // media is used. Both return through request code 1.
        if(Build.VERSION.SDK_INT < 19){
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }else {
            intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, 1);
    }
    /**
     * Checks run in order: summary, then plan date, then plan content. Each failure shows a toast
     * and returns before any dialog appears.
     */
    private void submitReport(){
        final String summary=conclusionEdit.getText().toString().trim();
        if(TextUtils.isEmpty(summary)){
            ToastUtils.show(getApplicationContext(),"请填写今日工作总结！");
            return;
        }

        if(TextUtils.isEmpty(planDate)){
            ToastUtils.show(getApplicationContext(),"计划日期不能为空！");
            return;
        }

        if(tomorrowPlanEdit.getVisibility()==View.VISIBLE){
            String plan=tomorrowPlanEdit.getText().toString().trim();
            if(TextUtils.isEmpty(plan)){
                ToastUtils.show(getApplicationContext(),"计划内容不能为空！");
                return;
            }
        }else {
            // In slot mode, arrays that were never created, because the slot list never loaded,
            // count as an empty plan.
            if(planEdits==null){
                ToastUtils.show(getApplicationContext(),"计划内容不能为空！");
                return;
            }
            // At least one non-blank slot is needed. Three slots with only the second filled
            // passes.
            boolean hasContent=false;
            for(EditText e:planEdits){
                if(e!=null){
                    String plan=e.getText().toString().trim();
                    if(!TextUtils.isEmpty(plan)){
                        hasContent=true;
                        break;
                    }
                }
            }
            if(!hasContent){
                ToastUtils.show(getApplicationContext(),"计划内容不能为空！");
                return;
            }
        }
        // Network availability is checked only after the user confirms. The summary is captured
        // here, while the plan text is read again inside uploadReport.
        createMessageDialog("提示", "确定提交吗？", new MyDialog.MyDialogListener() {
            @Override
            public void onClickListener() {
                if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
                    ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
                    return;
                }
                uploadReport(summary);
            }
        }).show();
    }

    protected void uploadReport(String summary) {
        showProgressDialog("正在处理数据...");
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("summary",summary);

        // The plan is sent as a JSON array of string maps with keys span, content and order.
        Gson gson=new Gson();
        List<Map<String,String>> planList=new ArrayList<>();
        if(tomorrowPlanEdit.getVisibility()==View.VISIBLE){
            Map<String,String> map=new HashMap<>();
            map.put("span","");
            map.put("content",tomorrowPlanEdit.getText().toString().trim());
            // Single-field mode always sends exactly one entry with an empty span and order "0".
            map.put("order","0");
            planList.add(map);
            params.put("plan",gson.toJson(planList));
            params.put("planDate",planDate);
        }else {
            if(planEdits!=null){
                // Blank slots are skipped, but order keeps the slot index. With slots 0 and 2
                // filled, the orders sent are "0" and "2".
                for(int i=0;i<planEdits.length;i++){
                    EditText e=planEdits[i];
                    if(e!=null){
                        String plan=e.getText().toString().trim();
                        if(!TextUtils.isEmpty(plan)){
                            Map<String,String> map=new HashMap<>();
                            map.put("span",planNames[i]);
                            map.put("content",plan);
                            map.put("order",""+i);
                            planList.add(map);
                        }
                    }
                }
            }
            params.put("plan",gson.toJson(planList));
            params.put("planDate",planDate);
        }

        // One counter numbers both photo groups. With 2 summary images and 1 plan image, the keys
        // are ImgPath_summary0, ImgPath_summary1 and ImgPath_plan2. A missing file is skipped
        // without using a number.
        int count=0;
        if(zjImgs!=null){
            for(int i=0;i<zjImgs.size();i++){
                String imgPath=zjImgs.get(i).getLocalPath();
                File file=new File(imgPath);
                if(file.exists()){
                    try {
                        params.put("ImgPath_summary"+(count++), file, "image/jpeg");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(jhImgs!=null){
            for(int i=0;i<jhImgs.size();i++){
                String imgPath=jhImgs.get(i).getLocalPath();
                File file=new File(imgPath);
                if(file.exists()){
                    try {
                        params.put("ImgPath_plan"+(count++), file, "image/jpeg");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        System.out.println("" + params.toString());
        NetworkUtils.getHttpClient().post("http://www.oa-server.example/oa"+getString(R.string.fenjiu_add_gzrb),
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Replaces the progress message shown at the start of uploadReport.
                        // onFinish dismisses it after either success or failure.
                        showProgressDialog("正在提交数据...");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            // The body is read as UTF-8. An empty body counts as a failed submit.
                            String json = new String(responseBody, "UTF-8");
                            if(TextUtils.isEmpty(json)){
                                ToastUtils.show(getApplicationContext(), "提交数据失败！");
                            }else{
                                JSONObject jsonObject=new JSONObject(json);
                                // A reply without "result", or a rejection without "msg", throws
                                // JSONException. It is caught below and a failure toast is shown.
                                if("ok".equals(jsonObject.getString("result"))){
                                    ToastUtils.show(getApplicationContext(), "提交成功！");
                                    // Only a result of "ok" clears the draft. clear removes every
                                    // key in the file, slot-name keys included, before RESULT_OK
                                    // is set and exitActivity is called.
                                    SharedPreferences.Editor editor=draftPrefs.edit();
                                    editor.clear();
                                    editor.commit();
                                    setResult(Activity.RESULT_OK);
                                    exitActivity();
                                }else{
                                    // Any other result shows the server's msg text as the toast.
                                    String message=jsonObject.getString("msg");
                                    ToastUtils.show(getApplicationContext(), ""+message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交数据失败！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // On HTTP failure the body, if any, is only printed. The toast carries the
                        // status code.
                        if(responseBody!=null){
                            try {
                                String json = new String(responseBody, "UTF-8");
                                System.out.println("" + json);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.show(getApplicationContext(), "提交数据失败!"+statusCode);
                    }
                });
    }

    @Override
    protected void initLogic() {
        loadPlanSlots();
    }

    private void loadPlanSlots(){
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        NetworkUtils.getHttpClient().post("http://www.oa-server.example/oa"+getString(R.string.get_gzrb_jh_sj),
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("正在加载数据...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String json = new String(responseBody, "UTF-8");
                            if(TextUtils.isEmpty(json)){
                                return;
                            }else{
                                // Expects a JSON array of objects that each have a "name" string.
                                // Any parse error falls through to the catch, and restoreDraft
                                // still runs.
                                JSONArray array=new JSONArray(json);
                                // The arrays are sized from the first response only and are kept
                                // if this method runs again.
                                if(planNames==null){
                                    planNames=new String[array.length()];
                                }
                                if(planEdits==null){
                                    planEdits=new EditText[array.length()];
                                }
                                for(int i=0;i<array.length();i++){
                                    JSONObject object=(JSONObject)array.get(i);
                                    String name=object.getString("name");
                                    // The marker name switches to single-field mode and stops the
                                    // loop. Slots read before it stay in the container and the
                                    // arrays.
                                    if(name.equals("未设置")){
                                        tomorrowPlanEdit.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    // Each non-marker slot hides the single field, so a slot list
                                    // with no marker ends in slot mode.
                                    tomorrowPlanEdit.setVisibility(View.GONE);
                                    planNames[i]=name;
                                    // Each slot gets its own inflated row. The slot name goes into
                                    // the row's tv_date text, and the row's editor is stored at
                                    // the same index as the name.
                                    View planView=getLayoutInflater().inflate(R.layout.gzrb_add_zj_view_layout,null);
                                    TextView nameText=(TextView)planView.findViewById(R.id.tv_date);
                                    nameText.setText(name);
                                    EditText planEdit=(EditText)planView.findViewById(R.id.et_content);
                                    planEdits[i]=planEdit;
                                    planContainer.addView(planView);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Restoring the draft waits until here so the slot editors exist. It
                            // also runs after an empty body or a parse error.
                            restoreDraft();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // The draft is still restored on failure, so the layout's own visibility
                        // for the single field decides the mode.
                        ToastUtils.show(getApplicationContext(), "获取数据失败..."+statusCode);
                        restoreDraft();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    protected void loadData() {
        // Only attaches the click listener to views found in initListeners, so those fields must
        // already be set.
        addButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        zjPhotoButton.setOnClickListener(this);
        jhPhotoButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // findViewById here depends on initViews having already set the content view.
        planContainer=(LinearLayout)findViewById(R.id.ll_plan);
        addButton=(Button)findViewById(R.id.btn_add);
        conclusionEdit=(EditText)findViewById(R.id.et_today_conclusion);
        tomorrowPlanEdit=(EditText)findViewById(R.id.et_tomorrow_workplan);
        dateText=(TextView)findViewById(R.id.tv_date);
        tomorrowLayout=(LinearLayout)findViewById(R.id.ll_tomorrow);
        todayLayout=(LinearLayout)findViewById(R.id.ll_today);
        zjPhotoButton=(TextView)findViewById(R.id.btn_zj_pz);
        zjImgGrid=(ExpandGridView)findViewById(R.id.egv_zj_img);
        jhPhotoButton=(TextView)findViewById(R.id.btn_jh_pz);
        jhImgGrid=(ExpandGridView)findViewById(R.id.egv_jh_img);

        // The default plan date is tomorrow. On a month's last day, Calendar.add rolls the date
        // into the first day of the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH,1);
        Date taDay = calendar.getTime();
        String defaultDate = new SimpleDateFormat("yyyy-MM-dd").format(taDay);
        planDate=defaultDate;
        String defaultShowDate=DateUtils.formatDisplayDate(planDate);
        dateText.setText("计划日期："+defaultShowDate);

    }

    @Override
    protected void initViews() {
        // The draft file is opened before the layout is set, so it is ready before any draft read
        // or write.
        draftPrefs=getSharedPreferences("sp_gzrb",Context.MODE_PRIVATE);
        setContentView(R.layout.gzrb_add_activity_layout);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {
            case 0:
                // The calendar returns a "date" extra, which is parsed as midnight. Midnight today
                // is always before now, so today and earlier dates are rejected. Midnight tomorrow
                // is later than now and on a different day, so it is accepted. On rejection,
                // planDate keeps its old value.
                String taDay = data.getStringExtra("date");
                long taDayMillSeconds = DateUtils.parseToMillis(taDay + " 00:00:00");
                Calendar calendar = Calendar.getInstance();
                Calendar taDayC = Calendar.getInstance();
                taDayC.setTimeInMillis(taDayMillSeconds);
                if(taDayMillSeconds < calendar.getTimeInMillis()){
                    ToastUtils.show(getApplicationContext(), "请选择正确的时间！");
                    return;
                }else if(DateUtils.isSameDay(calendar, taDayC)){
                    ToastUtils.show(getApplicationContext(), "请选择正确的时间！");
                    return;
                }
                planDate=taDay;
                String showDate=DateUtils.formatDisplayDate(planDate);
                dateText.setText("计划日期："+showDate);
                break;
            case 1:
                // A gallery image is resolved to a file path and compressed under a generated
                // name. An empty path shows a toast and stops there.
                if(data!=null){
                    Uri selectedImage = data.getData();
                    if(selectedImage!=null){
                        String imgPath = resolveImagePath(selectedImage);
                        if(TextUtils.isEmpty(imgPath)){
                            ToastUtils.show(getApplicationContext(),"图片不存在！");
                            return;
                        }
                        ImageVo imageVo=new ImageVo();
                        imageVo.setLocalPath(imgPath);
                        String tempName= BitmapUtil.IMAGE_PREFIX+System.currentTimeMillis()+".jpg";
                        compressImage(imgPath,tempName);
                    }
                }
                break;
            case 2:
                // The camera path comes from the "path" extra, and the file is compressed with the
                // same value as both arguments. If no data comes back, the previous cameraPath is
                // reused.
                if(data!=null){
                    cameraPath=data.getStringExtra("path");
                }
                if(!TextUtils.isEmpty(cameraPath)){
                    compressImage(cameraPath,cameraPath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds nothing to the saved state beyond what the superclass stores.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Besides the null check, nothing is read back here. Fields such as planDate, the image
        // lists and cameraPath are not restored from the bundle.
        if(savedInstanceState==null){
            return;
        }

    }

    /**
     * imgTarget is read when the compressed file arrives, not when the picker closed. 101 goes to
     * the plan list and any other value goes to the summary list.
     */
    private void addImage(ImageVo imageVo){
        if(imgTarget==101){
            if(jhImgs==null){
                jhImgs=new ArrayList<>();
            }
            jhImgs.add(imageVo);
            if (jhImgAdapter == null) {
                jhImgAdapter = new ImageAdapter(context, jhImgs);
                jhImgAdapter.setEditable(false);
                jhImgGrid.setAdapter(jhImgAdapter);
            } else {
                jhImgAdapter.setData(jhImgs);
            }
        }else{
            if(zjImgs==null){
                zjImgs=new ArrayList<>();
            }
            zjImgs.add(imageVo);
            if (zjImgAdapter == null) {
                zjImgAdapter = new ImageAdapter(context, zjImgs);
                zjImgAdapter.setEditable(false);
                zjImgGrid.setAdapter(zjImgAdapter);
            } else {
                zjImgAdapter.setData(zjImgs);
            }
        }
    }
    /**启动压缩任务*/
    public void compressImage(String imgPath,String tempName){
        // The progress dialog shown here is dismissed in the compression callback.
        showProgressDialog("正在处理图片...");
        new ImageCompressAddTimeWaterHandler.Builder(this)
                .setTimestampEnabled(true)
                .setSourcePath(imgPath)
                .setHeaderText(imgPath)
                .setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {
                    @Override
                    public void onCompressed(String compressedFilePath) {
                        // Once the activity is finishing, the compressed file is neither added nor
                        // its dialog dismissed here.
                        if (isFinishing()) {
                            return;
                        }
                        // WorkPlanImgVo is passed to addImage, which takes an ImageVo, so it is an
                        // ImageVo subtype carrying only the compressed path.
                        WorkPlanImgVo imgVo = new WorkPlanImgVo();
                        imgVo.setLocalPath(compressedFilePath);
                        addImage(imgVo);
                        dismissProgressDialog();
                    }
                }).applyFooter();
    }
    /**
     * Asks the content resolver for the image's DATA column and takes the first row. The cursor is
     * closed before the result is checked, and an empty result shows a toast and returns "".
     */
    private String resolveImagePath(Uri selectedImage) {
        Cursor cursor =getContentResolver().query(selectedImage,
                null, null, null, null);
        if (cursor != null) {
            String imagePath = null;
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (idx >= 0 && cursor.moveToFirst()) {
                imagePath = cursor.getString(idx);
            }
            cursor.close();
            if(TextUtils.isEmpty(imagePath)){
                ToastUtils.show(getApplicationContext(),"找不到图片");
                return "";
            }else{
                return imagePath;
            }
        } else {
            // With no cursor, the Uri's path is used directly as a file path, as for a file Uri.
            // It is returned only if that file exists.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastUtils.show(getApplicationContext(),"找不到图片");
                return "";
            }else{
                return selectedImage.getPath();
            }
        }
    }
}

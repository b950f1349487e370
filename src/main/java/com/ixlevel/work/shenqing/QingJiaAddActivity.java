/*
 * Collects and submits a leave application, or an extension of an existing one when the intent's
 * "type" extra is 102, posting it with the shared HTTP client and closing with RESULT_OK on
 * success. findViews needs the layout set in initViews, and initLogic needs those views; initLogic
 * then creates the two Calendar fields that the pickers, the form fillers and submit all share.
 * initLogic picks the mode from intent extras and fills the form from an edit object, from the
 * intent (extension), or from a draft kept in the "sp_qing_jia" preferences. Approval goes either
 * to one chosen user or, with the "isgdlc" extra, to a flow picked from a list loaded from the
 * server. Pressing back saves a draft, and a successful submit clears it.
 */
package com.ixlevel.work.shenqing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.alarmClock.Alarm;
import com.ixlevel.alarmClock.Alarms;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.DateTimeDialog;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.shenqing.parser.JsonResponseParser;
import com.ixlevel.work.shenqing.adapter.FlowSpinnerAdapter;
import com.ixlevel.work.shenqing.adapter.TypeSpinnerAdapter;
import com.ixlevel.work.shenqing.domain.GuDingLiuChengVo;
import com.ixlevel.work.shenqing.domain.ShenQingVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 请假申请
 */
public class QingJiaAddActivity extends BaseActivity {
    private final static String TAG = QingJiaAddActivity.class.getName();
    private Spinner typeSpinner;//请假类型
    private TypeSpinnerAdapter typeAdapter;//请假类型适配器
    private EditText dayCountEdit;//请假天数
    private EditText contentEdit;//请假理由
    private LinearLayout importLayout;//导入请假布局
    private LinearLayout selectUserLayout;
    private TextView userText;//申批人
    private TextView contactText;//天数标签
    private Button submitButton;//提交按钮
    private Button importButton;//导入按钮
    private Button startDateButton;//选择开始日期按钮
    private Button endDateButton;//选择结束日期按钮
    private Button startTimeButton;//选择开始时间按钮
    private Button endTimeButton;//选择结束时间按钮
    private LinearLayout alarmLayout;
    private TextView alarmText;
    private TextView titleText;//标题
    /**
     * Recreated on each tap of the reminder row and kept in a field so its listener can read the
     * chosen time.
     */
    private DateTimeDialog alarmDialog;
    /**
     * Draft store for an unsent new application; written on back press, read in restoreDraft and
     * cleared after a successful submit.
     */
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Set from the "update" extra; when true the form was filled from a passed object and back
     * press saves no draft.
     */
    private boolean isUpdate = false;//是否是修改
    /**
     * Taken from the "type" extra; 102 switches the validation message, the request fields and the
     * endpoint to the extension path, and any other value uses the normal application.
     */
    private int requestType = 100;// 请求类型
    /**
     * Used for the date button text after a pick; month and day are not zero padded.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");

    /**
     * Reminder time in epoch millis; 0 means none was chosen, so setReminder does nothing.
     */
    private long alarmTime;
    /**
     * Approver for the single-user mode; built from the contact picker result or restored from the
     * draft as JSON.
     */
    private User selectedUser;
    /**
     * Both calendars are created in initLogic and keep that moment's seconds and millis, because
     * the pickers only change date, hour and minute.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Only set in extension mode, from the "id" extra, and sent as qjsqId.
     */
    private String leaveId;//续假对象id

    //审批流程
    private boolean isGdlc = false;
    private LinearLayout shenpiLayout;
    private Spinner shenpiSpinner;
    /**
     * Created only when the flow list loads; until then the spinner has no selection and submit
     * refuses.
     */
    private FlowSpinnerAdapter shenpiAdapter;


    /**
     * Single handler for every view registered in initListeners; the contact picker uses request
     * code 0, which onActivityResult reads back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selected_user:
                startActivityForResult(new Intent(context, ShenQingShenPiSelectContactsActivity.class), 0);
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_import:
                openImport();
                break;
            case R.id.btn_start_date:
                showDatePicker(R.id.btn_start_date, "请选择开始日期");
                break;
            case R.id.btn_start_time:
                showTimePicker(R.id.btn_start_time);
                break;
            case R.id.btn_end_date:
                showDatePicker(R.id.btn_end_date, "请选择结束日期");
                break;
            case R.id.btn_end_time:
                showTimePicker(R.id.btn_end_time);
                break;
            case R.id.ll_xlsj:
                // A new dialog each time; a time earlier than now is refused with a toast and
                // leaves the previous alarmTime untouched.
                alarmDialog = new DateTimeDialog(this, 0, new MyDialog.MyDialogListener() {
                    @Override
                    public void onClickListener() {
                        long time = alarmDialog.getDate();
                        if (time < System.currentTimeMillis()) {
                            ToastUtils.showToast(getApplicationContext(), "提醒时间不能小于当前时间！");
                            return;
                        }
                        alarmTime = time;
                        alarmText.setText(DateUtils.formatDateTime(time));
                    }
                });
                alarmDialog.show();
                break;
        }
    }

    /**
     * Opens FenjiuQingJiaMainActivity in import mode with request code 1; when its result reports
     * an update, onActivityResult copies the returned object into the form through fillFromVo.
     */
    private void openImport() {
        Intent intent = new Intent(context, FenjiuQingJiaMainActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("import", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Saves the current form as a draft so a later new application can resume it. Calendars are
     * written only when present, and the user is stored as Gson JSON, or as null when none was
     * picked, so an old approver does not linger. commit writes synchronously before the activity
     * finishes.
     */
    private void saveDraft() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_type", (String) typeSpinner.getSelectedItem());
        editor.putString("sp_content", contentEdit.getText().toString().trim());
        editor.putString("sp_qing_jia_tian_shu", dayCountEdit.getText().toString().trim());
        if (startCalendar != null) {
            editor.putLong("sp_start_time", startCalendar.getTimeInMillis());
        }
        if (endCalendar != null) {
            editor.putLong("sp_end_time", endCalendar.getTimeInMillis());
        }
        if (selectedUser != null) {
            editor.putString("sp_user", gson.toJson(selectedUser));
        } else {
            editor.putString("sp_user", null);
        }
        editor.commit();
    }

    /**
     * Restores the draft saved by saveDraft. Missing times fall back to the current
     * moment, so a fresh screen starts with start and end both at now. The saved type text is
     * mapped back to a spinner index through the adapter, so typeAdapter must already be set.
     */
    private void restoreDraft() {
        String type = prefs.getString("sp_type", null);
        if (!TextUtils.isEmpty(type)) {
            int select = typeAdapter.getTypePosition(type);
            typeSpinner.setSelection(select);
        }
        String content = prefs.getString("sp_content", null);
        contentEdit.setText(content);
        String dayCount = prefs.getString("sp_qing_jia_tian_shu", null);
        dayCountEdit.setText(dayCount);
        long startTime = prefs.getLong("sp_start_time", System.currentTimeMillis());
        startCalendar.setTimeInMillis(startTime);
        long endTime = prefs.getLong("sp_end_time", System.currentTimeMillis());
        endCalendar.setTimeInMillis(endTime);
        int year = startCalendar.get(Calendar.YEAR);
        int month = startCalendar.get(Calendar.MONTH);
        int day = startCalendar.get(Calendar.DAY_OF_MONTH);
        startDateButton.setText(year + "年" + (month + 1) + "月" + day + "日");
        endDateButton.setText(endCalendar.get(Calendar.YEAR) + "年" + (endCalendar.get(Calendar.MONTH) + 1) + "月" + endCalendar.get(Calendar.DAY_OF_MONTH) + "日");
        int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = startCalendar.get(Calendar.MINUTE);
        // Minutes are not padded, so 9:05 is shown as "9:5".
        startTimeButton.setText(hour + ":" + minute);
        endTimeButton.setText(endCalendar.get(Calendar.HOUR_OF_DAY) + ":" + endCalendar.get(Calendar.MINUTE));
        String userString = prefs.getString("sp_user", null);
        if (!TextUtils.isEmpty(userString)) {
            // The stored JSON is turned back into a User; its nick is shown, and its username is
            // later sent as the approver.
            selectedUser = gson.fromJson(userString, new TypeToken<User>() {
            }.getType());
            if (selectedUser != null) {
                userText.setText(selectedUser.getNick());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Drafts are kept only for new entries, so leaving an edit does not overwrite the saved
        // draft.
        if (!isUpdate) {
            saveDraft();
        }
        super.onBackPressed();
    }

    /**
     * Validates in this order: days, reason, approver or flow, start not in the past (except
     * for an extension), start before end, and network, stopping at the first failure with a
     * toast. It then sends one of two requests: an extension (type 102) through submitXujia, or a
     * new application posted here, and schedules the reminder only once a request succeeds.
     */
    private void submit() {//提交
        String dayCountString = dayCountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(dayCountString)) {
            if (requestType == 102) {
                ToastUtils.showToast(getApplicationContext(), "续假天数不能为空！");
            } else {
                ToastUtils.showToast(getApplicationContext(), "请假天数不能为空！");
            }
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplicationContext(), "内容不能为空！");
            return;
        }
        // The flow spinner is read in both modes but checked and sent only when isGdlc; it stays
        // empty unless loadShenpiFlows filled it.
        Object flow = this.shenpiSpinner.getSelectedItem();
        if (isGdlc) {
            if (flow == null) {
                ToastUtils.showToast(getApplicationContext(), "审批流程不能为空！");
                return;
            }
        } else {
            if (selectedUser == null || TextUtils.isEmpty(selectedUser.getUsername())) {
                ToastUtils.showToast(getApplicationContext(), "审批人不能为空！");
                return;
            }
        }
        Calendar now = Calendar.getInstance();
        logTimes(now, this.startCalendar, this.endCalendar);
        logTimes(now, this.startCalendar, this.endCalendar);
        // Compared to the millisecond: a start left at the moment the screen opened is already
        // behind now, so it must be moved forward. Equal start and end are refused too; for
        // example, start and end both at 9:00 on one day fail the second check.
        if (requestType != 102 && startCalendar.compareTo(now) < 0) {
            ToastUtils.showToast(getApplicationContext(), "起始时间不能小于当前时间！");
            return;
        }
        if (startCalendar.compareTo(this.endCalendar) >= 0) {
            ToastUtils.showToast(getApplicationContext(), "结束时间不能小于起始时间！");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }

        // Server format with padded fields; a time of 9:05 is written as "09:05:00" after the date
        // part.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (requestType == 102) {//续假
            // login:登陆人的id
            // reason:理由
            // days:天数
            // endTime:结束时间
            // sprLogin:审批人登陆名
            // qjsqId:请假申请ID
            RequestParams params = new RequestParams();
            // Extension requests carry no start time; only endTime is sent, together with the id
            // of the application being extended.
            params.put("login", BaseApplication.getInstance().getLoginName());
            params.put("qjsqId", leaveId);
            params.put("reason", content);
            params.put("days", dayCountString);
            params.put("endTime", format.format(this.endCalendar.getTime()));
            if (isGdlc) {
                params.put("gdlcId", ((GuDingLiuChengVo) flow).getGdlcId());
            } else {
                params.put("sprLogin", selectedUser.getUsername());
            }
            submitXujia(params);
            return;
        }
        // The cast requires the type adapter's items to be Strings.
        String type = (String) typeSpinner.getSelectedItem();
        RequestParams params = new RequestParams();
        params.put("action", "l_send");//操作方式
        params.put("msid", BaseApplication.getInstance().getLoginName());//登陆人id
        params.put("reason", content);//记录内容 理由
        params.put("days", dayCountString);//请假天数
        params.put("type", type);//类型
        String startTime = format.format(startCalendar.getTime());//格式化时间
        String endTime = format.format(endCalendar.getTime());//格式化时间
        params.put("startTime", startTime);//设置开始时间
        params.put("endTime", endTime);//设置结束时间
        if (isGdlc) {
            // Exactly one approver field is sent: gdlcId in flow mode, approver otherwise.
            params.put("gdlcId", ((GuDingLiuChengVo) flow).getGdlcId());
        } else {
            params.put("approver", selectedUser.getUsername());
        }
        NetworkUtils.getClient().post("http://www.oa-server.example/oa" + getString(R.string.shenqing_shenpi), params, new AsyncHttpResponseHandler() {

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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be JSON with a "result" field. "success" clears the draft,
                    // sets RESULT_OK and closes; any other value shows the "msg" field. A missing
                    // field or bad JSON throws into the catch, which prints the trace and shows a
                    // toast, leaving the screen open.
                    String str = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(str);
                    String result = json.getString("result");
                    if ("success".equals(result)) {
                        ToastUtils.showToast(getApplicationContext(), "提交成功！");
                        //设置提醒
                        setReminder();
                        SharedPreferences.Editor editor = prefs.edit();
                        // clear wipes every key in the draft file, not only the fields this form
                        // wrote.
                        editor.clear();
                        editor.commit();
                        setResult(Activity.RESULT_OK);
                        exitActivity();
                    } else {
                        String msg = json.getString("msg");
                        ToastUtils.showToast(getApplicationContext(), "" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), "服务器返回数据异常，请确认提交结果！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // Network or HTTP errors show the status code; onFinish still dismisses the
                // progress dialog.
                e.printStackTrace();
                ToastUtils.showToast(getApplicationContext(), "提交失败！" + statusCode);
            }
        });
    }

    /**
     * Posts the extension parameters built in submit to the endpoint named by
     * R.string.xujia_shenqing. Unlike the normal path, the reply is plain text and is compared
     * whole against fixed words.
     */
    private void submitXujia(RequestParams params) {

        NetworkUtils.getClient().post("http://www.oa-server.example/oa" + getString(R.string.xujia_shenqing), params, new AsyncHttpResponseHandler() {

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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    // Exact match: "success" clears the draft and closes with RESULT_OK,
                    // "fail_commitSelf" means the approver was the applicant, and any other text
                    // is shown as an error code.
                    if ("success".equals(str)) {
                        ToastUtils.showToast(getApplicationContext(), "提交成功！");
                        //设置提醒
                        setReminder();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.commit();
                        setResult(Activity.RESULT_OK);
                        exitActivity();
                    } else if ("fail_commitSelf".equals(str)) {
                        ToastUtils.showToast(getApplicationContext(), "续假申请失败，续假申请不能提交给申请人自己");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "提交失败,错误代码：" + str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                e.printStackTrace();
                ToastUtils.showToast(getApplicationContext(), "提交失败！" + statusCode);
            }
        });
    }

    /**
     * Adds an alarm through Alarms only when the user chose a reminder time. Hour and minute are
     * split out of alarmTime while the full millis go into time, and a toast then shows the text
     * DateUtils.formatAlarmTip builds for it.
     */
    private void setReminder() {//设置提醒
        if (alarmTime > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarmTime);
            Alarm alarm = new Alarm();
            alarm.enabled = true;
            alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
            alarm.label = "您该销假了";
            alarm.minutes = calendar.get(Calendar.MINUTE);
            alarm.time = alarmTime;
            alarm.vibrate = true;
            alarm.type = 206;
            alarm.info_id = 0;
            Alarms.addAlarm(context, alarm);

            String time = DateUtils.formatAlarmTip(getApplicationContext(), alarmTime);
            ToastUtils.showToast(getApplicationContext(), time);
        }
    }

    /**
     * 打印起讫时间
     *
     * @param now
     * @param startCalendar
     * @param endCalendar
     */
    private void logTimes(Calendar now, Calendar startCalendar, Calendar endCalendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str1 = format.format(now.getTime());
        String str2 = format.format(startCalendar.getTime());
        String str3 = format.format(endCalendar.getTime());
        LogUtils.log(TAG, str1);
        LogUtils.log(TAG, str2);
        LogUtils.log(TAG, str3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:// 审批人
                if (data == null) {
                    return;
                }
                String username = data.getStringExtra("username");
                String nick = data.getStringExtra("nick");
                // The User is created only when absent, so a draft-restored instance is reused and
                // simply overwritten.
                if (selectedUser == null) {
                    selectedUser = new User();
                }
                selectedUser.setUsername(username);
                selectedUser.setNick(nick);
                userText.setText(nick);
                break;
            case 1:// 导入的信息
                if (data == null) {
                    return;
                }
                // Only when the import result sets "update" does its ShenQingVo replace the form
                // fields.
                boolean update = data.getBooleanExtra("update", false);
                if (update) {
                    ShenQingVo vo = (ShenQingVo) data.getSerializableExtra("data");
                    fillFromVo(vo);
                }
                break;
        }
    }

    /**
     * Opens a date dialog seeded from the calendar behind the pressed button; callers must pass
     * one of the two date button ids, or calendar stays null. Only year, month and day are
     * changed, so a separately picked time is kept.
     */
    private void showDatePicker(final int viewId, String title) {//显示日期选择器
        Calendar calendar = null;
        switch (viewId) {
            case R.id.btn_start_date:
                calendar = startCalendar;
                break;
            case R.id.btn_end_date:
                calendar = endCalendar;
                break;
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                switch (viewId) {
                    case R.id.btn_start_date:
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startDateButton.setText(dateFormat.format(startCalendar.getTime()));
                        break;
                    case R.id.btn_end_date:
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, monthOfYear);
                        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        endDateButton.setText(dateFormat.format(endCalendar.getTime()));
                        break;
                }
            }
        }, year, month, day);
        datePickerDialog.setTitle(title);
        datePickerDialog.show();
    }

    /**
     * Same pattern for the time: only hour and minute are set, and the dialog uses 24-hour mode.
     */
    private void showTimePicker(final int viewId) {//显示时间
        Calendar calendar = null;
        switch (viewId) {
            case R.id.btn_start_time:
                calendar = startCalendar;
                break;
            case R.id.btn_end_time:
                calendar = endCalendar;
                break;
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                switch (viewId) {
                    case R.id.btn_start_time:
                        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        startCalendar.set(Calendar.MINUTE, minute);
                        // Unpadded text, unlike the padded server format used in submit.
                        startTimeButton.setText(hour + ":" + minute);
                        break;
                    case R.id.btn_end_time:
                        endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        endCalendar.set(Calendar.MINUTE, minute);
                        endTimeButton.setText(hour + ":" + minute);
                        break;
                }
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Chooses the mode from the intent. The calendars and type adapter are created before any
     * filler runs, because initXujia, fillFromVo and restoreDraft all write into them. Extension
     * mode returns early, so it never reads the draft or an edit object; an edit with no "data"
     * extra leaves the form empty after a toast.
     */
    @Override
    protected void initLogic() {
        // The flow request starts before the rest of setup and fills the spinner later, from its
        // callback.
        isGdlc = getIntent().getBooleanExtra("isgdlc", false);
        if (isGdlc) {
            loadShenpiFlows();
            this.selectUserLayout.setVisibility(View.GONE);
            this.shenpiLayout.setVisibility(View.VISIBLE);
        } else {
            this.selectUserLayout.setVisibility(View.VISIBLE);
            this.shenpiLayout.setVisibility(View.GONE);
        }


        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        typeAdapter = new TypeSpinnerAdapter(context, android.R.layout.simple_spinner_item);
        typeSpinner.setAdapter(typeAdapter);
        typeAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
        isUpdate = getIntent().getBooleanExtra("update", false);
        requestType = getIntent().getIntExtra("type", 100);
        if (requestType == 102) {//续假类型
            initXujia();
            return;
        }
        if (isUpdate) {
            ShenQingVo vo = (ShenQingVo) getIntent().getSerializableExtra("data");
            if (vo == null) {
                ToastUtils.showToast(getApplicationContext(), "对象未找到！");
                return;
            }
            fillFromVo(vo);
        } else {
            restoreDraft();
        }
    }

    /**
     * Requests the flows with the login name and the fixed kind "leave"; the result arrives as a
     * list of GuDingLiuChengVo. Codes -2 and -4 show their messages, -3 and 1 go on to fill the
     * spinner, and any other code just closes the progress dialog.
     */
    private void loadShenpiFlows() {
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("gdlclx", "leave");
        JsonResponseParser parser = new JsonResponseParser();
        RequestVo vo = new RequestVo("/Platform/ApplicationAndApproval/Manager/gdlc/mobile/SendGdlc.aspx", params, parser);
        requestData(vo, new DataCallback() {
            @Override
            public void processData(Object object, int type) {
                List<GuDingLiuChengVo> list = (List<GuDingLiuChengVo>) object;
                switch (type) {
                    case -2://获取数据失败
                        ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
                        dismissProgressDialog();
                        return;
                    case -4://没有注册
                        ToastUtils.showToast(BaseApplication.getInstance(), "您的手机没有注册，请注册后使用！");
                        dismissProgressDialog();
                        return;
                    case -3:
                        break;
                    case 1:
                        break;
                    default:
                        dismissProgressDialog();
                        return;
                }
                // A null list leaves the spinner without an adapter, so submit later stops with
                // the empty-flow toast.
                if (list != null) {
                    shenpiAdapter = new FlowSpinnerAdapter(android.R.layout.simple_spinner_item, getContext(), list);
                    shenpiSpinner.setAdapter(shenpiAdapter);
                    shenpiAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
                }
                dismissProgressDialog();
            }
        }, true, "正在加载数据．．．");

    }

    /**
     * Needs the "id", "startDate" and "qjType" extras; if any is empty it toasts and closes. It
     * relabels the day and reason fields, locks the type and the start date (the start time button
     * stays active), and hides import.
     */
    private void initXujia() {//初始化续假类型
        String time = getIntent().getStringExtra("startDate");//开始时间
        leaveId = getIntent().getStringExtra("id");//续假用到的id
        String type = getIntent().getStringExtra("qjType");

        if (TextUtils.isEmpty(leaveId)) {
            ToastUtils.showToast(getApplicationContext(), "续假对象不能为空！");
            exitActivity();
            return;
        }
        if (TextUtils.isEmpty(time)) {
            ToastUtils.showToast(getApplicationContext(), "开始时间不能为空！");
            exitActivity();
            return;
        }
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showToast(getApplicationContext(), "请假类型不能为空！");
            exitActivity();
            return;
        }

        contactText.setText("续假天数");
        dayCountEdit.setHint("请输入续假天数");
        contentEdit.setHint("请输入续假理由(2000字内)");


        int index = typeAdapter.getTypePosition(type);
        typeSpinner.setSelection(index);
        typeSpinner.setEnabled(false);
        // DateUtils.parseDate turns the startDate text into millis for startCalendar.
        long date = DateUtils.parseDate(time);
        startCalendar.setTimeInMillis(date);
        Date content = startCalendar.getTime();
        String dateString = dateFormat.format(content);
        startDateButton.setText(dateString);
        importLayout.setVisibility(View.GONE);
        startDateButton.setEnabled(false);
        titleText.setText("续假申请");
        // The end starts equal to the start, so the user must move it later to pass the
        // start-before-end check in submit.
        endCalendar.setTime(startCalendar.getTime());
        endDateButton.setText(dateString);
    }

    /**
     * Copies an edit or import object into the form. Times are read with "yyyy-M-d HH:mm:ss", and
     * slashes in the start are first turned into dashes, so a start such as year/3/7 08:30:00
     * parses. The end string is parsed as given; on a ParseException a calendar keeps its previous
     * value, and the buttons show that value.
     */
    private void fillFromVo(ShenQingVo vo) {//填充
        if (vo == null) return;
        String type = vo.getType();
        if (!TextUtils.isEmpty(type)) {
            int index = typeAdapter.getTypePosition(type);
            typeSpinner.setSelection(index);
        }
        String content = vo.getReason();
        contentEdit.setText(content);
        String days = vo.getDays();
        dayCountEdit.setText(days);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        String startTime = vo.getStartTime();
        if (!TextUtils.isEmpty(startTime))
            startTime = startTime.replaceAll("/", "-");
        try {
            Date date = format.parse(startTime);
            startCalendar.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int year = startCalendar.get(Calendar.YEAR);
        int month = startCalendar.get(Calendar.MONTH);
        int day = startCalendar.get(Calendar.DAY_OF_MONTH);
        startDateButton.setText(year + "年" + (month + 1) + "月" + day + "日");
        int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = startCalendar.get(Calendar.MINUTE);
        startTimeButton.setText(hour + ":" + minute);

        String endTime = vo.getEndTime();

        try {
            Date date = format.parse(endTime);
            endCalendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH);
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        endDateButton.setText(endYear + "年" + (endMonth + 1) + "月" + endDay + "日");
        int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int endMinute = endCalendar.get(Calendar.MINUTE);
        endTimeButton.setText(endHour + ":" + endMinute);
    }

    /**
     * Every control routes to onClick, which dispatches on the view id.
     */
    @Override
    protected void loadData() {
        selectUserLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        startDateButton.setOnClickListener(this);
        startTimeButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
    }

    /**
     * Looks up the views of R.layout.qingjia_add_layout; initViews must already have set that
     * layout, since findViewById returns null otherwise.
     */
    @Override
    protected void initListeners() {
        titleText = (TextView) findViewById(R.id.tv_title);
        importLayout = (LinearLayout) findViewById(R.id.ll_import);
        dayCountEdit = (EditText) findViewById(R.id.et_qing_jia_tian_shu);
        submitButton = (Button) findViewById(R.id.btn_submit);
        contentEdit = (EditText) findViewById(R.id.content_et);
        startDateButton = (Button) findViewById(R.id.btn_start_date);
        startTimeButton = (Button) findViewById(R.id.btn_start_time);
        endDateButton = (Button) findViewById(R.id.btn_end_date);
        endTimeButton = (Button) findViewById(R.id.btn_end_time);
        importButton = (Button) findViewById(R.id.btn_import);
        selectUserLayout = (LinearLayout) findViewById(R.id.ll_selected_user);
        userText = (TextView) findViewById(R.id.tv_user);
        typeSpinner = (Spinner) findViewById(R.id.spinner);
        alarmLayout = (LinearLayout) findViewById(R.id.ll_xlsj);
        alarmText = (TextView) findViewById(R.id.alarm_text);
        contactText = (TextView) findViewById(R.id.lxr_tv);
        shenpiLayout = (LinearLayout) findViewById(R.id.ll_shenpi_liu_cheng);
        shenpiSpinner = (Spinner) findViewById(R.id.splclx_spinner);
    }

    /**
     * Opens the draft preferences and Gson here, so both are ready for restoreDraft and
     * saveDraft.
     */
    @Override
    protected void initViews() {
        prefs = getSharedPreferences("sp_qing_jia", MODE_PRIVATE);
        gson = new Gson();
        setContentView(R.layout.qingjia_add_layout);
    }
}

/*
 * Builds and submits a business-trip (出差) application form. Views are bound in initListeners, and
 * initLogic reads the launching Intent to choose between two modes: a fixed approval flow loaded
 * from the server into a spinner, or an approver picked by hand. When an existing record arrives
 * as the "data" extra, initLogic also pre-fills the fields. startCalendar and endCalendar are
 * shared between the date picker dialogs and the submit step, which validates the form, moves both
 * dates to midnight and posts them as yyyy-MM-dd. The approver comes back through onActivityResult
 * with request code 1, and a successful post sets RESULT_OK and closes the screen.
 */
package com.ixlevel.work.shenqing;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.shenqing.parser.JsonResponseParser;
import com.ixlevel.work.shenqing.adapter.FlowSpinnerAdapter;
import com.ixlevel.work.shenqing.domain.ChuChaiListVo;
import com.ixlevel.work.shenqing.domain.GuDingLiuChengVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 出差申请界面
 */

public class EvectionAddActivity extends BaseActivity {

    private RelativeLayout titleLayout;
    private TextView titleView;
    private Button sendButton;
    private Button startDateButton;
    private Button startTimeButton;
    private Button endDateButton;
    private Button endTimeButton;
    private EditText remarkEditText;//事由
    private EditText lineEditText;//路线
    private EditText addressEditText;//地点
    private RadioGroup travelTypeGroup;
    private RadioButton companyRadio;
    private RadioButton branchRadio;
    private Spinner vehicleSpinner;
    private RadioGroup accommodationGroup;
    private RadioButton accommodationYesRadio;
    private RadioButton accommodationNoRadio;

    private LinearLayout selectedUserLayout; // 选择审批人
    private TextView userTextView; // 审批人
    private User selectedUser; // 选中的审批人
    private LinearLayout approvalFlowLayout; // 审批流程
    private Spinner approvalFlowSpinner; // 审批流程选择
    private FlowSpinnerAdapter approvalFlowAdapter; // 审批流程适配器

    /**
     * Order matters: pre-fill finds the saved jtgj text by its index in this list and uses that
     * index as the spinner position, and submit posts the selected label itself.
     */
    private List<String> vehicleTypes = Arrays.asList("汽车", "火车", "飞机", "轮船", "其他");
    /**
     * Non-null only when the screen is opened with an existing record; it only pre-fills the
     * inputs, since submit always posts action cc_add.
     */
    private ChuChaiListVo.DataBean evectionData;

    /**
     * Hold the chosen start and end dates; submit clears their time of day in place, so after one
     * submit attempt they stay at midnight.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Used only for the button labels; the server gets a separate yyyy-MM-dd format built at
     * submit time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /** 是否启用固定审批流程 */
    private boolean fixedFlow = false; // 默认为false
    /**
     * Time in milliseconds of the last submit tap, compared against the current time to drop taps
     * less than a second apart.
     */
    private long lastClickTime = 0;

    /**
     * Binds every view field; initLogic, loadData and submit all dereference these fields, so this
     * must have run first.
     */
    private void bindViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        titleView = (TextView) findViewById(R.id.tv_title);
        sendButton = (Button) findViewById(R.id.btn_send);
        startDateButton = (Button) findViewById(R.id.btn_start_date);
        startTimeButton = (Button) findViewById(R.id.btn_start_time);
        endDateButton = (Button) findViewById(R.id.btn_end_date);
        endTimeButton = (Button) findViewById(R.id.btn_end_time);
        remarkEditText = (EditText) findViewById(R.id.et_bz);
        lineEditText = (EditText) findViewById(R.id.et_lien);
        addressEditText = (EditText) findViewById(R.id.et_addr);
        travelTypeGroup = (RadioGroup) findViewById(R.id.rg_gongche);
        companyRadio = (RadioButton) findViewById(R.id.rb_sgs);
        branchRadio = (RadioButton) findViewById(R.id.rb_fgs);
        vehicleSpinner = (Spinner) findViewById(R.id.spinner_vehicle);
        accommodationGroup = (RadioGroup) findViewById(R.id.rg_zhusu);
        accommodationYesRadio = (RadioButton) findViewById(R.id.rb_s);
        accommodationNoRadio = (RadioButton) findViewById(R.id.rb_f);
        selectedUserLayout = (LinearLayout) findViewById(R.id.ll_selected_user);
        userTextView = (TextView) findViewById(R.id.tv_user);
        approvalFlowLayout = (LinearLayout) findViewById(R.id.ll_shenpi_liu_cheng);
        approvalFlowSpinner = (Spinner) findViewById(R.id.splclx_spinner);
    }

    @Override
    protected void initLogic() {
        // The "isgdlc" extra selects the mode; when it is absent the default false means manual
        // approver selection.
        fixedFlow = getIntent().getBooleanExtra("isgdlc", false);
        if (fixedFlow) {
            selectedUserLayout.setVisibility(View.GONE);
            approvalFlowLayout.setVisibility(View.VISIBLE);
        } else {
            selectedUserLayout.setVisibility(View.VISIBLE);
            approvalFlowLayout.setVisibility(View.GONE);
        }

        // Both default to today, so an untouched form has equal start and end dates, which passes
        // the ordering check at submit.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        startDateButton.setText(dateFormat.format(startCalendar.getTime()));
        endDateButton.setText(dateFormat.format(endCalendar.getTime()));

        ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, vehicleTypes);
        vehicleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        vehicleSpinner.setAdapter(vehicleAdapter);

        // 修改赋值
        evectionData = (ChuChaiListVo.DataBean) getIntent().getSerializableExtra("data");
        // Edit mode: the getters here read the same keys that submit posts (ccsy, zylx, ccdd,
        // sfgc, sfzs, jtgj).
        if (evectionData != null) {
            remarkEditText.setText(evectionData.getCcsy());
            lineEditText.setText(evectionData.getZylx());
            addressEditText.setText(evectionData.getCcdd());

            // A value of "1" checks the first radio button of each group, and any other value
            // checks the second.
            if (evectionData.getSfgc().equals("1")) {
                companyRadio.setChecked(true);
            } else {
                branchRadio.setChecked(true);
            }
            if (evectionData.getSfzs().equals("1")) {
                accommodationYesRadio.setChecked(true);
            } else {
                accommodationNoRadio.setChecked(true);
            }
            // indexOf yields -1 when the saved text is not one of vehicleTypes; the selection is
            // then skipped and the spinner keeps its first entry.
            int jtgjIndex = vehicleTypes.indexOf(evectionData.getJtgj());
            if (jtgjIndex >= 0) {
                vehicleSpinner.setSelection(jtgjIndex);
            }
        }

        // The flow list is requested only in fixed mode, after the spinner and any pre-fill are
        // set up.
        if (fixedFlow) {
            loadFixedFlows();
        }
    }

    /**
     * 加载固定流程
     */
    private void loadFixedFlows() {
        // Asks for the fixed flows of type "cc" for the logged-in user; the parsed list and a
        // status code reach onFlowLoaded.
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("gdlclx", "cc");
        JsonResponseParser gdlcParser = new JsonResponseParser();
        // Every branch of onFlowLoaded calls dismissProgressDialog, so the loading dialog closes
        // whatever status comes back.
        requestData(new RequestVo("/Platform/ApplicationAndApproval/Manager/gdlc/mobile/SendGdlc.aspx", params, gdlcParser),
                new DataCallback() {
                    @Override
                    public void processData(Object paramObject, int paramInt) {
                        onFlowLoaded((List<GuDingLiuChengVo>)paramObject, paramInt);
                    }

                    public void onFlowLoaded(List<GuDingLiuChengVo> data, int status) {
                        // Status -3 is handled exactly like 1. On success a null list leaves the
                        // spinner without an adapter, and submit then reports an empty flow.
                        switch (status) {
                            case -4://手机号没注册
                                ToastUtils.show(BaseApplication.getInstance(),
                                        "您的手机没有注册，请注册后使用！");
                                dismissProgressDialog();
                                break;
                            case -3:
                            case 1://获取数据成功
                                if (data != null) {
                                    // The adapter holds GuDingLiuChengVo items; submit casts the
                                    // selected item back to this type to read gdlcId.
                                    approvalFlowAdapter = new FlowSpinnerAdapter(android.R.layout.simple_spinner_item, getContext(), data);
                                    approvalFlowSpinner.setAdapter(approvalFlowAdapter);
                                    approvalFlowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                }
                                dismissProgressDialog();
                                break;
                            case -2://获取数据失败
                                ToastUtils.show(BaseApplication.getInstance(),
                                        "获取数据失败！");
                                dismissProgressDialog();
                                break;
                            default:
                                dismissProgressDialog();
                                break;
                        }
                    }
                },
                true, "正在加载数据．．．");
    }

    @Override
    protected void loadData() {
        // Only the two date buttons, the send button and the approver row get click handlers here;
        // the time buttons are bound but get none.
        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        selectedUserLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // This method only binds views; the click listeners are attached in loadData.
        bindViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.evection_add_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_date:
                showDatePicker(R.id.btn_start_date, "请选择开始时间");
                break;
            case R.id.btn_end_date:
                showDatePicker(R.id.btn_end_date, "请选择结束时间");
                break;
            case R.id.btn_send:
                submit();
                break;
            case R.id.ll_selected_user:
                // Request code 1 is the one onActivityResult checks before it reads the chosen
                // approver.
                startActivityForResult(new Intent(context, ShenQingShenPiSelectContactsActivity.class), 1);
                break;
        }
    }

    /** 提交出差申请 */
    private void submit() {
        // 防止快速点击出现重复提交
        long currentTime = System.currentTimeMillis();
        // Example: taps at 0 ms and 600 ms drop the second tap and move the marker to 600 ms, so a
        // third tap at 1400 ms is dropped too. Each ignored tap restarts the one-second window.
        if (currentTime - lastClickTime < 1000) {
            lastClickTime = currentTime;
            return;
        }
        lastClickTime = currentTime;

        // 审批流程
        Object shenpiperson = approvalFlowSpinner.getSelectedItem();
        // Checks run in a fixed order and stop at the first failure, so the user sees one toast at
        // a time.
        if (fixedFlow) {
            if (shenpiperson == null) {
                ToastUtils.show(getApplicationContext(), "审批流程不能为空！");
                return;
            }
        } else {
            if (selectedUser == null) {
                ToastUtils.show(getApplicationContext(), "审批人不能为空！");
                return;
            }
        }

        // 出差事由
        String ccsy = remarkEditText.getText().toString().trim();
        if (TextUtils.isEmpty(ccsy)) {
            ToastUtils.show(getApplicationContext(), "出差事由不能为空！");
            return;
        }

        // 出差路线
        String zylx = lineEditText.getText().toString().trim();
        if (TextUtils.isEmpty(zylx)) {
            ToastUtils.show(getApplicationContext(), "出差线路不能为空！");
            return;
        }
        // 停留地点
        String dz = addressEditText.getText().toString().trim();
        if (TextUtils.isEmpty(dz)) {
            ToastUtils.show(getApplicationContext(), "出差地点不能为空！");
            return;
        }

        // 起始时间和结束时间
        Calendar current = Calendar.getInstance();
        // Clearing the time fields makes only the day count. startCalendar was created in
        // initLogic, before current, so a start of today would compare as earlier without this;
        // with it, both become today at 00:00, compare equal and pass.
        clearTimeOfDay(current);
        clearTimeOfDay(startCalendar);
        clearTimeOfDay(endCalendar);
        if (startCalendar.compareTo(current) < 0) {
            ToastUtils.show(getApplicationContext(), "起始时间不能小于当前时间！");
            return;
        }
        // Equal days pass; only an end day earlier than the start day is rejected.
        if (startCalendar.compareTo(endCalendar) > 0) {
            ToastUtils.show(getApplicationContext(), "结束时间不能小于起始时间！");
            return;
        }

        // 网络检查
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }

        // The server receives the yyyy-MM-dd form, e.g. "2020-03-05", while the buttons show the
        // longer Chinese format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String start = sdf.format(startCalendar.getTime());
        String end = sdf.format(endCalendar.getTime());
        // The rb_sgs radio sends sfgc 1 and the other option sends 0; likewise rb_s sends sfzs 1
        // and rb_f sends 0.
        int type = travelTypeGroup.getCheckedRadioButtonId() == R.id.rb_sgs ? 1 : 0;
        int isZhuSu = accommodationGroup.getCheckedRadioButtonId() == R.id.rb_s ? 1 : 0;
        // Sends the label text, for example "火车", not the spinner position.
        String vechicle = vehicleSpinner.getSelectedItem().toString();

        // 提交数据
        RequestParams params = new RequestParams();
        params.put("action", "cc_add");
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("kssj", start);
        params.put("jssj", end);
        params.put("ccdd", dz);
        params.put("ccsy", ccsy);
        params.put("zylx", zylx);
        params.put("sfzs", isZhuSu);
        params.put("jtgj", vechicle);
        params.put("sfgc", type);
        // Exactly one of gdlcId or sprLogin is sent, matching the mode read from the Intent in
        // initLogic.
        if (fixedFlow) {
            params.put("gdlcId", ((GuDingLiuChengVo) shenpiperson).getGdlcId());
        } else {
            params.put("sprLogin", selectedUser.getUsername());
        }

        // onStart and onFinish pair the progress dialog with the request, so it is dismissed after
        // both success and failure.
        NetworkUtils.getHttpClient().post(this, "http://www.oa-server.example/oa/Platform/Mobile/Application_Approval.ashx", params, new AsyncHttpResponseHandler() {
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
                    // The body must be JSON with a "result" field. "success" closes the screen
                    // with RESULT_OK, and any other value shows the server's "msg". Invalid JSON
                    // or a missing field throws into the catch, which prints the trace and shows
                    // a failure toast.
                    String str = new String(responseBody, "UTF-8");
                    if (TextUtils.isEmpty(str)) {
                        ToastUtils.show(getApplicationContext(), "提交失败！");
                        return;
                    }
                    System.out.println(str);
                    JSONObject jsonObject = new JSONObject(str);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        ToastUtils.show(getApplicationContext(), "提交成功！");
                        setResult(RESULT_OK);
                        exitActivity();
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtils.show(getApplicationContext(), "" + msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(getApplicationContext(), "提交失败！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The HTTP status code is appended to the message, for example "提交数据失败！500".
                ToastUtils.show(getApplicationContext(), "提交数据失败！" + statusCode);

            }
        });
    }

    /**
     * Changes the given Calendar in place; submit passes the shared fields themselves, so their
     * stored times are reset too.
     */
    private void clearTimeOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, including a back press in the picker, leaves the current
        // approver unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            if (data == null) {
                return;
            }

            String username = data.getStringExtra("username");
            String nick = data.getStringExtra("nick");
            // The same User object is reused, and only username and nick are overwritten; username
            // is what submit posts as sprLogin.
            if (selectedUser == null) {
                selectedUser = new User();
            }
            selectedUser.setUsername(username);
            selectedUser.setNick(nick);

            userTextView.setText(nick);
        }
    }

    /**
     * viewId selects which shared Calendar is read for the initial date and written on confirm;
     * onClick passes only the two date button ids.
     */
    private void showDatePicker(final int viewId,String title) {
        Calendar c = null;
        switch (viewId) {
            case R.id.btn_start_date:
                c = startCalendar;
                break;
            case R.id.btn_end_date:
                c = endCalendar;
                break;
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The dialog opens on the stored date. onDateSet copies year, zero-based month and day
        // into the chosen calendar, keeps its time of day and refreshes the button label.
        final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                switch (viewId) {
                    case R.id.btn_start_date:
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, month);
                        startCalendar.set(Calendar.DAY_OF_MONTH, day);
                        startDateButton.setText(dateFormat.format(startCalendar.getTime()));
                        break;
                    case R.id.btn_end_date:
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, month);
                        endCalendar.set(Calendar.DAY_OF_MONTH, day);
                        endDateButton.setText(dateFormat.format(endCalendar.getTime()));
                        break;
                }
            }
        },
                year, month, day);
        dialog.setTitle(title);
        // The negative slot is labelled 确定 and reads the picker directly, storing the date the
        // same way onDateSet does, so a confirmed choice is saved either way.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                switch (viewId) {
                    case R.id.btn_start_date:
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, month);
                        startCalendar.set(Calendar.DAY_OF_MONTH, day);
                        startDateButton.setText(dateFormat.format(startCalendar.getTime()));
                        break;
                    case R.id.btn_end_date:
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, month);
                        endCalendar.set(Calendar.DAY_OF_MONTH, day);
                        endDateButton.setText(dateFormat.format(endCalendar.getTime()));
                        break;
                }
            }
        });
        // The positive slot, labelled 取消, only dismisses the dialog and changes neither calendar.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

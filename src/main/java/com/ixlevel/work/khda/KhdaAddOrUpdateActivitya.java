/*
 * Drives a customer form that opens a location picker and product selection screens and shows
 * counts of chosen products. The map row opens OptionsActivity, sending the current lat and lng if
 * any, and stores the returned point; the product rows open KhdaSelectShanpinActivity with a type
 * and otherType. On return the sizes of the public static product lists are shown as counts. Those
 * four static lists live outside any instance, so clearSelectedProducts empties them when the screen is
 * built and again when it is destroyed. The type spinner is filled with a placeholder entry only.
 */
package com.ixlevel.work.khda;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.adapter.KhLxAdapter;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.List;

/*
 * 添加或者修改客户厂家
 */
@Deprecated
public class KhdaAddOrUpdateActivitya extends BaseActivity {
    // 已选中的待处理产品
    private TextView wpclCountView;
    // 已选中的在销产品
    private TextView wpzxCountView;
    // 竞品在处产品
    private TextView jpclCountView;
    // 竞品在销产品
    private TextView jpzxCountView;
    // 待处理产品
    public static List<ProductVo> clProducts = new ArrayList<ProductVo>();
    // 在销产品
    public static List<ProductVo> zxcpProducts = new ArrayList<ProductVo>();
    // 竞品在处产品
    public static List<ProductVo> jpClcpProducts = new ArrayList<ProductVo>();
    // 竞品在销产品
    public static List<ProductVo> jpZxcpProducts = new ArrayList<ProductVo>();
    private Button addButton;
    private TextView biaozhuStateView;
    private EditText nameEdit;
    // 类型
    private Spinner typeSpinner;
    // 地址
    private EditText addressEdit;
    // 手机
    private EditText phoneEdit;
    private EditText hwlyEdit;
    private KhLxAdapter typeAdapter;
    // 地图标注布局
    private LinearLayout mapLayout;
    // 在处产品
    private LinearLayout clcpLayout;
    // 在销产品布局
    private LinearLayout zxcpLayout;
    // 竞品在处产品布局
    private LinearLayout jpClcpLayout;
    // 竞品在销产品布局
    private LinearLayout jpZxcpLayout;
    // 备注
    private EditText remarkEdit;
    /**
     * Set only from the map screen's result; while null, OptionsActivity is opened without lat and
     * lng extras.
     */
    private LatLng location;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                break;
            // 客户位置。
            case R.id.ll_map:
                Intent mapIntent = new Intent(context, OptionsActivity.class);
                if (location != null) {
                    mapIntent.putExtra("lat", location.latitude);
                    mapIntent.putExtra("lng", location.longitude);
                }
                this.startActivityForResult(mapIntent, 0);
                break;
            // 在处产品
            case R.id.ll_clcp:
                Intent intent = new Intent(context,
                        KhdaSelectShanpinActivity.class);
                // Both product rows send type 0; otherType 2 goes with request code 1 and
                // otherType 3 with request code 2, and onActivityResult uses that request code to
                // choose which count to update.
                intent.putExtra("type", 0);
                intent.putExtra("otherType", 2);
                startActivityForResult(intent, 1);
                break;
            // 在销产品
            case R.id.ll_zxcp:
                Intent intent_zx = new Intent(context,
                        KhdaSelectShanpinActivity.class);
                intent_zx.putExtra("type", 0);
                intent_zx.putExtra("otherType", 3);
                startActivityForResult(intent_zx, 2);
                break;
            default:
                break;
        }
    }

    /*
     * 初始化客户类型下拉框，首项为“请选择”
     */
    private void initKhLxSpinner(List<KhLxVo> types) {
        // A null list is replaced with an empty one so the spinner still gets the placeholder; a
        // list passed in is changed in place by inserting the placeholder at index 0.
        if (types == null) {
            types = new ArrayList<KhLxVo>();
        }
        KhLxVo vo = new KhLxVo();
        vo.id = "";
        vo.text = "请选择";
        types.add(0, vo);
        typeAdapter = new KhLxAdapter(this,
                android.R.layout.simple_spinner_item, types);
        typeSpinner.setAdapter(typeAdapter);
        typeAdapter
                .setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 位置选择。
            case 0:
                if (data != null) {
                    // Missing extras default to 0, so a result without lat or lng gives the point
                    // 0,0 and still shows 已标注.
                    location = new LatLng(data.getDoubleExtra("lat", 0),
                            data.getDoubleExtra("lng", 0));
                    biaozhuStateView.setText("已标注");
                }
                break;
            // 待处理
            case 1:
                // The count is the static list's size at return time; the result Intent's data is
                // not read for this case.
                this.wpclCountView.setText(clProducts.size() + "");
                wpclCountView.setVisibility(View.VISIBLE);
                break;
            // 在销
            case 2:
                this.wpzxCountView.setText(zxcpProducts.size() + "");
                wpzxCountView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLogic() {
        // Called with null, so the spinner holds only the 请选择 entry.
        this.initKhLxSpinner(null);
    }

    @Override
    protected void loadData() {
        // Every view registered here reaches onClick; ids without a case there fall to the default
        // branch and do nothing.
        addButton.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        clcpLayout.setOnClickListener(this);
        zxcpLayout.setOnClickListener(this);
        jpClcpLayout.setOnClickListener(this);
        jpZxcpLayout.setOnClickListener(this);
    }

    /*
     * 初始化控件 实例化成员变量
     */
    @Override
    protected void initListeners() {
        addButton = (Button) this.findViewById(R.id.btn_add);
        // 客户名称
        nameEdit = (EditText) this.findViewById(R.id.et_khmc);
        biaozhuStateView = (TextView) this.findViewById(R.id.tv_biaozhu_state);
        // 类型
        typeSpinner = (Spinner) this.findViewById(R.id.type_spinner);
        // 地址
        addressEdit = (EditText) this.findViewById(R.id.et_addr);
        mapLayout = (LinearLayout) this.findViewById(R.id.ll_map);
        // 电话
        phoneEdit = (EditText) this.findViewById(R.id.et_phone);
        // 在处产品
        clcpLayout = (LinearLayout) this.findViewById(R.id.ll_clcp);
        // 在销产品
        zxcpLayout = (LinearLayout) this.findViewById(R.id.ll_zxcp);
        // 竞品在处产品
        jpClcpLayout = (LinearLayout) this.findViewById(R.id.ll_jp_clcp);
        // 竞品在销产品
        jpZxcpLayout = (LinearLayout) this.findViewById(R.id.jp_zxcp);
        hwlyEdit = (EditText) this.findViewById(R.id.et_hwly);
        remarkEdit = (EditText) this.findViewById(R.id.et_bz);
        wpclCountView = (TextView) this.findViewById(R.id.tv_wpcl_msg_number);
        wpzxCountView = (TextView) this.findViewById(R.id.tv_wpzx_msg_number);
        jpclCountView = (TextView) this.findViewById(R.id.tv_jpcl_msg_number);
        jpzxCountView = (TextView) this.findViewById(R.id.tv_jpzx_msg_number);
    }

    /*
     * 初始化页面视图
     */
    @Override
    protected void initViews() {
        // Clearing right after the layout is set starts each screen with empty static lists, so
        // counts from an earlier screen do not carry over.
        this.setContentView(R.layout.khda_add_update_layouta);
        this.clearSelectedProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing again on destroy keeps the static lists from holding ProductVo objects after
        // the screen is gone.
        this.clearSelectedProducts();
    }

    /**
     * The null checks guard the public static fields, which other code can reassign, even though
     * each starts as an empty list.
     */
    private void clearSelectedProducts() {
        // 待处理
        if (clProducts != null) {
            clProducts.clear();
        }
        if (zxcpProducts != null) {
            zxcpProducts.clear();
        }
        if (this.jpClcpProducts != null) {
            this.jpClcpProducts.clear();
        }
        if (jpZxcpProducts != null) {
            jpZxcpProducts.clear();
        }
    }

}

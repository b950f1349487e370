/*
 * Builds an order during a customer visit for the customer passed as khda, restoring any order
 * already saved in the visit draft. Product selection runs through SaleSpAllListActivity, with the
 * chosen products exchanged through the cart list in BaseApplication. On return, the cart replaces
 * the local product list and showList redraws the rows and total. Submitting writes the order as
 * JSON to the draft through KhbfConfigUtils, clears the cart and finishes with RESULT_OK. showList
 * uses the adapter created in loadData, so initLogic depends on loadData having run first.
 */
package com.ixlevel.work.sale;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.sale.domain.ProductVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拜访中下订单（客户拜访界面以 khda、iskhbf 打开，请求码 1）：“选择商品”打开 SaleSpAllListActivity，
 * 选好的商品经购物车（ShoppingCartActivity）放在 BaseApplication 的购物车列表中，购物车提交后显示在这里。
 * 提交时订单保存到拜访草稿（KhbfConfigUtils.saveDdtj），随拜访上传的字段为 ddmx（订单明细 JSON 数组）、
 * moneys（订单金额）、ddbz（备注），返回 RESULT_OK。
 */
public class SaleAddActivity extends BaseActivity {
    private TextView customerView;
    private RelativeLayout saleLayout;
    private TextView countView;
    private ListView listView;
    private EditText remarkEdit;
    private TextView moneyView;
    private Button submitButton;

    /**
     * Set from the khda intent extra; without it, the activity shows a message and exits.
     */
    private FenJiuKhdaVo khda;
    /**
     * 订单中的商品（购物车提交的商品）
     */
    private List<ProductVo> products = new ArrayList<>();
    /**
     * Backs the adapter; showList clears and refills this same list, so it must not be reassigned.
     */
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.sale_add_layout);
    }

    @Override
    protected void initListeners() {
        customerView = (TextView) findViewById(R.id.tv_khmc);
        saleLayout = (RelativeLayout) findViewById(R.id.rl_sale);
        countView = (TextView) findViewById(R.id.tv_sp);
        listView = (ListView) findViewById(R.id.listview);
        remarkEdit = (EditText) findViewById(R.id.et_bz);
        moneyView = (TextView) findViewById(R.id.tv_money);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void loadData() {
        saleLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initLogic() {
        khda = (FenJiuKhdaVo) getIntent().getSerializableExtra("khda");
        if (khda == null) {
            ToastUtils.show(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }
        customerView.setText(khda.getName());
        // 本次拜访已经保存过的订单放回购物车，接着修改
        String json = KhbfConfigUtils.getDdtj(getApplicationContext());
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            HashMap<String, String> order = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (order != null && !TextUtils.isEmpty(order.get("ddmx"))) {
                List<HashMap<String, String>> ddmx = gson.fromJson(order.get("ddmx"),
                        new TypeToken<List<HashMap<String, String>>>() {
                        }.getType());
                // Price and amount must be numeric strings, as the submit branch writes them.
                for (HashMap<String, String> item : ddmx) {
                    ProductVo vo = new ProductVo();
                    vo.setPid(item.get("pid"));
                    vo.setProductName(item.get("productName"));
                    vo.setSpec(item.get("spec"));
                    vo.setDescription(item.get("description"));
                    vo.setUnit(item.get("unit"));
                    vo.setPrice(Float.parseFloat(item.get("price")));
                    vo.setNum(Integer.parseInt(item.get("amount")));
                    products.add(vo);
                }
                // The remark is restored only when the saved order has items.
                remarkEdit.setText(order.get("ddbz"));
            }
        }
        showList();
    }

    /**
     * 显示购物车中的商品和合计金额
     */
    private void showList() {
        rows.clear();
        float total = 0;
        for (ProductVo vo : products) {
            // Uses float math for display. For example, price 12.5 and num 4 give a row ending in
            // ￥50.0, and the total shows with two decimals as ￥50.00.
            float moneys = vo.getPrice() * vo.getNum();
            total += moneys;
            rows.add(vo.getProductName() + "  " + vo.getNum() + (vo.getUnit() == null ? "" : vo.getUnit())
                    + " × ￥" + vo.getPrice() + " = ￥" + moneys);
        }
        adapter.notifyDataSetChanged();
        // Counts distinct product rows, not the sum of quantities.
        countView.setText("商品:" + rows.size());
        moneyView.setText(String.format("￥%.2f", total));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sale:
                // 已选的商品放进购物车，商品列表中显示为已选
                BaseApplication.getInstance().setCartProducts(new ArrayList<>(products));
                Intent intent = new Intent(context, SaleSpAllListActivity.class);
                // hasData tells the list screen whether products were already chosen.
                intent.putExtra("hasData", !products.isEmpty());
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_submit:
                // An empty order is rejected and nothing is saved.
                if (products.isEmpty()) {
                    ToastUtils.show(getApplicationContext(), "请选择商品后提交！");
                    return;
                }
                List<HashMap<String, String>> ddmx = new ArrayList<>();
                BigDecimal total = BigDecimal.ZERO;
                for (ProductVo vo : products) {
                    // The price goes through its decimal string, so 0.1 × 3 gives exactly 0.3
                    // instead of the float's binary expansion.
                    BigDecimal moneys = new BigDecimal(String.valueOf(vo.getPrice())).multiply(BigDecimal.valueOf(vo.getNum()));
                    total = total.add(moneys);
                    HashMap<String, String> item = new HashMap<>();
                    item.put("pid", vo.getPid());
                    item.put("productName", vo.getProductName());
                    item.put("spec", vo.getSpec());
                    item.put("description", vo.getDescription());
                    item.put("unit", vo.getUnit());
                    item.put("price", String.valueOf(vo.getPrice()));
                    item.put("amount", String.valueOf(vo.getNum()));
                    item.put("moneys", moneys.toPlainString());
                    ddmx.add(item);
                }
                Gson gson = new Gson();
                HashMap<String, String> order = new HashMap<>();
                // ddmx is nested as a JSON string, which initLogic parses in two steps.
                order.put("ddmx", gson.toJson(ddmx));
                order.put("moneys", total.toPlainString());
                order.put("ddbz", remarkEdit.getText().toString().trim());
                KhbfConfigUtils.saveDdtj(getApplicationContext(), gson.toJson(order));
                // The cart is cleared once the order is in the draft.
                BaseApplication.getInstance().setCartProducts(null);
                ToastUtils.show(getApplicationContext(), "保存成功！");
                setResult(RESULT_OK);
                exitActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 购物车提交后，商品列表界面返回 RESULT_OK
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Relies on the cart list being set whenever the list screen returns RESULT_OK; the
            // list is copied so later cart changes do not alter products.
            products = new ArrayList<>(BaseApplication.getInstance().getCartProducts());
            showList();
        }
    }
}

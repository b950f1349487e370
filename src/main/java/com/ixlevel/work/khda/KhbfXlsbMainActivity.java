/*
 * Collects a sales report for one customer: the user picks products one at a time through
 * SearchProductActivity, types price, planned, stock and sold quantities, and each becomes a
 * ProductVo appended to selectedList, which KhbfXlsbAdapter shows. Submitting copies selectedList
 * into Xlsb records, stores them as JSON through KhbfConfigUtils and returns RESULT_OK. On
 * opening, restoreSavedItems reads stored JSON back and matches each record by pid against
 * allProducts, which comes from ProductDao or, when that table is empty, from the server. With the
 * isShow extra the screen instead fetches one visit's records by khbfId and shows them read-only.
 * selectedPids mirrors the chosen ids so the picker is told what is already chosen.
 */
package com.ixlevel.work.khda;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.work.adapter.ProductAdapter;
import com.ixlevel.work.khbf.adapter.KhbfXlsbAdapter;
import com.ixlevel.work.khbf.parser.KhbfXlsbRequest;
import com.ixlevel.work.khbf.domain.FenjiuBfjl_XlsbVo;
import com.ixlevel.work.khbf.domain.Xlsb;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.sale.parser.ProductListParser;
import com.ixlevel.work.sale.db.ProductDao;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.shenqing.SearchProductActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * 销量上报主界面
 */
public class KhbfXlsbMainActivity extends BaseActivity {
    // 公司名称
    private TextView companyNameView;
    // 商品名称布局控件
    private LinearLayout selectProductLayout;
    // 商品名称控件
    private TextView productNameView;
    /**
     * Planned quantity; copied into ProductVo.khbf_jhl, with empty text counted as 0.
     */
    private EditText planQuantityEdit;
    // 商品零售价格
    private EditText priceEdit;
    /**
     * Sold quantity; copied into khbf_xl, with empty text counted as 0.
     */
    private EditText sellQuantityEdit;
    /**
     * Stock quantity; copied into khbf_kc, with empty text counted as 0.
     */
    private EditText stockQuantityEdit;
    // "添加"
    private TextView addProductView;
    // 商品列表
    private ExpandListView productListView;
    /**
     * Holds the product entry controls; loadXlsb hides it in read-only mode.
     */
    private LinearLayout addLayout;
    // 提交数据
    private Button btn_submit;
    /**
     * Customer passed in the data extra; required unless isShow is set, and only its name is used
     * here.
     */
    private FenJiuKhdaVo khdaVo;
    // 所有商品
    private List<ProductVo> allProducts;
    // 适配数据
    private KhbfXlsbAdapter xlsbAdapter;
    /**
     * Local product table, read once in initLogic into allProducts.
     */
    private ProductDao productDao;
    /**
     * Rebuilt each time allProducts is filled, either from the local table or from the server.
     */
    private ProductAdapter productAdapter;
    // 已经选择了的商品id
    private Set<String> selectedPids;

    // 当前已经选择的商品
    private ProductVo selectedProduct;
    // 已经选择了的商品
    private List<ProductVo> selectedList;
    /**
     * True when opened with isShow; initLogic then only loads server records and the adapter is
     * told to show entries without editing.
     */
    private boolean isShowOnly = false;
    /**
     * Created lazily by restoreSavedItems; the submit branch of onClick uses its own local Gson
     * instead.
     */
    private Gson gson;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择商品
            case R.id.ll_select_spmc:
                this.selectProduct();
                break;
            // 添加商品
            case R.id.tv_addpro:
                this.addProduct();
                break;
            // 提交数据
            case R.id.btn_submit:
                Gson gson = new Gson();
                // 如果正在进行编辑，则保存
                this.addPendingProduct();
                // 判断是否选择了商品。没有商品则提示并不执行提交操作
                List<ProductVo> pros = selectedList;
                // The check runs after addPendingProduct, so a product that was picked and filled
                // in but not yet added still counts; only a list with no entries at all is
                // rejected.
                if (pros == null || pros.isEmpty()) {
                    ToastUtils.show(getApplicationContext(), "请添加商品后提交！");
                    return;
                } else {
                    // Each record keeps only pid, the three quantities and price; names and specs
                    // come back from allProducts when restored, so a record whose pid is then
                    // missing from the catalog is dropped.
                    List<Xlsb> list = new ArrayList<>();
                    for (ProductVo xlsb : selectedList) {
                        Xlsb save = new Xlsb();
                        save.pid = xlsb.getPid();
                        save.jhl = xlsb.khbf_jhl;
                        save.xsl = xlsb.khbf_xl;
                        save.kcl = xlsb.khbf_kc;
                        save.sjPrice = xlsb.getPrice();
                        list.add(save);
                    }
                    String json = gson.toJson(list);
                    // Nothing is sent over the network here; the records are only stored locally
                    // before the screen closes with RESULT_OK.
                    KhbfConfigUtils.saveXlsbJson(getApplicationContext(), json);
                    ToastUtils.show(getApplicationContext(), "保存成功！");
                    this.setResult(RESULT_OK);
                    this.exitActivity();
                }
                break;
            default:
                break;
        }
    }

    /*
     * 选择商品
     */
    private void selectProduct() {
        // toArray fills the pre-sized array with the chosen pids, passed as the selects extra;
        // request code 0 routes the answer to onActivityResult.
        Intent intent = new Intent(context, SearchProductActivity.class);
        // 已经选择了的商品
        String[] selects = new String[selectedPids.size()];
        intent.putExtra("selects", selectedPids.toArray(selects));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 选择商品的返回
            case 0:
                if (data == null) {
                    return;
                }
                // The picked ProductVo becomes the pending entry; its fields receive the typed
                // values only when the user adds or submits.
                selectedProduct = (ProductVo) data
                        .getSerializableExtra("data");
                StringBuilder b = new StringBuilder();
                // Example: name X, description D and spec S show as X(D/S); with description and
                // spec both empty only X is shown.
                if (TextUtils.isEmpty(selectedProduct.getSpec())
                        && TextUtils.isEmpty(selectedProduct.getDescription())) {
                    b.append(selectedProduct.getProductName());
                } else {
                    b.append(selectedProduct.getProductName());
                    b.append('(');
                    b.append(selectedProduct.getDescription());
                    b.append('/');
                    b.append(selectedProduct.getSpec());
                    b.append(')');
                }
                productNameView.setText(b);
                break;
        }
    }

    /*
     * 如果正在进行编辑，则保存
     */
    private void addPendingProduct() {
        // Nothing is pending when no product is picked, for example right after addProduct
        // cleared the form.
        if (selectedProduct == null) {
            return;
        }
        // Same parsing as addProduct: empty fields become 0, while Float.valueOf and
        // Integer.parseInt throw NumberFormatException for text that is not a number, such as 1.5
        // in a quantity field.
        String str_price = priceEdit.getText().toString();
        if (!TextUtils.isEmpty(str_price)) {
            Float price = Float.valueOf(str_price);
            selectedProduct.setPrice(price);
        } else {
            selectedProduct.setPrice(0F);
        }
        String quantity = planQuantityEdit.getText().toString();
        if (TextUtils.isEmpty(quantity)) {
            selectedProduct.khbf_jhl = 0;
        } else {
            selectedProduct.khbf_jhl = Integer.parseInt(quantity);
        }
        String stock_quantity = stockQuantityEdit.getText().toString();
        if (TextUtils.isEmpty(stock_quantity)) {
            selectedProduct.khbf_kc = 0;
        } else {
            selectedProduct.khbf_kc = Integer.parseInt(stock_quantity);
        }
        String sq = sellQuantityEdit.getText().toString();
        if (TextUtils.isEmpty(sq)) {
            selectedProduct.khbf_xl = 0;
        } else {
            selectedProduct.khbf_xl = Integer.parseInt(sq);
        }
        // 保存当前数据
        selectedList.add(selectedProduct);
    }

    /*
     * 添加商品
     */
    private void addProduct() {
        // Adding without a picked product only shows a toast and leaves the form unchanged.
        if (selectedProduct == null) {
            ToastUtils.show(getApplicationContext(), "请选择商品后添加！");
            return;
        }
        // 商品价格
        String str_price = priceEdit.getText().toString();
        // Example: price 12.5, planned 10, stock empty and sold 3 give price 12.5, khbf_jhl 10,
        // khbf_kc 0 and khbf_xl 3.
        if (!TextUtils.isEmpty(str_price)) {
            Float price = Float.valueOf(str_price);
            selectedProduct.setPrice(price);
        } else {
            selectedProduct.setPrice(0F);
        }
        String quantity = planQuantityEdit.getText().toString();
        if (TextUtils.isEmpty(quantity)) {
            selectedProduct.khbf_jhl = 0;
        } else {
            selectedProduct.khbf_jhl = Integer.parseInt(quantity);
        }
        String stock_quantity = stockQuantityEdit.getText().toString();
        if (TextUtils.isEmpty(stock_quantity)) {
            selectedProduct.khbf_kc = 0;
        } else {
            selectedProduct.khbf_kc = Integer.parseInt(stock_quantity);
        }
        String sq = sellQuantityEdit.getText().toString();
        if (TextUtils.isEmpty(sq)) {
            selectedProduct.khbf_xl = 0;
        } else {
            selectedProduct.khbf_xl = Integer.parseInt(sq);
        }
        // 保存当前数据
        selectedList.add(selectedProduct);
        // 更新已选的商品id
        if (!selectedPids.contains(selectedProduct.getPid())) {
            // selectedPids is a set, so a pid added twice is stored once, while selectedList still
            // gets a second entry for it.
            selectedPids.add(selectedProduct.getPid());
        }
        // The adapter wraps selectedList itself, so appending to the list and notifying is enough
        // to refresh the view.
        if (xlsbAdapter == null) {
            xlsbAdapter = new KhbfXlsbAdapter(context, selectedList);
            productListView.setAdapter(xlsbAdapter);
        } else {
            xlsbAdapter.notifyDataSetChanged();
        }
        // 清空选项
        selectedProduct = null;
        // selectedProduct was reset to null just above, which keeps a later submit from appending
        // this product again through addPendingProduct.
        productNameView.setText("选择商品名称");
        planQuantityEdit.setText("");
        priceEdit.setText("");
        stockQuantityEdit.setText("");
        sellQuantityEdit.setText("");
    }

    @Override
    protected void initLogic() {
        // In read-only mode the method returns before selectedList, productDao and allProducts are
        // set up; loadXlsb creates selectedList itself.
        isShowOnly = this.getIntent().getBooleanExtra("isShow", false);
        if (isShowOnly) {
            String khbfId = this.getIntent().getStringExtra("khbfId");
            this.loadXlsb(khbfId);
            return;
        }
        khdaVo = (FenJiuKhdaVo) getIntent()
                .getSerializableExtra("data");
        // Without a customer object the screen closes at once.
        if (khdaVo == null) {
            ToastUtils.show(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }
        selectedList = new ArrayList<ProductVo>();
        productDao = new ProductDao(this.getApplicationContext());
        companyNameView.setText(khdaVo.getName() + "");
        allProducts = productDao.queryAll();
        // The adapter is attached to the still empty selectedList before restoring, so restored
        // entries appear through notifyDataSetChanged.
        if (xlsbAdapter == null) {
            xlsbAdapter = new KhbfXlsbAdapter(context, selectedList);
            productListView.setAdapter(xlsbAdapter);
        } else {
            xlsbAdapter.notifyDataSetChanged();
        }
        // 初始化商品选择适配器
        if (allProducts == null || allProducts.isEmpty()) {
            // 尝试加载商品
            loadProducts(true);
        } else {
            productAdapter = new ProductAdapter(context, allProducts);
            // 加载保存的记录
            restoreSavedItems();
        }
    }

    private void loadXlsb(String khbfId) {
        // Hiding the entry area and the submit button leaves the list as the only content.
        addLayout.setVisibility(View.GONE);
        btn_submit.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("khbfId", khbfId);
        RequestVo requestVo = new RequestVo(
                getString(R.string.get_khbf_xlsb), params,
                new KhbfXlsbRequest());
        // what selects the outcome: -4 and -2 show a message, 1 and -3 are both treated as data,
        // other values are ignored.
        requestData(requestVo, new DataCallback<List<FenjiuBfjl_XlsbVo>>() {

            @Override
            public void processData(List<FenjiuBfjl_XlsbVo> paramObject,
                                    int what) {
                switch (what) {
                    case -4:
                        ToastUtils.show(getApplicationContext(), "您的手机未注册！");
                        dismissProgressDialog();
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        dismissProgressDialog();
                        break;
                    case 1:
                    case -3:
                        // These ProductVo objects get no pid, so read-only entries are never
                        // matched against the catalog or selectedPids.
                        if (paramObject == null || paramObject.isEmpty()) {
                            dismissProgressDialog();
                            return;
                        }
                        if (KhbfXlsbMainActivity.this.selectedList == null) {
                            KhbfXlsbMainActivity.this.selectedList = new ArrayList<ProductVo>();
                        }
                        for (FenjiuBfjl_XlsbVo xlsb : paramObject) {
                            ProductVo c = new ProductVo();
                            c.khbf_jhl = xlsb.getJhl();
                            c.khbf_kc = xlsb.getKcl();
                            c.khbf_xl = xlsb.getXsl();
                            c.setProductName(xlsb.getProductName());
                            c.setSpec(xlsb.getSpec());
                            c.setDescription(xlsb.getDescription());
                            c.setUnit(xlsb.getUnit());
                            c.setPrice(xlsb.getSjPrice());
                            selectedList.add(c);
                        }
                        // A new adapter is built so setShowOnly is applied before the list is
                        // attached.
                        KhbfXlsbMainActivity.this.xlsbAdapter = new KhbfXlsbAdapter(
                                context, selectedList);
                        KhbfXlsbMainActivity.this.xlsbAdapter
                                .setShowOnly(isShowOnly);
                        productListView.setAdapter(KhbfXlsbMainActivity.this.xlsbAdapter);
                        dismissProgressDialog();
                        break;
                    default:
                        break;
                }
            }

        }, true, "正在加载数据...");
    }

    /*
     * 加载上一次的记录
     */
    private void restoreSavedItems() {
        if (gson == null) {
            gson = new Gson();
        }
        String json = KhbfConfigUtils.getXlsbJson(getApplicationContext());
        // Empty or missing JSON leaves selectedList as it is.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<Xlsb> pros = gson.fromJson(json, new TypeToken<List<Xlsb>>() {
        }.getType());
        if (pros == null) {
            return;
        }
        // Each stored record is matched by pid; records whose product is not in allProducts are
        // skipped, so they vanish from the list and from the next submit.
        for (Xlsb product : pros) {
            ProductVo productVo = findProductForXlsb(product);
            if (productVo == null) {
                continue;
            }
            if (selectedList == null) {
                selectedList = new ArrayList<ProductVo>();
            }
            selectedList.add(productVo);
            // Adding the pid keeps selectedPids in step with selectedList, so restored products
            // are passed to the picker in selects.
            selectedPids.add(productVo.getPid());
            if (xlsbAdapter != null) {
                xlsbAdapter.notifyDataSetChanged();
            }
        }
    }

    // 当有数据保存后，在商品数据中找到对应的商品信息
    private ProductVo findProductForXlsb(Xlsb xlsb) {
        // Linear search of allProducts; the matching catalog object itself gets the saved
        // quantities and price and is returned, so the allProducts entry and the list entry are
        // the same object.
        if (xlsb == null) {
            return null;
        }
        if (allProducts == null || allProducts.isEmpty()) {
            return null;
        }
        for (ProductVo vo : allProducts) {
            if (xlsb.pid.equals(vo.getPid())) {
                // 记录当前值
                vo.khbf_jhl = xlsb.jhl;
                vo.khbf_kc = xlsb.kcl;
                vo.khbf_xl = xlsb.xsl;
                vo.setPrice(xlsb.sjPrice);
                return vo;
            }
        }
        return null;
    }

    /*
     * 加载所有商品
     */
    private void loadProducts(boolean showProgressBar) {
        // Sends the login name under sjhm; on 1 or -3 allProducts is replaced and saved records
        // restored, on any other result only the progress dialog is closed.
        RequestParams params = new RequestParams();
        params.put("sjhm", BaseApplication.getInstance().getLoginName());
        ProductListParser parser = new ProductListParser();
        RequestVo requestVo = new RequestVo(
                getString(R.string.get_all_products), params, parser);
        requestData(requestVo, new DataCallback<List<ProductVo>>() {
            @Override
            public void processData(List<ProductVo> paramObject, int what) {
                switch (what) {
                    case 1:
                    case -3:
                        // A null answer makes findProductForXlsb return null for every record, so
                        // nothing is restored.
                        KhbfXlsbMainActivity.this.allProducts = paramObject;
                        KhbfXlsbMainActivity.this.productAdapter = new ProductAdapter(
                                context, allProducts);
                        // 加载保存的记录
                        restoreSavedItems();
                        KhbfXlsbMainActivity.this.dismissProgressDialog();
                        break;
                    default:
                        KhbfXlsbMainActivity.this.dismissProgressDialog();
                        break;
                }
            }
        }, showProgressBar, "正在加载数据...");
    }

    @Override
    protected void loadData() {
        // 点击事件
        selectProductLayout.setOnClickListener(this);
        // All three views route to onClick, which dispatches on view id; the fields must already
        // be bound by initListeners.
        addProductView.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Binds every view field; the click listeners in loadData and the reads in addProduct
        // depend on these references.
        btn_submit = (Button) this.findViewById(R.id.btn_submit);
        companyNameView = (TextView) this.findViewById(R.id.tv_gsmc);
        selectProductLayout = (LinearLayout) this
                .findViewById(R.id.ll_select_spmc);
        productNameView = (TextView) this.findViewById(R.id.tv_spmc);
        planQuantityEdit = (EditText) this.findViewById(R.id.et_qjjhl);
        stockQuantityEdit = (EditText) this.findViewById(R.id.et_xkc);
        sellQuantityEdit = (EditText) this
                .findViewById(R.id.et_qjxl);
        priceEdit = (EditText) this.findViewById(R.id.et_sjxsjg);
        addProductView = (TextView) this.findViewById(R.id.tv_addpro);
        productListView = (ExpandListView) this.findViewById(R.id.listview);
        addLayout = (LinearLayout) this.findViewById(R.id.ll_add);
    }

    @Override
    protected void initViews() {
        // selectedPids is created here rather than in initLogic, so it exists in read-only mode
        // too and before restoreSavedItems adds to it.
        this.setContentView(R.layout.khbf_xlsb_layout);
        // 已经选择了的商品id
        selectedPids = new HashSet<String>();
    }

    // 删除一项
    public void removeSelection(String pid) {
        // Only the id set changes; selectedList keeps its entry, and the pid is simply no longer
        // passed in selects.
        this.selectedPids.remove(pid);
    }

}

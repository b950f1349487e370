package com.ixlevel.shenqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.ChuChaiQianDaoActivity;
import com.ixlevel.work.shenqing.ChuChaiQianDaoListActivity;
import com.ixlevel.work.shenqing.ChuChaiShenQingDetailActivity;
import com.ixlevel.work.shenqing.EvectionAddActivity;
import com.ixlevel.work.shenqing.FeiYongShowActivity;
import com.ixlevel.work.shenqing.FenjiuQingJiaMainActivity;
import com.ixlevel.work.shenqing.FenjiuShenQingFeiYongActivity;
import com.ixlevel.work.shenqing.JiaGeAddActivity;
import com.ixlevel.work.shenqing.JiaGeShowActivity;
import com.ixlevel.work.shenqing.ShenPingHuoKuanAddActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.ShenqingArea;
import backend.Store;

/** Issue 13: expense, goods payment, price and business trips, import and check-ins. */
public class ExpenseGoodsPriceTripTest extends ShenQingTestBase {

    /** The EditText with this id inside the n-th row of a form's ll_content. */
    private static void typeInRow(Activity form, int row, int id, String text) {
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.ll_content);
        ((EditText) rows.getChildAt(row).findViewById(id)).setText(text);
    }

    private void submitExpense() {
        FenjiuShenQingFeiYongActivity form = start(openAddForm(openList("费用申请"), false));
        type(form, R.id.ed_title, "三月差旅费");
        typeInRow(form, 0, R.id.et_content, "车票");
        typeInRow(form, 0, R.id.et_price, "120.5");
        click(form, R.id.tv_add);
        typeInRow(form, 1, R.id.et_content, "住宿");
        typeInRow(form, 1, R.id.et_price, "300");
        pickApprover(form, R.id.ll_sendTo, "李四");
        click(form, R.id.btn_add);
        waitFor(form::isFinishing);
    }

    @Test
    public void expenseWithTwoRowsShowsInMyListWithItsDetail() {
        submitExpense();
        JsonObject fee = all(ShenqingArea.FEE).get(0);
        assertEquals("三月差旅费", Store.str(fee, "title"));
        assertEquals(2, Store.array(fee, "detailInfo").size());

        FenjiuQingJiaMainActivity list = openList("费用申请");
        assertEquals(1, rowCount(list));
        tapFirstRow(list);
        FeiYongShowActivity show = start(nextStarted(list));
        waitFor(() -> ((ListView) show.findViewById(R.id.listview_content)).getAdapter() != null);
        assertEquals(2, ((ListView) show.findViewById(R.id.listview_content)).getAdapter().getCount());
        assertEquals("进行中", ((TextView) show.findViewById(R.id.btn_send)).getText().toString());
    }

    @Test
    public void anEarlierExpenseIsImportedIntoANewForm() {
        submitExpense();
        FenjiuShenQingFeiYongActivity form = start(openAddForm(openList("费用申请"), false));
        click(form, R.id.btn_import);
        Intent pickIntent = nextStarted(form);
        assertTrue(pickIntent.getBooleanExtra("import", false));
        FenjiuQingJiaMainActivity picker = start(pickIntent);
        assertEquals(View.GONE, picker.findViewById(R.id.btn_add).getVisibility());
        tapFirstRow(picker);
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> ((ViewGroup) form.findViewById(R.id.ll_content)).getChildCount() == 2);
        assertEquals("三月差旅费", ((EditText) form.findViewById(R.id.ed_title)).getText().toString());
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.ll_content);
        assertEquals("住宿", ((EditText) rows.getChildAt(1).findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void goodsPaymentWithTwoRowsShowsInMyListWithItsDetail() {
        ShenPingHuoKuanAddActivity form = start(openAddForm(openList("货款申请"), false));
        type(form, R.id.ed_title, "四月货款");
        type(form, R.id.ed_bz, "按合同付款");
        click(form, R.id.tv_add);
        String[][] rows = {{"东方商贸", "白酒", "山西", "500ml", "10", "3"}, {"南方商贸", "露酒", "河南", "500ml", "20.5", "2"}};
        int[] ids = {R.id.ed_payee, R.id.ed_product, R.id.ed_origin, R.id.ed_spec, R.id.ed_price, R.id.ed_quantity};
        for (int r = 0; r < 2; r++) {
            for (int f = 0; f < ids.length; f++) {
                typeInRow(form, r, ids[f], rows[r][f]);
            }
        }
        pickApprover(form, R.id.ll_sendTo, "李四");
        click(form, R.id.btn_add);
        waitFor(form::isFinishing);
        JsonObject goods = all(ShenqingArea.GOODS).get(0);
        assertEquals("71.00", Store.str(goods, "totalAmount"));
        assertEquals(2, Store.array(goods, "detailInfo").size());

        FenjiuQingJiaMainActivity list = openList("货款申请");
        assertEquals(1, rowCount(list));
        tapFirstRow(list);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(findText(detail.getWindow().getDecorView(), "总金额：71.00"));
        assertTrue(findText(detail.getWindow().getDecorView(), "收款单位：南方商贸"));
    }

    @Test
    public void priceWithTwoProductsShowsInMyListWithItsDetail() {
        JiaGeAddActivity form = start(openAddForm(openList("价格申请"), false));
        click(form, R.id.rl_khmc);
        Intent khIntent = nextStarted(form);
        Activity kh = start(khIntent);
        waitFor(() -> ((ListView) kh.findViewById(R.id.listview)).getAdapter() != null);
        ListView khList = (ListView) kh.findViewById(R.id.listview);
        khList.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(khIntent, Activity.RESULT_OK, shadowOf(kh).getResultIntent());

        click(form, R.id.tv_addpro);
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.ll_content);
        for (int r = 0; r < 2; r++) {
            rows.getChildAt(r).findViewById(R.id.ll_select_spmc).performClick();
            Intent productIntent = nextStarted(form);
            Activity search = start(productIntent);
            ListView products = (ListView) search.findViewById(R.id.listview);
            waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 3);
            int position = products.getHeaderViewsCount() + r;
            products.performItemClick(null, position, position);
            shadowOf(form).receiveResult(productIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
            ((EditText) rows.getChildAt(r).findViewById(R.id.et_price)).setText(r == 0 ? "250" : "150");
        }
        type(form, R.id.et_fkfs, "月结");
        type(form, R.id.et_bz, "旺季调价");
        pickApprover(form, R.id.ll_selected_user, "李四");
        click(form, R.id.btn_send);
        waitFor(form::isFinishing);
        JsonObject price = all(ShenqingArea.PRICE).get(0);
        JsonArray detail = Store.array(price, "detailInfo");
        assertEquals(2, detail.size());
        assertEquals("250", Store.str(detail.get(0).getAsJsonObject(), "price"));

        FenjiuQingJiaMainActivity list = openList("价格申请");
        assertEquals(1, rowCount(list));
        tapFirstRow(list);
        JiaGeShowActivity show = start(nextStarted(list));
        waitFor(() -> ((ListView) show.findViewById(R.id.listview_content)).getAdapter() != null);
        assertEquals(2, ((ListView) show.findViewById(R.id.listview_content)).getAdapter().getCount());
        assertEquals("付款方式：月结", ((TextView) show.findViewById(R.id.tv_fkfs)).getText().toString());
    }

    @Test
    public void tripCheckInWithTwoPhotosShowsInTheCheckInList() throws Exception {
        EvectionAddActivity form = start(openAddForm(openList("出差申请"), false));
        type(form, R.id.et_bz, "拜访经销商");
        type(form, R.id.et_lien, "郑州-洛阳");
        type(form, R.id.et_addr, "洛阳");
        pickApprover(form, R.id.ll_selected_user, "李四");
        click(form, R.id.btn_send);
        waitFor(form::isFinishing);
        assertEquals("洛阳", Store.str(all(ShenqingArea.TRIP).get(0), "ccdd"));
        store().update(ShenqingArea.TRIP, o -> true, o -> o.addProperty("state", "passed"));

        FenjiuQingJiaMainActivity list = openList("出差申请");
        assertEquals(1, rowCount(list));
        tapFirstRow(list);
        ChuChaiShenQingDetailActivity detail = start(nextStarted(list));
        waitFor(() -> detail.findViewById(R.id.ll_btns).getVisibility() == View.VISIBLE);
        click(detail, R.id.btn_qiandao);
        ChuChaiQianDaoActivity checkIn = start(nextStarted(detail));
        feedLocation(34.62, 112.45);
        waitFor(() -> ((TextView) checkIn.findViewById(R.id.tv_longitude)).getText().length() > 0);

        GridView grid = (GridView) checkIn.findViewById(R.id.img_list_GV);
        for (int i = 0; i < 2; i++) {
            File photo = photo("trip" + i + ".jpg");
            grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_image).performClick();
            Intent camera = nextStarted(checkIn);
            shadowOf(checkIn).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
            int expected = i + 1;
            waitFor(() -> grid.getAdapter().getCount() == expected + 1);
        }
        click(checkIn, R.id.btn_send);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(checkIn::isFinishing);
        JsonObject record = all(ShenqingArea.CHECKINS).get(0);
        assertEquals(2, Store.array(record, "photos").size());

        click(detail, R.id.btn_qiandao_list);
        ChuChaiQianDaoListActivity records = start(nextStarted(detail));
        ListView recordList = (ListView) records.findViewById(R.id.listview);
        waitFor(() -> recordList.getAdapter() != null);
        assertEquals(1, recordList.getAdapter().getCount());
        View row = recordList.getAdapter().getView(0, null, recordList);
        assertEquals(2, ((LinearLayout) row.findViewById(R.id.ll_photos)).getChildCount());
    }

    @Test
    public void anExpenseWithoutTitleIsRefused() {
        FenjiuShenQingFeiYongActivity form = start(openAddForm(openList("费用申请"), false));
        typeInRow(form, 0, R.id.et_content, "车票");
        typeInRow(form, 0, R.id.et_price, "20");
        pickApprover(form, R.id.ll_sendTo, "李四");
        click(form, R.id.btn_add);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, all(ShenqingArea.FEE).size());
    }

    private static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

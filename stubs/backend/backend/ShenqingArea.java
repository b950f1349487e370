package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The applications area (申请, res/values/urls_shenqing.xml and the fixed paths its screens call):
 * leave (请假) and matter (事项) requests with leave extensions (续假) and cancelling (销假), expense
 * (费用), goods-payment (货款) and price (价格) applications, business trips (出差) with their
 * check-ins, the fixed approval flows (SendGdlc.aspx) and the company account (SendQyzh.aspx).
 * Fixed flows and company accounts are seeded from /shenqing.json.
 *
 * <p>Collections: leave_apps, item_apps, fee_apps, goods_apps, price_apps, trip_apps (one record
 * per application), trip_checkins, gdlc (fixed flows: gdlcId, gdlcmc, gdlclx, approvers),
 * company_accounts (login, qyzh). Every application record holds: id, proposer (login), sendTime,
 * state ("underway", "passed" or "rejected"), approver (login of whoever must act now, "" when
 * done), lclx ("自由流程" or "固定流程"), gdlcId, gdlcmc, flow (the fixed flow's approver logins)
 * and steps (the approval history: approver login, state "untreated", "passed" or "rejected",
 * offer, objection, time, signature), plus its kind's fields as the form posts them. A leave
 * record also holds destroyState, destroyTime, xjbz and xujia (its extensions, each with xjsqId,
 * xjDays, xjEndTime, xjReason, state, approver, lclx, gdlcId, gdlcmc, flow and steps). The
 * approvals area moves these records through their states; its actions on the paths served here
 * are added with {@link #action}.
 */
public class ShenqingArea implements Area {

    /** R.string.shenqing_shenpi and the other paths of urls_shenqing.xml. */
    public static final String SHENQING_SHENPI = "/Platform/Mobile/ShenQingShenPi.ashx";
    public static final String XUJIA_SHENQING = "/Platform/Mobile/XuJiaShenQing.ashx";
    public static final String QING_JIA_XIAO_JIA = "/Platform/Mobile/QingJiaXiaoJia.ashx";
    public static final String SHENQING_FEIYONG = "/Platform/Mobile/ShenQingFeiYong.ashx";
    public static final String SHENQING_HUOKUAN = "/Platform/Mobile/ShenQingHuoKuan.ashx";
    public static final String SHENQING_JIAGE = "/Platform/Mobile/ShenQingJiaGe.ashx";
    /** Fixed in the code, not resources. */
    public static final String SEND_GDLC = "/Platform/ApplicationAndApproval/Manager/gdlc/mobile/SendGdlc.aspx";
    public static final String SEND_QYZH = "/Platform/mobile2/SendQyzh.aspx";
    public static final String APPLICATION_APPROVAL = "/Platform/Mobile/Application_Approval.ashx";

    public static final String LEAVE = "leave_apps";
    public static final String ITEM = "item_apps";
    public static final String FEE = "fee_apps";
    public static final String GOODS = "goods_apps";
    public static final String PRICE = "price_apps";
    public static final String TRIP = "trip_apps";
    public static final String CHECKINS = "trip_checkins";

    public static final String FREE_FLOW = "自由流程";
    public static final String FIXED_FLOW = "固定流程";

    /** The actions served on each shared path (by the "action" or "method" parameter). */
    private static final Map<String, Map<String, BackendServer.Route>> ACTIONS = new ConcurrentHashMap<>();

    private Store store;

    /**
     * Serves one action of a path that several areas answer: requests to the path are handed to
     * the route registered for their "action" parameter (or "method" when there is none);
     * an unknown action gets the plain reply "fail".
     */
    public static void action(BackendServer s, String path, String action, BackendServer.Route route) {
        Map<String, BackendServer.Route> byAction =
                ACTIONS.computeIfAbsent(path.toLowerCase(), k -> new ConcurrentHashMap<>());
        byAction.put(action, route);
        s.on(path, req -> {
            BackendServer.Route r = byAction.get(req.param("action", req.param("method", "")));
            return r == null ? "fail" : r.handle(req);
        });
    }

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/shenqing.json");
        s.on(SEND_GDLC, this::flows);
        s.on(SEND_QYZH, this::companyAccount);

        action(s, SHENQING_SHENPI, "l_send", this::sendLeave);
        action(s, SHENQING_SHENPI, "i_send", this::sendItem);
        action(s, SHENQING_SHENPI, "l_my_data", req -> myRequests(req, LEAVE));
        action(s, SHENQING_SHENPI, "i_my_data", req -> myRequests(req, ITEM));
        action(s, SHENQING_SHENPI, "l_apprval_state_data", req -> progress(req, LEAVE));
        action(s, SHENQING_SHENPI, "i_apprval_state_data", req -> progress(req, ITEM));
        s.on(XUJIA_SHENQING, this::sendExtension);
        action(s, QING_JIA_XIAO_JIA, "BackFromLeave", this::backFromLeave);

        action(s, SHENQING_FEIYONG, "Add", this::addFee);
        action(s, SHENQING_FEIYONG, "GetMyDataList", req -> myList(req, FEE));
        action(s, SHENQING_FEIYONG, "GetSingleDetail", req -> detail(req, FEE));
        action(s, SHENQING_HUOKUAN, "Add", this::addGoods);
        action(s, SHENQING_HUOKUAN, "GetMyDataList", req -> myList(req, GOODS));
        action(s, SHENQING_HUOKUAN, "GetSingleDetail", req -> detail(req, GOODS));
        action(s, SHENQING_JIAGE, "Add", this::addPrice);
        action(s, SHENQING_JIAGE, "GetMyDataList", req -> myList(req, PRICE));
        action(s, SHENQING_JIAGE, "GetSingleDetail", req -> detail(req, PRICE));

        action(s, APPLICATION_APPROVAL, "cc_add", this::addTrip);
        action(s, APPLICATION_APPROVAL, "cc_get", this::myTrips);
        action(s, APPLICATION_APPROVAL, "cc_uploadPhoto", this::checkIn);
        action(s, APPLICATION_APPROVAL, "cc_getPhoto", this::checkIns);
        action(s, APPLICATION_APPROVAL, "cc_approval_state_data", req -> progress(req, TRIP));
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject result(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    private String name(String login) {
        JsonObject u = CoreArea.user(store, login);
        return u == null ? "" : Store.str(u, "name");
    }

    private String head(String login) {
        JsonObject u = CoreArea.user(store, login);
        return u == null ? "" : Store.str(u, "head");
    }

    private String dept(String login) {
        JsonObject u = CoreArea.user(store, login);
        return u == null ? "" : CoreArea.deptName(store, Store.str(u, "dept_id"));
    }

    /** Display label of a state code for the leave, matter and detail replies. */
    public static String label(String state) {
        switch (state) {
            case "passed":
                return "批准";
            case "rejected":
                return "拒绝";
            default:
                return "进行中";
        }
    }

    /**
     * Puts the approver or the fixed flow into a new application (or extension) and starts its
     * history with the first approver's untreated step. Returns an error text, or null.
     */
    private String startApproval(JsonObject app, String gdlcId, String approver, String proposer) {
        List<String> chain = new ArrayList<>();
        if (gdlcId != null && !gdlcId.isEmpty()) {
            JsonObject flow = store.first("gdlc", "gdlcId", gdlcId);
            if (flow == null) {
                return "审批流程不存在！";
            }
            for (JsonElement e : Store.array(flow, "approvers")) {
                chain.add(e.getAsString());
            }
            if (chain.isEmpty()) {
                return "审批流程没有审批人！";
            }
            app.addProperty("lclx", FIXED_FLOW);
            app.addProperty("gdlcId", gdlcId);
            app.addProperty("gdlcmc", Store.str(flow, "gdlcmc"));
        } else {
            if (approver == null || approver.isEmpty() || CoreArea.user(store, approver) == null) {
                return "审批人不存在！";
            }
            if (approver.equals(proposer)) {
                return "审批人不能是申请人自己！";
            }
            chain.add(approver);
            app.addProperty("lclx", FREE_FLOW);
            app.addProperty("gdlcId", "");
            app.addProperty("gdlcmc", "");
        }
        JsonArray flow = new JsonArray();
        for (String login : chain) {
            flow.add(login);
        }
        app.add("flow", flow);
        app.addProperty("state", "underway");
        app.addProperty("approver", chain.get(0));
        JsonArray steps = new JsonArray();
        steps.add(step(chain.get(0)));
        app.add("steps", steps);
        return null;
    }

    private static JsonObject step(String approver) {
        JsonObject st = new JsonObject();
        st.addProperty("approver", approver);
        st.addProperty("state", "untreated");
        st.addProperty("offer", "");
        st.addProperty("objection", "");
        st.addProperty("time", "");
        st.addProperty("signature", "");
        return st;
    }

    /** A new application of the proposer, or null with the reply in err[0]. */
    private JsonObject newApp(String proposer, String gdlcId, String approver, Object[] err) {
        if (CoreArea.user(store, proposer) == null) {
            err[0] = result("fail", "用户不存在！");
            return null;
        }
        JsonObject app = new JsonObject();
        app.addProperty("proposer", proposer);
        app.addProperty("sendTime", Store.now());
        String problem = startApproval(app, gdlcId, approver, proposer);
        if (problem != null) {
            err[0] = result("fail", problem);
            return null;
        }
        return app;
    }

    /** The approval history as StateInfo objects. */
    private JsonArray stateInfo(JsonArray steps) {
        JsonArray out = new JsonArray();
        for (JsonElement e : steps) {
            JsonObject st = e.getAsJsonObject();
            String login = Store.str(st, "approver");
            JsonObject o = new JsonObject();
            o.addProperty("userName", name(login));
            o.addProperty("state", Store.str(st, "state"));
            o.addProperty("offer", Store.str(st, "offer"));
            o.addProperty("objection", Store.str(st, "objection"));
            o.addProperty("time", Store.str(st, "time"));
            o.addProperty("head", head(login));
            o.addProperty("signature", Store.str(st, "signature"));
            out.add(o);
        }
        return out;
    }

    /** {processState, stateInfo} of an application (aprlInfo of the detail replies). */
    private JsonObject aprlInfo(JsonObject app) {
        JsonObject o = new JsonObject();
        o.addProperty("processState", label(Store.str(app, "state")));
        o.add("stateInfo", stateInfo(Store.array(app, "steps")));
        return o;
    }

    private static List<JsonObject> mine(Store store, String collection, String login) {
        return Lists.newestFirst(store.where(collection, o -> login != null && login.equals(Store.str(o, "proposer"))),
                "sendTime");
    }

    /** {hasNext, data} of one page. */
    private static JsonObject page(List<JsonObject> all, List<JsonObject> rows, int page, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("hasNext", size > 0 && all.size() > page * size);
        JsonArray data = new JsonArray();
        for (JsonObject r : rows) {
            data.add(r);
        }
        o.add("data", data);
        return o;
    }

    // ------------------------------------------------------------------ flows and company

    /** GET login, gdlclx: the fixed flows of that kind, [{gdlcId, gdlcmc}]. */
    private Object flows(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        String kind = req.param("gdlclx", "");
        JsonArray out = new JsonArray();
        for (JsonObject f : store.where("gdlc", o -> kind.equals(Store.str(o, "gdlclx")))) {
            JsonObject o = new JsonObject();
            o.addProperty("gdlcId", Store.str(f, "gdlcId"));
            o.addProperty("gdlcmc", Store.str(f, "gdlcmc"));
            out.add(o);
        }
        return out.size() == 0 ? "nodata" : out;
    }

    /** GET login: {"result":"success","qyzh":code} ("" for a user without a company account). */
    private Object companyAccount(Request req) {
        String login = req.param("login");
        if (CoreArea.user(store, login) == null) {
            return result("fail", "用户不存在！");
        }
        JsonObject acc = store.first("company_accounts", "login", login);
        JsonObject o = result("success", null);
        o.addProperty("qyzh", acc == null ? "" : Store.str(acc, "qyzh"));
        return o;
    }

    // ------------------------------------------------------------------ leave and matter

    /** POST msid, type, days, reason, startTime, endTime, gdlcId or approver. */
    private Object sendLeave(Request req) {
        Object[] err = new Object[1];
        JsonObject app = newApp(req.param("msid"), req.param("gdlcId"), req.param("approver"), err);
        if (app == null) {
            return err[0];
        }
        app.addProperty("type", req.param("type", ""));
        app.addProperty("days", req.param("days", ""));
        app.addProperty("reason", req.param("reason", ""));
        app.addProperty("startTime", req.param("startTime", ""));
        app.addProperty("endTime", req.param("endTime", ""));
        app.addProperty("destroyState", 0);
        app.addProperty("destroyTime", "");
        app.addProperty("xjbz", "");
        app.add("xujia", new JsonArray());
        store.insert(LEAVE, app);
        return result("success", null);
    }

    /** POST (multipart when a file is attached) msid, title, content, gdlcId or approver, gsmc, file. */
    private Object sendItem(Request req) {
        Object[] err = new Object[1];
        JsonObject app = newApp(req.param("msid"), req.param("gdlcId"), req.param("approver"), err);
        if (app == null) {
            return err[0];
        }
        app.addProperty("title", req.param("title", ""));
        app.addProperty("content", req.param("content", ""));
        app.addProperty("gsmc", req.param("gsmc", ""));
        String fjPath = "";
        for (Request.Part part : req.files()) {
            if ("file".equals(part.field)) {
                fjPath = store.saveFile(part.filename, part.contentType, part.data);
            }
        }
        app.addProperty("fjPath", fjPath);
        store.insert(ITEM, app);
        return result("success", null);
    }

    /** A leave or matter record as the app's ShenQingVo reads it. */
    private JsonObject shenQingVo(JsonObject app, String collection) {
        String proposer = Store.str(app, "proposer");
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(app, "id"));
        o.addProperty("proposer", name(proposer));
        o.addProperty("proposerHead", head(proposer));
        o.addProperty("dept", dept(proposer));
        o.addProperty("approver", Store.str(app, "approver"));
        o.addProperty("sendTime", Store.str(app, "sendTime"));
        o.addProperty("state", label(Store.str(app, "state")));
        o.addProperty("lclx", Store.str(app, "lclx"));
        o.addProperty("gdlcmc", Store.str(app, "gdlcmc"));
        if (LEAVE.equals(collection)) {
            o.addProperty("type", Store.str(app, "type"));
            o.addProperty("days", Store.str(app, "days"));
            o.addProperty("reason", Store.str(app, "reason"));
            o.addProperty("startTime", Store.str(app, "startTime"));
            o.addProperty("endTime", Store.str(app, "endTime"));
            o.addProperty("destroyTime", Store.str(app, "destroyTime"));
            o.addProperty("destroyState", "1".equals(Store.str(app, "destroyState")) ? 1 : 0);
            o.addProperty("xjbz", Store.str(app, "xjbz"));
        } else {
            o.addProperty("title", Store.str(app, "title"));
            o.addProperty("content", Store.str(app, "content"));
            o.addProperty("fjPath", Store.str(app, "fjPath"));
            o.addProperty("gsmc", Store.str(app, "gsmc"));
        }
        return o;
    }

    /** GET msid, page, size: the user's own requests, newest first, as a JSON array. */
    private Object myRequests(Request req, String collection) {
        String login = req.param("msid");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        List<JsonObject> rows = Lists.page(mine(store, collection, login), req.intParam("page", 1),
                req.intParam("size", 10));
        JsonArray out = new JsonArray();
        for (JsonObject app : rows) {
            out.add(shenQingVo(app, collection));
        }
        return out.size() == 0 ? "nodata" : out;
    }

    /**
     * GET id (ccsqId for trips): {processState, stateInfo, xuJiaInfo}. A passed leave with an
     * extension still underway is "续假处理中".
     */
    private Object progress(Request req, String collection) {
        String id = TRIP.equals(collection) ? req.param("ccsqId") : req.param("id");
        JsonObject app = store.first(collection, "id", id);
        if (app == null) {
            return "nodata";
        }
        JsonObject o = aprlInfo(app);
        if (LEAVE.equals(collection)) {
            JsonArray infos = new JsonArray();
            boolean extending = false;
            for (JsonElement e : Store.array(app, "xujia")) {
                JsonObject x = e.getAsJsonObject();
                JsonObject info = new JsonObject();
                info.addProperty("xjsqId", Store.str(x, "xjsqId"));
                info.addProperty("xjDays", Store.str(x, "xjDays"));
                info.addProperty("xjEndTime", Store.str(x, "xjEndTime"));
                info.addProperty("xjReason", Store.str(x, "xjReason"));
                info.addProperty("state", label(Store.str(x, "state")));
                info.addProperty("lclx", Store.str(x, "lclx"));
                info.addProperty("gdlcId", Store.str(x, "gdlcId"));
                info.addProperty("gdlcmc", Store.str(x, "gdlcmc"));
                info.add("xjsplc", stateInfo(Store.array(x, "steps")));
                infos.add(info);
                extending |= "underway".equals(Store.str(x, "state"));
            }
            o.add("xuJiaInfo", infos);
            if (extending && "passed".equals(Store.str(app, "state"))) {
                o.addProperty("processState", "续假处理中");
            }
        }
        return o;
    }

    /**
     * POST login, qjsqId, reason, days, endTime, gdlcId or sprLogin: an extension of a passed
     * leave. Plain replies: "success", "fail_commitSelf" (the approver is the applicant), or an
     * error word.
     */
    private Object sendExtension(Request req) {
        String login = req.param("login");
        String leaveId = req.param("qjsqId");
        JsonObject leave = store.first(LEAVE, "id", leaveId);
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        if (leave == null || !login.equals(Store.str(leave, "proposer"))) {
            return "fail_noLeave";
        }
        if (!"passed".equals(Store.str(leave, "state"))) {
            return "fail_notPassed";
        }
        String approver = req.param("sprLogin");
        if (approver != null && approver.equals(login)) {
            return "fail_commitSelf";
        }
        JsonObject x = new JsonObject();
        String problem = startApproval(x, req.param("gdlcId"), approver, login);
        if (problem != null) {
            return "fail_approver";
        }
        x.addProperty("xjsqId", leaveId + "-" + (Store.array(leave, "xujia").size() + 1));
        x.addProperty("xjDays", req.param("days", ""));
        x.addProperty("xjEndTime", req.param("endTime", ""));
        x.addProperty("xjReason", req.param("reason", ""));
        x.addProperty("sendTime", Store.now());
        store.update(LEAVE, o -> leaveId.equals(Store.str(o, "id")), o -> {
            JsonArray list = Store.array(o, "xujia");
            list.add(x);
            o.add("xujia", list);
        });
        return "success";
    }

    /** POST method=BackFromLeave, id, xjbz: ends a passed leave now. */
    private Object backFromLeave(Request req) {
        String id = req.param("id");
        JsonObject leave = store.first(LEAVE, "id", id);
        if (leave == null) {
            return result("fail", "请假申请不存在！");
        }
        if (!"passed".equals(Store.str(leave, "state"))) {
            return result("fail", "请假申请还未批准！");
        }
        if ("1".equals(Store.str(leave, "destroyState"))) {
            return result("fail", "已经销假了！");
        }
        String note = req.param("xjbz", "");
        String now = Store.now();
        store.update(LEAVE, o -> id.equals(Store.str(o, "id")), o -> {
            o.addProperty("destroyState", 1);
            o.addProperty("destroyTime", now);
            o.addProperty("xjbz", note);
        });
        return result("ok", null);
    }

    // ------------------------------------------------------------------ expense, goods, price

    private static JsonArray jsonArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** POST action=Add, login, title, detailInfo (JSON rows of content and amount), gdlcId or approverLogin, gsmc. */
    private Object addFee(Request req) {
        JsonArray rows = jsonArray(req.param("detailInfo"));
        if (rows.size() == 0) {
            return result("fail", "费用明细不能为空！");
        }
        Object[] err = new Object[1];
        JsonObject app = newApp(req.param("login"), req.param("gdlcId"), req.param("approverLogin"), err);
        if (app == null) {
            return err[0];
        }
        app.addProperty("title", req.param("title", ""));
        app.addProperty("gsmc", req.param("gsmc", ""));
        app.add("detailInfo", rows);
        store.insert(FEE, app);
        return result("ok", null);
    }

    /** POST action=Add, login, title, note, totalAmount, detailInfo (JSON goods rows), gdlcId or approverLogin, gsmc. */
    private Object addGoods(Request req) {
        JsonArray rows = jsonArray(req.param("detailInfo"));
        if (rows.size() == 0) {
            return result("fail", "货款明细不能为空！");
        }
        Object[] err = new Object[1];
        JsonObject app = newApp(req.param("login"), req.param("gdlcId"), req.param("approverLogin"), err);
        if (app == null) {
            return err[0];
        }
        app.addProperty("title", req.param("title", ""));
        app.addProperty("note", req.param("note", ""));
        app.addProperty("totalAmount", req.param("totalAmount", ""));
        app.addProperty("gsmc", req.param("gsmc", ""));
        app.add("detailInfo", rows);
        store.insert(GOODS, app);
        return result("ok", null);
    }

    /**
     * POST action=Add, login, customer (id), paymentMethod, gist, includeTax (1 or 0), priceType,
     * priceDetail (JSON rows of product id, price and policy), gdlcId or approver. Each row keeps
     * the product's name and specification from the products collection.
     */
    private Object addPrice(Request req) {
        JsonObject customer = store.first("customers", "id", req.param("customer"));
        if (customer == null) {
            return result("fail", "客户不存在！");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : jsonArray(req.param("priceDetail"))) {
            JsonObject in = e.getAsJsonObject();
            JsonObject product = store.first("products", "pid", Store.str(in, "product"));
            if (product == null) {
                return result("fail", "商品不存在！");
            }
            JsonObject row = new JsonObject();
            row.addProperty("productId", Store.str(product, "pid"));
            row.addProperty("product", Store.str(product, "productName"));
            row.addProperty("spec", Store.str(product, "spec"));
            row.addProperty("price", Store.str(in, "price"));
            row.addProperty("policy", Store.str(in, "policy"));
            rows.add(row);
        }
        if (rows.size() == 0) {
            return result("fail", "请至少添加一种商品！");
        }
        Object[] err = new Object[1];
        JsonObject app = newApp(req.param("login"), req.param("gdlcId"), req.param("approver"), err);
        if (app == null) {
            return err[0];
        }
        app.addProperty("customerId", Store.str(customer, "id"));
        app.addProperty("customer", Store.str(customer, "name"));
        app.addProperty("paymentMethod", req.param("paymentMethod", ""));
        app.addProperty("gist", req.param("gist", ""));
        app.addProperty("includeTax", "1".equals(req.param("includeTax")) ? "是" : "否");
        app.addProperty("priceType", req.param("priceType", ""));
        app.add("detailInfo", rows);
        store.insert(PRICE, app);
        return result("ok", null);
    }

    /** A row of the expense, goods-payment or price list as the app's list classes read it. */
    private JsonObject listRow(JsonObject app, String collection) {
        String proposer = Store.str(app, "proposer");
        String approver = Store.str(app, "approver");
        JsonObject o = new JsonObject();
        o.addProperty("state", Store.str(app, "state"));
        o.addProperty("lclx", Store.str(app, "lclx"));
        o.addProperty("gdlcId", Store.str(app, "gdlcId"));
        o.addProperty("gdlcmc", Store.str(app, "gdlcmc"));
        if (PRICE.equals(collection)) {
            o.addProperty("appId", Store.str(app, "id"));
            o.addProperty("customer", Store.str(app, "customer"));
            o.addProperty("proposer", name(proposer));
            o.addProperty("dept", dept(proposer));
            o.addProperty("head", head(proposer));
            o.addProperty("gist", Store.str(app, "gist"));
            o.addProperty("approver", name(approver));
            o.addProperty("sendTime", Store.str(app, "sendTime"));
            o.addProperty("paymentMethod", Store.str(app, "paymentMethod"));
            o.addProperty("priceType", Store.str(app, "priceType"));
            o.addProperty("includeTax", Store.str(app, "includeTax"));
            return o;
        }
        o.addProperty("id", Store.str(app, "id"));
        o.addProperty("proposerHead", head(proposer));
        o.addProperty("proposerName", name(proposer));
        o.addProperty("proposerDept", dept(proposer));
        o.addProperty("title", Store.str(app, "title"));
        o.addProperty("time", Store.str(app, "sendTime"));
        o.addProperty("approverName", name(approver));
        o.addProperty("gsmc", Store.str(app, "gsmc"));
        if (GOODS.equals(collection)) {
            o.addProperty("amount", Store.str(app, "totalAmount"));
            o.addProperty("remark", Store.str(app, "note"));
        }
        return o;
    }

    /** GET action=GetMyDataList, login, page, size: {hasNext, data} of the user's own applications. */
    private Object myList(Request req, String collection) {
        String login = req.param("login");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        List<JsonObject> all = mine(store, collection, login);
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject app : Lists.page(all, page, size)) {
            rows.add(listRow(app, collection));
        }
        return page(all, rows, page, size);
    }

    /** GET action=GetSingleDetail, appId (id for price): the application's detail with its aprlInfo. */
    private Object detail(Request req, String collection) {
        String id = req.param("appId", req.param("id"));
        JsonObject app = store.first(collection, "id", id);
        if (app == null) {
            return "nodata";
        }
        JsonObject o = new JsonObject();
        o.addProperty("time", Store.str(app, "sendTime"));
        o.add("detailInfo", Store.array(app, "detailInfo"));
        o.add("aprlInfo", aprlInfo(app));
        if (GOODS.equals(collection)) {
            o.addProperty("totalAmount", Store.str(app, "totalAmount"));
        } else if (PRICE.equals(collection)) {
            String proposer = Store.str(app, "proposer");
            o.addProperty("proposer", name(proposer));
            o.addProperty("proposerDept", dept(proposer));
            o.addProperty("customer", Store.str(app, "customer"));
            o.addProperty("priceType", Store.str(app, "priceType"));
            o.addProperty("includeTax", Store.str(app, "includeTax"));
            o.addProperty("paymentMethod", Store.str(app, "paymentMethod"));
            o.addProperty("gist", Store.str(app, "gist"));
        }
        return o;
    }

    // ------------------------------------------------------------------ business trips

    /** POST action=cc_add, msid, kssj, jssj, ccdd, ccsy, zylx, sfzs, jtgj, sfgc, gdlcId or sprLogin. */
    private Object addTrip(Request req) {
        Object[] err = new Object[1];
        JsonObject app = newApp(req.param("msid"), req.param("gdlcId"), req.param("sprLogin"), err);
        if (app == null) {
            return err[0];
        }
        for (String field : new String[]{"kssj", "jssj", "ccdd", "ccsy", "zylx", "sfzs", "jtgj", "sfgc"}) {
            app.addProperty(field, req.param(field, ""));
        }
        store.insert(TRIP, app);
        return result("success", null);
    }

    /** A trip as the app's ChuChaiListVo.DataBean reads it; the list shows 处理中 for underway. */
    private JsonObject tripRow(JsonObject app) {
        String proposer = Store.str(app, "proposer");
        JsonObject o = new JsonObject();
        o.addProperty("ccsqId", Store.str(app, "id"));
        o.addProperty("sqsj", Store.str(app, "sendTime"));
        o.addProperty("proposerName", name(proposer));
        o.addProperty("dept", dept(proposer));
        o.addProperty("approver", Store.str(app, "approver"));
        for (String field : new String[]{"kssj", "jssj", "ccsy", "zylx", "ccdd", "sfgc", "sfzs", "jtgj", "lclx", "gdlcmc"}) {
            o.addProperty(field, Store.str(app, field));
        }
        String state = Store.str(app, "state");
        o.addProperty("state", "underway".equals(state) ? "处理中" : label(state));
        return o;
    }

    /** GET action=cc_get, msid, page, size: {hasNext, data} of the user's own trips. */
    private Object myTrips(Request req) {
        String login = req.param("msid");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        List<JsonObject> all = mine(store, TRIP, login);
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject app : Lists.page(all, page, size)) {
            rows.add(tripRow(app));
        }
        return page(all, rows, page, size);
    }

    /** POST (multipart) action=cc_uploadPhoto, msid, ccsqId, wz, photoCount, longitude, latitude, ImgPath0... */
    private Object checkIn(Request req) {
        String login = req.param("msid");
        String tripId = req.param("ccsqId");
        JsonObject trip = store.first(TRIP, "id", tripId);
        if (trip == null || !Store.str(trip, "proposer").equals(login)) {
            return result("fail", "出差申请不存在！");
        }
        if (!"passed".equals(Store.str(trip, "state"))) {
            return result("fail", "出差申请还未批准！");
        }
        JsonArray photos = new JsonArray();
        for (Request.Part part : req.files()) {
            if (part.field.startsWith("ImgPath")) {
                photos.add(store.saveFile(part.filename, part.contentType, part.data));
            }
        }
        if (photos.size() == 0) {
            return result("fail", "请至少上传一张照片");
        }
        JsonObject c = new JsonObject();
        c.addProperty("ccsqId", tripId);
        c.addProperty("login", login);
        c.addProperty("time", Store.now());
        c.addProperty("wz", req.param("wz", ""));
        c.addProperty("longitude", req.param("longitude", ""));
        c.addProperty("latitude", req.param("latitude", ""));
        c.add("photos", photos);
        store.insert(CHECKINS, c);
        return result("success", null);
    }

    /** GET action=cc_getPhoto, msid, ccsqId: the trip's check-ins, oldest first. */
    private Object checkIns(Request req) {
        String tripId = req.param("ccsqId", "");
        JsonArray out = new JsonArray();
        for (JsonObject c : store.where(CHECKINS, o -> tripId.equals(Store.str(o, "ccsqId")))) {
            JsonObject o = new JsonObject();
            o.addProperty("time", Store.str(c, "time"));
            o.addProperty("wz", Store.str(c, "wz"));
            o.addProperty("longitude", Store.str(c, "longitude"));
            o.addProperty("latitude", Store.str(c, "latitude"));
            o.add("photos", Store.array(c, "photos"));
            out.add(o);
        }
        return out.size() == 0 ? "nodata" : out;
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.ShenqingArea.*;

/**
 * The approvals area (审批, res/values/urls_shenpi.xml and the paths shared with the applications
 * area): the lists of applications waiting for the user or handled by the user, and the
 * approver's decisions on the records that {@link ShenqingArea} stores (leave_apps with their
 * extensions, item_apps, fee_apps, goods_apps, price_apps, trip_apps). A decision completes the
 * current approver's untreated step (state, offer or objection, time, signature) and then ends the
 * record ("passed" or "rejected"), hands it to the next approver of its fixed flow, or (free flow)
 * to the approver chosen.
 */
public class ShenpiArea implements Area {

    public static final String SHENPI_FEIYONG = "/Platform/Mobile/ShenPiFeiYong.ashx";
    public static final String SHENPI_HUOKUAN = "/Platform/Mobile/ShenPiHuoKuan.ashx";
    public static final String SHENPI_JIAGE = "/Platform/Mobile/ShenPiJiaGe.ashx";
    public static final String XUJIA_PASSEND = "/Platform/Mobile/XuJiaPassEnd.ashx";
    public static final String XUJIA_PASS_TO = "/Platform/Mobile/XuJiaPassTo.ashx";
    public static final String XUJIA_REJECTEND = "/Platform/Mobile/XuJiaRejectEnd.ashx";

    /** Marks a decision on a leave extension (found by its xjsqId). */
    private static final String XUJIA = "xujia";
    private static final String END = "end", TO = "to", FLOW = "flow", REJECT = "reject";

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        JsonObject success = result("success", null);
        JsonObject ok = result("ok", null);
        for (String[] k : new String[][]{{"l", LEAVE}, {"i", ITEM}}) {
            action(s, SHENQING_SHENPI, k[0] + "_approval_data", req -> leaveItemList(req, k[1]));
            action(s, SHENQING_SHENPI, k[0] + "_pass_end", decision(k[1], "id", "msid", END, "offer", null, success));
            action(s, SHENQING_SHENPI, k[0] + "_pass_to", decision(k[1], "id", "msid", TO, "offer", "approver", success));
            action(s, SHENQING_SHENPI, k[0] + "_reject", decision(k[1], "id", "msid", REJECT, "objection", null, success));
        }
        String[][] flows = {{"leave", LEAVE}, {"item", ITEM}, {"xuJia", XUJIA}, {"fees", FEE}, {"goods_fees", GOODS},
                {"price", PRICE}};
        for (String[] k : flows) {
            action(s, SHENQING_SHENPI, k[0] + "_gdlc_pass", decision(k[1], "sqId", "msid", FLOW, "offer", null, success));
        }
        s.on(XUJIA_PASSEND, decision(XUJIA, "xjsqId", "login", END, "yiJian", null, success));
        s.on(XUJIA_PASS_TO, decision(XUJIA, "xjsqId", "login", TO, "yiJian", "nextSprLogin", success));
        s.on(XUJIA_REJECTEND, decision(XUJIA, "xjsqId", "login", REJECT, "yiJian", null, success));

        String[][] money = {{SHENPI_FEIYONG, SHENQING_FEIYONG, FEE, "appId", "toApproverId"},
                {SHENPI_HUOKUAN, SHENQING_HUOKUAN, GOODS, "appId", "toApproverId"},
                {SHENPI_JIAGE, SHENQING_JIAGE, PRICE, "id", "approver"}};
        for (String[] k : money) {
            action(s, k[0], "PassEnd", decision(k[2], k[3], "login", END, "offer", null, ok));
            action(s, k[0], "PassTo", decision(k[2], k[3], "login", TO, "offer", k[4], ok));
            action(s, k[0], "Reject", decision(k[2], k[3], "login", REJECT, "objection", null, ok));
            action(s, k[1], "GetMyPendingApplications", req -> pageOf(req, "login", k[2], false));
            action(s, k[1], "GetMyApprovedApplications", req -> pageOf(req, "login", k[2], true));
        }
        action(s, APPLICATION_APPROVAL, "cc_my_approval", req -> pageOf(req, "msid", TRIP, false));
        action(s, APPLICATION_APPROVAL, "cc_my_approval_handled", req -> pageOf(req, "msid", TRIP, true));
        action(s, APPLICATION_APPROVAL, "cc_gdlc_pass", decision(TRIP, "ccsqId", "msid", FLOW, "offer", null, success));
        action(s, APPLICATION_APPROVAL, "cc_pass_end", decision(TRIP, "ccsqId", "msid", END, "offer", null, success));
        action(s, APPLICATION_APPROVAL, "cc_pass_to", decision(TRIP, "ccsqId", "msid", TO, "offer", "nextSprLogin", success));
        action(s, APPLICATION_APPROVAL, "cc_reject", decision(TRIP, "ccsqId", "msid", REJECT, "objection", null, success));
    }

    private static JsonObject result(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    // ------------------------------------------------------------------ decisions

    private static boolean acting(JsonObject t, String login) {
        return "underway".equals(Store.str(t, "state")) && login.equals(Store.str(t, "approver"));
    }

    /** The record itself, or (XUJIA) its extension with this id; null when none. */
    private static JsonObject target(JsonObject r, String collection, String id) {
        if (!XUJIA.equals(collection)) {
            return id.equals(Store.str(r, "id")) ? r : null;
        }
        for (JsonElement e : Store.array(r, "xujia")) {
            if (id.equals(Store.str(e.getAsJsonObject(), "xjsqId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A route deciding on the record (or extension) named by idParam: the user in userParam must be
     * its current approver; the opinion is in textParam, the next approver (TO) in nextParam and
     * the handwritten signature, if any, is the uploaded "file".
     */
    private BackendServer.Route decision(String collection, String idParam, String userParam, String kind,
                                         String textParam, String nextParam, Object ok) {
        String coll = XUJIA.equals(collection) ? LEAVE : collection;
        return req -> {
            String id = req.param(idParam, "");
            String login = req.param(userParam, "");
            String next = nextParam == null ? "" : req.param(nextParam, "");
            List<JsonObject> found = store.where(coll, r -> target(r, collection, id) != null);
            if (found.isEmpty()) {
                return result("fail", "申请不存在！");
            }
            JsonObject t = target(found.get(0), collection, id);
            if (!acting(t, login)) {
                return result("fail", "您不是当前审批人或申请已处理！");
            }
            if (TO.equals(kind) && (CoreArea.user(store, next) == null || next.equals(login))) {
                return result("fail", "下一审批人不存在！");
            }
            String signature = "";
            for (Request.Part part : req.files()) {
                signature = store.saveFile(part.filename, part.contentType, part.data).substring(1);
            }
            String sig = signature;
            String text = req.param(textParam, "");
            store.update(coll, r -> target(r, collection, id) != null,
                    r -> decide(target(r, collection, id), kind, text, sig, next));
            return ok;
        };
    }

    private static void decide(JsonObject t, String kind, String text, String signature, String next) {
        JsonArray steps = Store.array(t, "steps");
        JsonObject st = steps.get(steps.size() - 1).getAsJsonObject();
        boolean reject = REJECT.equals(kind);
        st.addProperty("state", reject ? "rejected" : "passed");
        st.addProperty(reject ? "objection" : "offer", text);
        st.addProperty("time", Store.now());
        st.addProperty("signature", signature);
        if (FLOW.equals(kind)) {
            JsonArray flow = Store.array(t, "flow");
            next = steps.size() < flow.size() ? flow.get(steps.size()).getAsString() : "";
        } else if (!TO.equals(kind)) {
            next = "";
        }
        if (next.isEmpty()) {
            t.addProperty("state", reject ? "rejected" : "passed");
            t.addProperty("approver", "");
        } else {
            JsonObject step = new JsonObject();
            step.addProperty("approver", next);
            step.addProperty("state", "untreated");
            for (String f : new String[]{"offer", "objection", "time", "signature"}) {
                step.addProperty(f, "");
            }
            steps.add(step);
            t.addProperty("approver", next);
        }
    }

    // ------------------------------------------------------------------ lists

    /** The record and its extensions: whether the login must act now, or the login's last step state. */
    private static String myState(JsonObject r, String login) {
        List<JsonObject> parts = new ArrayList<>();
        parts.add(r);
        for (JsonElement e : Store.array(r, "xujia")) {
            parts.add(e.getAsJsonObject());
        }
        String state = "";
        for (JsonObject t : parts) {
            if (acting(t, login)) {
                return "untreated";
            }
            for (JsonElement e : Store.array(t, "steps")) {
                if (login.equals(Store.str(e.getAsJsonObject(), "approver"))) {
                    state = Store.str(e.getAsJsonObject(), "state");
                }
            }
        }
        return state;
    }

    /** Records waiting for the login (handled false) or already handled by the login, newest first. */
    private List<JsonObject> rows(String collection, String login, boolean handled) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : Lists.newestFirst(store.all(collection), "sendTime")) {
            String state = myState(r, login);
            if (handled ? !state.isEmpty() && !"untreated".equals(state) : "untreated".equals(state)) {
                out.add(row(r, state));
            }
        }
        return out;
    }

    /** A record as the approval lists read it: its own fields and the proposer's name, department and head. */
    private JsonObject row(JsonObject r, String state) {
        JsonObject o = r.deepCopy();
        for (String f : new String[]{"flow", "steps", "xujia"}) {
            o.remove(f);
        }
        String login = Store.str(r, "proposer");
        JsonObject u = CoreArea.user(store, login);
        String name = u == null ? "" : Store.str(u, "name");
        o.addProperty("appId", Store.str(r, "id"));
        o.addProperty("proposerLogin", login);
        o.addProperty("proposer", name);
        o.addProperty("proposerName", name);
        o.addProperty("dept", u == null ? "" : CoreArea.deptName(store, Store.str(u, "dept_id")));
        o.addProperty("head", u == null ? "" : Store.str(u, "head"));
        o.addProperty("state", state);
        o.addProperty("amount", Store.str(r, "totalAmount"));
        o.addProperty("remark", Store.str(r, "note"));
        return o;
    }

    /** GET msid, isfinish (1: handled), page, size: a JSON array of leave or matter rows, or "nodata". */
    private Object leaveItemList(Request req, String collection) {
        String login = req.param("msid");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        List<JsonObject> page = Lists.page(rows(collection, login, "1".equals(req.param("isfinish"))),
                req.intParam("page", 1), req.intParam("size", 10));
        return Lists.orNodata(page);
    }

    /** GET login (msid for trips), page, size: {hasNext, data}. */
    private Object pageOf(Request req, String userParam, String collection, boolean handled) {
        String login = req.param(userParam);
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        List<JsonObject> all = rows(collection, login, handled);
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        JsonObject o = new JsonObject();
        o.addProperty("hasNext", all.size() > page * size);
        JsonArray data = new JsonArray();
        for (JsonObject r : Lists.page(all, page, size)) {
            data.add(r);
        }
        o.add("data", data);
        return o;
    }
}

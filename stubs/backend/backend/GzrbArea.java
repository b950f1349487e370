package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The daily work reports area (工作日报, res/values/urls_gzrb.xml): the plan slots of the user's
 * department (get_gzrb_jh_sj), writing a report with its photos (fenjiu_add_gzrb), the user's
 * reports (get_fenjiu_gzrblist, paged, optionally between startDate and endDate) and the older
 * list of the deprecated screen (get_day_work_report).
 *
 * <p>A listed report carries the figures of its day, computed from the customer visits the user
 * uploaded that day (collection {@link UploadArea#SEN_KHBF_V3}: khdaid, startTime, bfDuration in
 * seconds, hasHuoDong, xlsb = [{pid, jhl, xsl, kcl}]): customers visited, total visit minutes,
 * each visit's customer and minutes, the share of visits with an activity, and per product the
 * customers' purchases, sales and stock reported on the visits.
 *
 * <p>Collections: gzrb_plan_slots (seeded from /gzrb.json: dept_id, names; a department without
 * slots, up to the company, gets the single plan field "未设置"), gzrb_reports (login, date,
 * summary, plan = [{span, content, order}], planDate, summaryAttach and planAttach = file paths).
 */
public class GzrbArea implements Area {

    public static final String GET_GZRB_JH_SJ = "/Platform/WorkReport/mobile/SendGzrbJhSj.aspx";
    public static final String FENJIU_ADD_GZRB = "/Platform/WorkReport/mobile/AddGzrb.aspx";
    public static final String GET_FENJIU_GZRBLIST = "/Platform/WorkReport/mobile/SendGzrbList.aspx";
    public static final String GET_DAY_WORK_REPORT = "/Platform/WorkReport/mobile/SendDayWorkReport.aspx";

    public static final String SLOTS = "gzrb_plan_slots";
    public static final String REPORTS = "gzrb_reports";

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/gzrb.json");
        s.on(GET_GZRB_JH_SJ, this::planSlots);
        s.on(FENJIU_ADD_GZRB, req -> add(s, req));
        s.on(GET_FENJIU_GZRBLIST, this::list);
        s.on(GET_DAY_WORK_REPORT, this::dayReports);
    }

    private static JsonObject result(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    /** POST login: [{"name":"上午"},..], or [{"name":"未设置"}] when the department has no slots. */
    private Object planSlots(Request req) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        JsonObject slots = KqArea.forDept(store, SLOTS, user);
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.array(slots, "names")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", e.getAsString());
            out.add(o);
        }
        if (out.size() == 0) {
            JsonObject o = new JsonObject();
            o.addProperty("name", "未设置");
            out.add(o);
        }
        return out;
    }

    /**
     * Multipart POST login, summary, plan, planDate, ImgPath_summaryN, ImgPath_planN: stores the
     * report of today; {"result":"ok"} or {"result":"fail","msg":..}.
     */
    private Object add(BackendServer s, Request req) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return result("fail", "用户不存在！");
        }
        String summary = req.param("summary", "").trim();
        if (summary.isEmpty()) {
            return result("fail", "请填写今日工作总结！");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String planDate = req.param("planDate", "");
        if (!planDate.matches("\\d{4}-\\d{2}-\\d{2}") || planDate.compareTo(today) <= 0) {
            return result("fail", "计划日期必须在今天之后！");
        }
        JsonArray plan = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(req.param("plan", "[]")).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                if (!Store.str(p, "content").trim().isEmpty()) {
                    plan.add(p);
                }
            }
        } catch (RuntimeException e) {
            return result("fail", "计划内容格式错误！");
        }
        if (plan.size() == 0) {
            return result("fail", "计划内容不能为空！");
        }
        JsonObject posted = s.withFiles(req);
        JsonArray summaryAttach = new JsonArray();
        JsonArray planAttach = new JsonArray();
        for (Map.Entry<String, JsonElement> e : posted.entrySet()) {
            if (e.getKey().startsWith("ImgPath_summary")) {
                summaryAttach.add(e.getValue().getAsString());
            } else if (e.getKey().startsWith("ImgPath_plan")) {
                planAttach.add(e.getValue().getAsString());
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("login", Store.str(user, "login"));
        r.addProperty("date", today);
        r.addProperty("summary", summary);
        r.add("plan", plan);
        r.addProperty("planDate", planDate);
        r.add("summaryAttach", summaryAttach);
        r.add("planAttach", planAttach);
        store.insert(REPORTS, r);
        return result("ok", "提交成功！");
    }

    /** The user's reports between the dates (either may be empty), newest first. */
    private List<JsonObject> reportsOf(String login, String startDate, String endDate) {
        List<JsonObject> list = store.where(REPORTS, o -> login.equals(Store.str(o, "login")));
        list = Lists.between(list, "date", startDate, endDate);
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> Store.str(o, "date"))
                .thenComparing(o -> Store.str(o, "created")).reversed());
        return out;
    }

    /** GET login, page, size[, startDate, endDate]: {"hasNext":..,"data":[report items]}. */
    private Object list(Request req) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        List<JsonObject> all = reportsOf(Store.str(user, "login"), req.param("startDate"), req.param("endDate"));
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        List<JsonObject> one = Lists.page(all, page, size);
        if (one.isEmpty()) {
            return "nodata";
        }
        JsonArray data = new JsonArray();
        for (JsonObject r : one) {
            data.add(reportItem(store, r));
        }
        JsonObject out = new JsonObject();
        out.addProperty("hasNext", page * size < all.size());
        out.add("data", data);
        return out;
    }

    /** GET msid, page, size: the deprecated list, {"hasNext":..,"data":[{date, summary, plan, planDate}]}. */
    private Object dayReports(Request req) {
        JsonObject user = CoreArea.user(store, req.param("msid"));
        if (user == null) {
            return "noexist";
        }
        List<JsonObject> all = reportsOf(Store.str(user, "login"), null, null);
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        List<JsonObject> one = Lists.page(all, page, size);
        if (one.isEmpty()) {
            return "nodata";
        }
        JsonArray data = new JsonArray();
        for (JsonObject r : one) {
            StringBuilder plan = new StringBuilder();
            for (JsonObject p : sortedPlan(r)) {
                if (plan.length() > 0) {
                    plan.append('\n');
                }
                if (!Store.str(p, "span").isEmpty()) {
                    plan.append(Store.str(p, "span")).append("：");
                }
                plan.append(Store.str(p, "content"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("date", Store.str(r, "date"));
            o.addProperty("summary", Store.str(r, "summary"));
            o.addProperty("plan", plan.toString());
            o.addProperty("planDate", Store.str(r, "planDate"));
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("hasNext", page * size < all.size());
        out.add("data", data);
        return out;
    }

    private static List<JsonObject> sortedPlan(JsonObject report) {
        List<JsonObject> plan = new ArrayList<>();
        for (JsonElement e : Store.array(report, "plan")) {
            plan.add(e.getAsJsonObject());
        }
        plan.sort(Comparator.comparingDouble(p -> decimal(Store.str(p, "order"))));
        return plan;
    }

    /**
     * A stored report as the app's FenjiuGzrbVo reads it: userName, dept, date and report (the
     * day's visit figures, summary, plan and photos). Other areas listing reports use this too.
     */
    public static JsonObject reportItem(Store store, JsonObject r) {
        String login = Store.str(r, "login");
        String date = Store.str(r, "date");
        JsonObject user = CoreArea.user(store, login);
        JsonObject o = new JsonObject();
        o.addProperty("userName", user == null ? login : Store.str(user, "name"));
        o.addProperty("dept", user == null ? "" : CoreArea.deptName(store, Store.str(user, "dept_id")));
        o.addProperty("date", date);

        List<JsonObject> visits = store.where(UploadArea.SEN_KHBF_V3,
                v -> login.equals(Store.str(v, "login")) && Store.str(v, "startTime").startsWith(date));
        visits.sort(Comparator.comparing(v -> Store.str(v, "startTime")));
        Set<String> customers = new LinkedHashSet<>();
        long totalSeconds = 0;
        int withAction = 0;
        JsonArray visitDetails = new JsonArray();
        Map<String, double[]> products = new LinkedHashMap<>();
        for (JsonObject v : visits) {
            String khdaid = Store.str(v, "khdaid");
            customers.add(khdaid);
            long seconds = (long) decimal(Store.str(v, "bfDuration"));
            totalSeconds += seconds;
            if ("1".equals(Store.str(v, "hasHuoDong"))) {
                withAction++;
            }
            JsonObject customer = store.first("customers", "id", khdaid);
            JsonObject d = new JsonObject();
            d.addProperty("cusName", customer == null ? khdaid : Store.str(customer, "name"));
            d.addProperty("visitDur", Math.round(seconds / 60.0) + "分钟");
            visitDetails.add(d);
            for (JsonObject x : xlsb(v)) {
                double[] sums = products.computeIfAbsent(Store.str(x, "pid"), k -> new double[3]);
                sums[0] += decimal(Store.str(x, "jhl"));
                sums[1] += decimal(Store.str(x, "xsl"));
                sums[2] += decimal(Store.str(x, "kcl"));
            }
        }
        JsonArray productDetails = new JsonArray();
        for (Map.Entry<String, double[]> e : products.entrySet()) {
            JsonObject product = store.first("products", "pid", e.getKey());
            JsonObject d = new JsonObject();
            d.addProperty("product", product == null ? e.getKey() : Store.str(product, "productName"));
            d.addProperty("purchases", text(e.getValue()[0]));
            d.addProperty("sales", text(e.getValue()[1]));
            d.addProperty("stock", text(e.getValue()[2]));
            productDetails.add(d);
        }

        JsonObject report = new JsonObject();
        report.addProperty("visitCount", customers.size());
        report.addProperty("totalVisitDuration", Math.round(totalSeconds / 60.0));
        report.addProperty("joinActionRate", visits.isEmpty() ? "0%" : Math.round(withAction * 100.0 / visits.size()) + "%");
        report.add("visitDurationDetail", visitDetails);
        report.add("productDetail", productDetails);
        report.addProperty("summary", Store.str(r, "summary"));
        report.add("summaryAttach", attachments(Store.array(r, "summaryAttach")));
        JsonArray plan = new JsonArray();
        for (JsonObject p : sortedPlan(r)) {
            JsonObject item = new JsonObject();
            item.addProperty("content", Store.str(p, "content"));
            item.addProperty("span", Store.str(p, "span"));
            plan.add(item);
        }
        report.add("plan", plan);
        report.add("planAttach", attachments(Store.array(r, "planAttach")));
        o.add("report", report);
        return o;
    }

    /** The sales report a visit carries ("xlsb", a JSON array text), or none. */
    private static List<JsonObject> xlsb(JsonObject visit) {
        List<JsonObject> out = new ArrayList<>();
        String text = Store.str(visit, "xlsb");
        if (text.isEmpty()) {
            return out;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x.isJsonObject()) {
                        out.add(x.getAsJsonObject());
                    }
                }
            }
        } catch (RuntimeException e) {
            // not a sales report
        }
        return out;
    }

    /** Stored file paths as the app's Attach: id (the stored file's id), thumb and url. */
    private static JsonArray attachments(JsonArray paths) {
        JsonArray out = new JsonArray();
        for (JsonElement e : paths) {
            String path = e.getAsString();
            String[] parts = path.split("/");
            JsonObject a = new JsonObject();
            a.addProperty("id", parts.length > 2 ? parts[2] : path);
            a.addProperty("thumb", path);
            a.addProperty("url", path);
            out.add(a);
        }
        return out;
    }

    private static String text(double number) {
        return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

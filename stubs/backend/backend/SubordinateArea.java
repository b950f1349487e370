package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下属工作 (res/values/urls_subordinate_task.xml): a manager's subordinates are the users of his
 * department and the departments below it. Their reports come from {@link GzrbArea#REPORTS}, their
 * check-ins from {@link KqArea#RECORDS} (with the times of "attendance"), their information records
 * from the collection the upload queue stores under the xxcj_upload_v2 path (msid, content, address,
 * locTime, typeId, ImgPath0..), the type names from "xxcj_types" (id, name).
 */
public class SubordinateArea implements Area {

    public static final String GET_XS_USERS = "/Platform/mobile/SendXsUsers.aspx";
    public static final String GET_GZRBLIST_BY_BM = "/Platform/WorkReport/mobile/SendGzrbListByBm.aspx";
    public static final String GETKQBB = "/Platform/kq/mobile/SendKqbb.aspx";
    public static final String GETKQBBXX = "/Platform/kq/mobile/SendKqbbxx.aspx";
    public static final String XSGZ_XXCJ = "/Platform/InfoCollect/mobile/SendXsgzXxcj.aspx";
    public static final String XXCJ_TYPES = "xxcj_types";

    /** The attendance slots as KqArea names them: time field, kqlx, in (check-in) or out. */
    private static final String[][] SLOTS = {
            {"amSbsj", "上午上班", "in"}, {"amXbsj", "上午下班", "out"},
            {"pmSbsj", "下午上班", "in"}, {"pmXbsj", "下午下班", "out"},
    };
    private static final String[] WEEK = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private Store store;
    private String xxcjRecords;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        xxcjRecords = UploadArea.appStrings().get("xxcj_upload_v2");
        s.on(GET_XS_USERS, this::users);
        s.on(GET_GZRBLIST_BY_BM, this::reports);
        s.on(GETKQBB, this::kqReport);
        s.on(GETKQBBXX, this::kqReportDetail);
        s.on(XSGZ_XXCJ, this::xxcjList);
    }

    /** The users of the manager's department and below, or null when the manager is unknown. */
    private List<JsonObject> subordinates(String login) {
        JsonObject manager = CoreArea.user(store, login);
        if (manager == null) {
            return null;
        }
        Set<String> depts = new HashSet<>();
        depts.add(Store.str(manager, "dept_id"));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject d : store.all("departments")) {
                if (depts.contains(Store.str(d, "parentId")) && depts.add(Store.str(d, "id"))) {
                    grew = true;
                }
            }
        }
        return store.where("users", u -> depts.contains(Store.str(u, "dept_id")));
    }

    private static Set<String> logins(List<JsonObject> users) {
        Set<String> out = new HashSet<>();
        for (JsonObject u : users) {
            out.add(Store.str(u, "login"));
        }
        return out;
    }

    /** {"hasNext":..,"data":[..]} of one page (an empty page too, so the list empties). */
    private static JsonObject page(Request req, List<JsonObject> all) {
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        JsonArray data = new JsonArray();
        for (JsonObject o : Lists.page(all, page, size)) {
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("hasNext", (long) page * size < all.size());
        out.add("data", data);
        return out;
    }

    /** GET msid, page, size[, userName | deptName]. */
    private Object users(Request req) {
        List<JsonObject> users = subordinates(req.param("msid"));
        if (users == null) {
            return "noexist";
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) {
            out.add(CoreArea.publicUser(store, u));
        }
        out = Lists.like(out, req.param("userName"), "name");
        out = Lists.like(out, req.param("deptName"), "F_dept");
        return page(req, out);
    }

    /** GET login, page, size[, startDate, endDate]: the subordinates' reports, newest first. */
    private Object reports(Request req) {
        List<JsonObject> users = subordinates(req.param("login"));
        if (users == null) {
            return "noexist";
        }
        Set<String> logins = logins(users);
        List<JsonObject> list = store.where(GzrbArea.REPORTS, r -> logins.contains(Store.str(r, "login")));
        list = Lists.newestFirst(Lists.between(list, "date", req.param("startDate"), req.param("endDate")), "created");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : Lists.newestFirst(list, "date")) {
            items.add(GzrbArea.reportItem(store, r));
        }
        return page(req, items);
    }

    /**
     * One day's attendance per slot: [row kqlx, planned logins, checked logins with their time,
     * late or early logins with their time], for the slots someone is planned for or checked.
     */
    private List<Object[]> kqRows(List<JsonObject> users, String date) {
        List<Object[]> rows = new ArrayList<>();
        String weekday;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            weekday = WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception e) {
            return rows;
        }
        Set<String> logins = logins(users);
        List<JsonObject> records = store.where(KqArea.RECORDS,
                r -> logins.contains(Store.str(r, "login")) && Store.str(r, "kqsj").startsWith(date));
        for (String[] slot : SLOTS) {
            List<JsonObject> planned = new ArrayList<>();
            for (JsonObject u : users) {
                JsonObject times = KqArea.forDept(store, "attendance", u);
                JsonObject week = times == null ? null : times.getAsJsonObject("week");
                if (times != null && !Store.str(times, slot[0]).isEmpty()
                        && (week == null || !"0".equals(Store.str(week, weekday)))) {
                    planned.add(u);
                }
            }
            List<JsonObject> checked = new ArrayList<>();
            List<JsonObject> wrong = new ArrayList<>();
            for (JsonObject r : records) {
                if (slot[1].equals(Store.str(r, "kqlx"))) {
                    checked.add(r);
                    if (!"1".equals(Store.str(r, "gzjg"))) {
                        wrong.add(r);
                    }
                }
            }
            List<JsonObject> absent = new ArrayList<>();
            Set<String> done = new HashSet<>();
            for (JsonObject r : checked) {
                done.add(Store.str(r, "login"));
            }
            for (JsonObject u : planned) {
                if (!done.contains(Store.str(u, "login"))) {
                    absent.add(u);
                }
            }
            if (!planned.isEmpty() || !checked.isEmpty()) {
                String kqlx = slot[1] + ("in".equals(slot[2]) ? "签到" : "签退");
                rows.add(new Object[]{kqlx, planned, checked, absent, wrong});
            }
        }
        return rows;
    }

    /** GET login, kqrq: [{kqrq, kqlx, personCount_plan, _real, _queQin, _wrong}] | nodata. */
    @SuppressWarnings("unchecked")
    private Object kqReport(Request req) {
        List<JsonObject> users = subordinates(req.param("login"));
        if (users == null) {
            return "noexist";
        }
        String date = req.param("kqrq", "");
        JsonArray out = new JsonArray();
        for (Object[] row : kqRows(users, date)) {
            JsonObject o = new JsonObject();
            o.addProperty("kqrq", date);
            o.addProperty("kqlx", (String) row[0]);
            o.addProperty("personCount_plan", ((List<JsonObject>) row[1]).size());
            o.addProperty("personCount_real", ((List<JsonObject>) row[2]).size());
            o.addProperty("personCount_queQin", ((List<JsonObject>) row[3]).size());
            o.addProperty("personCount_wrong", ((List<JsonObject>) row[4]).size());
            out.add(o);
        }
        return out.size() == 0 ? "nodata" : out;
    }

    /** GET login, kqrq, kqlx: {personsReal, personsQueQin, personsWrong}, names joined by "、". */
    @SuppressWarnings("unchecked")
    private Object kqReportDetail(Request req) {
        List<JsonObject> users = subordinates(req.param("login"));
        if (users == null) {
            return "noexist";
        }
        for (Object[] row : kqRows(users, req.param("kqrq", ""))) {
            if (row[0].equals(req.param("kqlx"))) {
                JsonObject o = new JsonObject();
                o.addProperty("personsReal", names((List<JsonObject>) row[2]));
                o.addProperty("personsQueQin", names((List<JsonObject>) row[3]));
                o.addProperty("personsWrong", names((List<JsonObject>) row[4]));
                return o;
            }
        }
        return "nodata";
    }

    /** Users' or check-ins' names, a check-in with its time (HH:mm). */
    private String names(List<JsonObject> list) {
        StringBuilder b = new StringBuilder();
        for (JsonObject o : list) {
            JsonObject u = CoreArea.user(store, Store.str(o, "login"));
            b.append(b.length() > 0 ? "、" : "").append(u == null ? Store.str(o, "login") : Store.str(u, "name"));
            String time = Store.str(o, "kqsj");
            if (time.length() >= 16) {
                b.append("(").append(time, 11, 16).append(")");
            }
        }
        return b.toString();
    }

    /** GET msid, page, size[, staff, startDate, endDate]: the subordinates' records, newest first. */
    private Object xxcjList(Request req) {
        List<JsonObject> users = subordinates(req.param("msid"));
        if (users == null) {
            return "noexist";
        }
        Set<String> logins = logins(users);
        String staff = req.param("staff", "");
        List<JsonObject> list = xxcjRecords == null ? new ArrayList<>() : store.where(xxcjRecords,
                r -> logins.contains(Store.str(r, "msid")) && (staff.isEmpty() || staff.equals(Store.str(r, "msid"))));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : list) {
            JsonObject u = CoreArea.user(store, Store.str(r, "msid"));
            JsonObject type = store.first(XXCJ_TYPES, "id", Store.str(r, "typeId"));
            JsonObject o = new JsonObject();
            o.addProperty("userName", Store.str(u, "name"));
            o.addProperty("dept", CoreArea.deptName(store, Store.str(u, "dept_id")));
            o.addProperty("typeName", Store.str(type, "name"));
            o.addProperty("content", Store.str(r, "content"));
            o.addProperty("address", Store.str(r, "address"));
            o.addProperty("time", Store.str(r, "locTime").isEmpty() ? Store.str(r, "created") : Store.str(r, "locTime"));
            JsonArray images = new JsonArray();
            for (int i = 0; r.has("ImgPath" + i); i++) {
                for (String path : Store.str(r, "ImgPath" + i).split(",")) {
                    images.add(path);
                }
            }
            o.add("images", images);
            items.add(o);
        }
        items = Lists.newestFirst(Lists.between(items, "time", req.param("startDate"), req.param("endDate")), "time");
        return page(req, items);
    }
}

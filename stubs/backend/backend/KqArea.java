package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The attendance area (考勤, res/values/urls_kq.xml and the fixed UpdateKqrz.aspx): the attendance
 * rules (getKqCs), whether a check may be made now (get_can_kq, and checkKq of the older screen),
 * the check itself (kaoqin, multipart with up to three photos), the monthly records (getKqRecord)
 * and editing a record's log note (UpdateKqrz).
 *
 * <p>A day's checks are the slots of the attendance times that the login path serves (collection
 * "attendance", the same department lookup as CoreArea's getKqSj): 上午上班 at amSbsj, 上午下班 at
 * amXbsj, 下午上班 at pmSbsj, 下午下班 at pmXbsj, the empty ones left out. A check takes the first
 * slot of the day not yet checked; when all are checked no check is allowed. A check-in after its
 * time is late (gzjg 2), a check-out before its time early (gzjg 3), else normal (1).
 *
 * <p>Collections: kq_rules (seeded from /kq.json: dept_id, wzlx 0 photo / 1 attendance point /
 * 2 attendance areas, latitude, longitude, radius in metres, kqqy, addRemark, kqDuration = minutes
 * that must pass between two checks), kq_records (one per check: login, kqsj, kqlx, wz, rz, wzlx,
 * ddjg, bdjg, gzjg, isValid, photos and what else the form posts).
 */
public class KqArea implements Area {

    public static final String GET_KQ_CS = "/Platform/kq/mobile/SendKqCs.aspx";
    public static final String GET_CAN_KQ = "/Platform/kq/mobile/CanKq.aspx";
    public static final String CHECK_KQ = "/Platform/kq/mobile/CheckKq.aspx";
    public static final String KAOQIN = "/Platform/kq/mobile/KaoQin.aspx";
    public static final String GET_KQ_RECORD = "/Platform/kq/mobile/SendKqRecord.aspx";
    /** Fixed in WorkKqUpdateRemarkActivity, not a resource. */
    public static final String UPDATE_KQRZ = "/Platform/kq/mobile/UpdateKqrz.aspx";

    public static final String RULES = "kq_rules";
    public static final String RECORDS = "kq_records";

    /** The slots: time field, name, in (check-in) or out (check-out), in the day's order. */
    private static final String[][] SLOTS = {
            {"amSbsj", "上午上班", "in"},
            {"amXbsj", "上午下班", "out"},
            {"pmSbsj", "下午上班", "in"},
            {"pmXbsj", "下午下班", "out"},
    };

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/kq.json");
        s.on(GET_KQ_CS, this::rules);
        s.on(GET_CAN_KQ, this::canCheck);
        s.on(CHECK_KQ, this::canCheck);
        s.on(KAOQIN, req -> check(s, req));
        s.on(GET_KQ_RECORD, this::records);
        s.on(UPDATE_KQRZ, this::updateRemark);
    }

    /**
     * The object of a per-department collection for the user's department, or the nearest
     * department above it that has one, or the company's (dept_id 0); null when none.
     */
    public static JsonObject forDept(Store store, String collection, JsonObject user) {
        List<String> chain = new ArrayList<>();
        String dept = Store.str(user, "dept_id");
        while (!dept.isEmpty() && !"0".equals(dept) && !chain.contains(dept)) {
            chain.add(dept);
            JsonObject d = store.first("departments", "id", dept);
            dept = d == null ? "" : Store.str(d, "parentId");
        }
        chain.add("0");
        for (String id : chain) {
            JsonObject o = store.first(collection, "dept_id", id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /** The day's slots of the user: each {field, name, in|out, time}. */
    private List<String[]> slots(JsonObject user) {
        List<String[]> out = new ArrayList<>();
        JsonObject times = forDept(store, "attendance", user);
        if (times == null) {
            return out;
        }
        for (String[] slot : SLOTS) {
            String time = Store.str(times, slot[0]);
            if (!time.isEmpty()) {
                out.add(new String[]{slot[0], slot[1], slot[2], time});
            }
        }
        return out;
    }

    /** The first slot not yet checked today, or null when every slot is checked (or none is set). */
    private String[] nextSlot(JsonObject user) {
        String login = Store.str(user, "login");
        String today = today();
        List<JsonObject> done = store.where(RECORDS, o -> login.equals(Store.str(o, "login"))
                && Store.str(o, "kqsj").startsWith(today));
        for (String[] slot : slots(user)) {
            boolean checked = false;
            for (JsonObject r : done) {
                if (slot[1].equals(Store.str(r, "kqlx"))) {
                    checked = true;
                    break;
                }
            }
            if (!checked) {
                return slot;
            }
        }
        return null;
    }

    private JsonObject rulesOf(JsonObject user) {
        JsonObject rules = forDept(store, RULES, user);
        return rules == null ? new JsonObject() : rules;
    }

    /** GET sjhm: the rules and the type of the next check ("noKqlx" when none is left). */
    private Object rules(Request req) {
        JsonObject user = CoreArea.user(store, req.param("sjhm"));
        if (user == null) {
            return "noexist";
        }
        JsonObject rules = rulesOf(user);
        String[] next = nextSlot(user);
        JsonObject o = new JsonObject();
        o.addProperty("wzlx", (int) decimal(Store.str(rules, "wzlx")));
        o.addProperty("kqcs", slots(user).size());
        o.addProperty("kqlx", next == null ? "noKqlx" : next[1]);
        o.addProperty("addRemark", Store.bool(rules, "addRemark"));
        o.addProperty("latitude", decimal(Store.str(rules, "latitude")));
        o.addProperty("longitude", decimal(Store.str(rules, "longitude")));
        o.add("kqqy", Store.array(rules, "kqqy"));
        return o;
    }

    /** Why no check may be made now ("false" or "false_kqDuration"), or null when one may. */
    private String refusal(JsonObject user) {
        if (nextSlot(user) == null) {
            return "false";
        }
        int minutes = (int) decimal(Store.str(rulesOf(user), "kqDuration"));
        if (minutes > 0) {
            String login = Store.str(user, "login");
            List<JsonObject> mine = Lists.newestFirst(
                    store.where(RECORDS, o -> login.equals(Store.str(o, "login"))), "kqsj");
            if (!mine.isEmpty()) {
                long last = millis(Store.str(mine.get(0), "kqsj"));
                if (System.currentTimeMillis() - last < minutes * 60000L) {
                    return "false_kqDuration";
                }
            }
        }
        return null;
    }

    /** GET sjhm: "true" when a check may be made now, else "false" or "false_kqDuration". */
    private Object canCheck(Request req) {
        JsonObject user = CoreArea.user(store, req.param("sjhm"));
        if (user == null) {
            return "noexist";
        }
        String refusal = refusal(user);
        return refusal == null ? "true" : refusal;
    }

    /** Multipart POST of the check: stored as the next slot of the day; "success". */
    private Object check(BackendServer s, Request req) {
        JsonObject user = CoreArea.user(store, req.param("sjhm"));
        if (user == null) {
            return "noexist";
        }
        String refusal = refusal(user);
        if (refusal != null) {
            return refusal;
        }
        String[] slot = nextSlot(user);
        JsonObject rules = rulesOf(user);
        JsonObject posted = s.withFiles(req);
        JsonObject r = new JsonObject();
        for (String field : new String[]{"wz", "rz", "dwlx", "longitude", "latitude", "province", "city", "area",
                "warp", "kqqy", "imei"}) {
            r.addProperty(field, Store.str(posted, field));
        }
        String now = Store.now();
        r.addProperty("login", Store.str(user, "login"));
        r.addProperty("kqsj", now);
        r.addProperty("kqlx", slot[1]);
        int wzlx = (int) decimal(Store.str(posted, "wzlx"));
        r.addProperty("wzlx", wzlx);
        // 考勤点：与考勤点的距离在范围内
        int ddjg = 0;
        if (wzlx == 1) {
            double distance = distance(decimal(Store.str(posted, "latitude")), decimal(Store.str(posted, "longitude")),
                    decimal(Store.str(rules, "latitude")), decimal(Store.str(rules, "longitude")));
            ddjg = distance <= decimal(Store.str(rules, "radius")) ? 1 : 0;
        }
        r.addProperty("ddjg", ddjg);
        r.addProperty("bdjg", (int) decimal(Store.str(posted, "bdjg")));
        String hhmm = now.substring(11, 16);
        int gzjg = 1;
        if ("in".equals(slot[2]) && hhmm.compareTo(slot[3]) > 0) {
            gzjg = 2;
        } else if ("out".equals(slot[2]) && hhmm.compareTo(slot[3]) < 0) {
            gzjg = 3;
        }
        r.addProperty("gzjg", gzjg);
        // 用登记的手机以外的手机考勤无效
        String bound = Store.str(user, "imei");
        r.addProperty("isValid", bound.isEmpty() || bound.equals(Store.str(posted, "imei")) ? 1 : 0);
        JsonArray photos = new JsonArray();
        for (int i = 0; i < 3; i++) {
            String path = Store.str(posted, "ImgPath" + i);
            if (!path.isEmpty()) {
                photos.add(path);
            }
        }
        r.add("photos", photos);
        store.insert(RECORDS, r);
        return "success";
    }

    /** GET sjhm, year, month (01..12), page, size: that month's records, newest first. */
    private Object records(Request req) {
        JsonObject user = CoreArea.user(store, req.param("sjhm"));
        if (user == null) {
            return "noexist";
        }
        String login = Store.str(user, "login");
        String month = req.param("year", "") + "-" + req.param("month", "");
        List<JsonObject> list = Lists.newestFirst(store.where(RECORDS,
                o -> login.equals(Store.str(o, "login")) && Store.str(o, "kqsj").startsWith(month)), "kqsj");
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        List<JsonObject> one = Lists.page(list, page, size);
        if (one.isEmpty()) {
            return "nodata";
        }
        String name = Store.str(user, "name");
        String dept = CoreArea.deptName(store, Store.str(user, "dept_id"));
        JsonArray data = new JsonArray();
        for (JsonObject r : one) {
            JsonObject o = new JsonObject();
            o.addProperty("kqid", Store.str(r, "id"));
            for (String field : new String[]{"kqsj", "kqlx", "wz", "rz"}) {
                o.addProperty(field, Store.str(r, field));
            }
            for (String field : new String[]{"isValid", "gzjg", "wzlx", "ddjg", "bdjg"}) {
                o.addProperty(field, (int) decimal(Store.str(r, field)));
            }
            JsonArray photos = Store.array(r, "photos");
            for (int i = 0; i < 3; i++) {
                String path = i < photos.size() ? photos.get(i).getAsString() : "";
                // 没有另外的缩略图，缩略图和原图是同一张照片
                o.addProperty("slt" + (i + 1), path);
                o.addProperty("p" + (i + 1), path);
            }
            o.addProperty("userName", name);
            o.addProperty("categoryName", dept);
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("hasNext", page * size < list.size());
        out.add("data", data);
        return out;
    }

    /** POST login, kqid, kqsj, rz: a record's log note; {"result":true|false,"msg":..}. */
    private Object updateRemark(Request req) {
        String login = req.param("login", "");
        String kqid = req.param("kqid", "");
        String rz = req.param("rz", "");
        JsonObject result = new JsonObject();
        if (rz.trim().isEmpty()) {
            result.addProperty("result", false);
            result.addProperty("msg", "日志内容不能为空！");
            return result;
        }
        int n = store.update(RECORDS, o -> kqid.equals(Store.str(o, "id")) && login.equals(Store.str(o, "login")),
                o -> o.addProperty("rz", rz));
        result.addProperty("result", n > 0);
        result.addProperty("msg", n > 0 ? "修改成功" : "考勤记录不存在！");
        return result;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static double decimal(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The customer-visit area (客户拜访, res/values/urls_khbf.xml): the visit items configuration, the
 * server clock the visit start time is taken from, and the visit lookups (a customer's visits, one
 * visit's detail, visits by customer or by salesperson, the user's own visits, a visit's sales
 * report) and the competitor products visits report on.
 *
 * <p>Visits arrive through the upload queue: the app queues each one (type 4) and the queue posts
 * it to sen_khbf_v3, which {@link UploadArea} stores in the collection named after that path
 * ({@link UploadArea#SEN_KHBF_V3}), one record per dataId, with the form's fields as the visit
 * screen sends them (login, khdaid, startTime, bfDuration, latitude, longitude, wz, warp, xlsb,
 * the order's ddmx/moneys/ddbz, hasHuoDong/hdfabh/huoDongBz/huoDongMoney, jpqk, hasCuanHuo,
 * cuanHuoBz, hasJiaHuo, jiaHuoBz, bfzj) and its photos as ImgPath0.. (served file paths). The
 * lookups here answer from those records; a visit's khbfId is its record id.
 *
 * <p>Seeded from /khbf.json: khbf_items (the visit items per department, dept_id 0 for everyone
 * else) and jp_products (competitor products: jpId, jpName). Customers, customer types, users and
 * products come from the seed data the other areas use (customers, customer_types, users,
 * products).
 */
public class KhbfArea implements Area {

    public static final String GET_FENJIU_BFMX = "/Platform/CustomerVisit/mobile/SendBfmx.aspx";
    public static final String GET_SERVER_DATE = "/Platform/mobile/SendServerDate.aspx";
    public static final String GET_FENJIU_KHBF_BY_ID = "/Platform/CustomerVisit/mobile/SendKhbfByKhda.aspx";
    public static final String GET_FENJIU_KHBF_ITEM_BY_ID = "/Platform/CustomerVisit/mobile/SendKhbfItem.aspx";
    public static final String GET_KHBF_BY_KHID = "/Platform/CustomerVisit/mobile/SendKhbfByKhid.aspx";
    public static final String GET_KHBF_BY_MSID = "/Platform/CustomerVisit/mobile/SendKhbfByMsid.aspx";
    public static final String FENJIU_KE_HU_BAI_FANG_JI_LU_ALL = "/Platform/CustomerVisit/mobile/SendMyKhbf.aspx";
    public static final String GET_KHBF_XLSB = "/Platform/CustomerVisit/mobile/SendKhbfXlsb.aspx";
    public static final String GET_JPDATA = "/Platform/CustomerVisit/mobile/SendJpData.aspx";

    /** Where the visits are: the records the upload queue posted to sen_khbf_v3. */
    public static final String VISITS = UploadArea.SEN_KHBF_V3;
    public static final String ITEMS = "khbf_items";
    public static final String COMPETITORS = "jp_products";

    /** The visit items, as the configuration names them. */
    static final String[] ITEM_FLAGS = {
            "hasXlsb", "hasDdtj", "hasCyhd", "hasJpqk", "hasChqk", "hasJhqk", "hasPhoto", "hasBfzj"
    };

    private static final Pattern IMG_FIELD = Pattern.compile("ImgPath(\\d+)");
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/khbf.json");
        s.on(GET_FENJIU_BFMX, this::items);
        s.on(GET_SERVER_DATE, req -> new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        s.on(GET_FENJIU_KHBF_BY_ID, this::customerVisits);
        s.on(GET_FENJIU_KHBF_ITEM_BY_ID, this::visitDetail);
        s.on(GET_KHBF_BY_KHID, this::visitsByCustomer);
        s.on(GET_KHBF_BY_MSID, this::visitsBySalesperson);
        s.on(FENJIU_KE_HU_BAI_FANG_JI_LU_ALL, this::myVisits);
        s.on(GET_KHBF_XLSB, this::salesReport);
        s.on(GET_JPDATA, this::competitors);
    }

    // ------------------------------------------------------------------ paths

    /** GET login: the visit items of the user's department (or of dept_id 0). */
    private Object items(Request req) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        return itemsOf(user);
    }

    /** GET login, khdaid, page, size: one customer's visits, newest first. */
    private Object customerVisits(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        List<JsonObject> all = visits(Lists.eq(store.all(VISITS), "khdaid", req.param("khdaid", "")));
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject v : Lists.page(all, req.intParam("page", 1), req.intParam("size", 10))) {
            JsonObject o = new JsonObject();
            o.addProperty("khbfId", Store.str(v, "id"));
            o.addProperty("name", userName(Store.str(v, "login")));
            o.addProperty("startTime", Store.str(v, "startTime"));
            o.addProperty("endTime", endTime(v));
            o.addProperty("warp", warp(v));
            o.addProperty("wz", Store.str(v, "wz"));
            data.add(o);
        }
        return page(all, data, req.intParam("page", 1), req.intParam("size", 10));
    }

    /** GET login, khbfId: one visit with what was filled in each of its items. */
    private Object visitDetail(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        JsonObject v = store.first(VISITS, "id", req.param("khbfId", ""));
        if (v == null) {
            return "nodata";
        }
        JsonObject items = itemsOf(CoreArea.user(store, Store.str(v, "login")));
        JsonObject o = new JsonObject();
        o.addProperty("khbfId", Store.str(v, "id"));
        String orderId = Store.str(v, "orderId");
        if (orderId.isEmpty() && !Store.str(v, "ddmx").isEmpty()) {
            // the order was posted with the visit: it goes by the visit's id
            orderId = Store.str(v, "id");
        }
        o.addProperty("orderId", orderId);
        // an item shows when the visit screen had it or the visit carries it
        flag(o, items, "hasXlsb", v.has("xlsb"));
        flag(o, items, "hasDdtj", !orderId.isEmpty());
        flag(o, items, "hasCyhd", v.has("hasHuoDong"));
        flag(o, items, "hasJpqk", v.has("jpqk"));
        flag(o, items, "hasChqk", v.has("hasCuanHuo"));
        flag(o, items, "hasJhqk", v.has("hasJiaHuo"));
        JsonArray images = images(v);
        flag(o, items, "hasPhoto", images.size() > 0);
        flag(o, items, "hasBfzj", v.has("bfzj"));
        for (String field : new String[]{"hasHuoDong", "hdfabh", "huoDongBz", "huoDongMoney",
                "hasCuanHuo", "cuanHuoBz", "hasJiaHuo", "jiaHuoBz", "bfzj"}) {
            o.addProperty(field, Store.str(v, field));
        }
        o.add("imgData", images);
        o.add("jpqk", array(Store.str(v, "jpqk")));
        return o;
    }

    /** GET id, page, size: a customer's visits, with customer and visitor, newest first. */
    private Object visitsByCustomer(Request req) {
        List<JsonObject> all = visits(Lists.eq(store.all(VISITS), "khdaid", req.param("id", "")));
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        return page(all, findRows(Lists.page(all, page, size)), page, size);
    }

    /** GET msid: every visit of one salesperson, newest first. */
    private Object visitsBySalesperson(Request req) {
        String msid = req.param("msid", "");
        if (CoreArea.user(store, msid) == null) {
            return "noexist";
        }
        List<JsonObject> all = visits(Lists.eq(store.all(VISITS), "login", msid));
        return page(all, findRows(all), 1, 0);
    }

    /** GET login, page, size: the user's own visits, newest first. */
    private Object myVisits(Request req) {
        String login = req.param("login", "");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        List<JsonObject> all = visits(Lists.eq(store.all(VISITS), "login", login));
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject v : Lists.page(all, page, size)) {
            JsonObject customer = store.first("customers", "id", Store.str(v, "khdaid"));
            JsonObject o = new JsonObject();
            o.addProperty("khbfId", Store.str(v, "id"));
            o.addProperty("khmc", Store.str(customer, "name"));
            o.addProperty("khlxmc", customerType(customer));
            o.addProperty("startTime", Store.str(v, "startTime"));
            o.addProperty("endTime", endTime(v));
            o.addProperty("warp", warp(v));
            o.addProperty("wz", Store.str(v, "wz"));
            data.add(o);
        }
        return page(all, data, page, size);
    }

    /** GET login, khbfId: the products of a visit's sales report, with their names from the catalogue. */
    private Object salesReport(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        JsonObject v = store.first(VISITS, "id", req.param("khbfId", ""));
        if (v == null) {
            return "nodata";
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(Store.str(v, "xlsb"))) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject x = e.getAsJsonObject();
            JsonObject product = store.first("products", "pid", Store.str(x, "pid"));
            JsonObject o = new JsonObject();
            o.addProperty("productName", Store.str(product, "productName"));
            o.addProperty("spec", Store.str(product, "spec"));
            o.addProperty("description", Store.str(product, "description"));
            o.addProperty("unit", Store.str(product, "unit"));
            o.add("jhl", x.get("jhl"));
            o.add("kcl", x.get("kcl"));
            o.add("xsl", x.get("xsl"));
            o.add("sjPrice", x.get("sjPrice"));
            list.add(o);
        }
        return Lists.orNodata(list);
    }

    /** GET login: the competitor products. */
    private Object competitors(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.all(COMPETITORS)) {
            JsonObject o = new JsonObject();
            o.addProperty("jpId", Store.str(p, "jpId"));
            o.addProperty("jpName", Store.str(p, "jpName"));
            list.add(o);
        }
        return Lists.orNodata(list);
    }

    // ------------------------------------------------------------------ helpers

    /** The visit items of a user's department, or those for dept_id 0; every item 0 when none is stored. */
    private JsonObject itemsOf(JsonObject user) {
        JsonObject config = user == null ? null : store.first(ITEMS, "dept_id", Store.str(user, "dept_id"));
        if (config == null) {
            config = store.first(ITEMS, "dept_id", "0");
        }
        JsonObject o = new JsonObject();
        for (String flag : ITEM_FLAGS) {
            String value = Store.str(config, flag);
            o.addProperty(flag, value.isEmpty() ? 0 : Integer.parseInt(value));
        }
        return o;
    }

    private static void flag(JsonObject o, JsonObject items, String name, boolean carried) {
        o.addProperty(name, carried || Store.str(items, name).equals("1") ? 1 : 0);
    }

    /** Visits newest first (by start time). */
    private static List<JsonObject> visits(List<JsonObject> list) {
        return Lists.newestFirst(list, "startTime");
    }

    /** {"hasNext":..,"data":[..]}, or "nodata" when the page is empty. */
    private static Object page(List<JsonObject> all, List<JsonObject> data, int page, int size) {
        if (data.isEmpty()) {
            return "nodata";
        }
        JsonObject o = new JsonObject();
        o.addProperty("hasNext", size > 0 && (long) Math.max(page, 1) * size < all.size());
        JsonArray array = new JsonArray();
        for (JsonObject d : data) {
            array.add(d);
        }
        o.add("data", array);
        return o;
    }

    /** The rows of the visit lookups by customer or salesperson. */
    private List<JsonObject> findRows(List<JsonObject> visits) {
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject v : visits) {
            JsonObject customer = store.first("customers", "id", Store.str(v, "khdaid"));
            JsonObject o = new JsonObject();
            o.addProperty("khbfId", Store.str(v, "id"));
            o.addProperty("khmc", Store.str(customer, "name"));
            o.addProperty("name", userName(Store.str(v, "login")));
            o.addProperty("startTime", Store.str(v, "startTime"));
            o.addProperty("endTime", endTime(v));
            o.addProperty("wz", Store.str(v, "wz"));
            o.addProperty("bfzj", Store.str(v, "bfzj"));
            data.add(o);
        }
        return data;
    }

    private String userName(String login) {
        JsonObject user = CoreArea.user(store, login);
        return user == null ? login : Store.str(user, "name");
    }

    private String customerType(JsonObject customer) {
        if (customer == null) {
            return "";
        }
        JsonObject type = store.first("customer_types", "id", Store.str(customer, "type"));
        return type == null ? "" : Store.str(type, "type");
    }

    /** The visit's end: its start plus its duration (seconds), or when it arrived. */
    private static String endTime(JsonObject v) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME);
            Date start = format.parse(Store.str(v, "startTime"));
            long seconds = Long.parseLong(Store.str(v, "bfDuration").trim());
            return format.format(new Date(start.getTime() + seconds * 1000));
        } catch (ParseException | NumberFormatException e) {
            return Store.str(v, "created");
        }
    }

    /** The distance (metres, whole) between where the visit was made and the customer; "" when unknown. */
    private static String warp(JsonObject v) {
        String warp = Store.str(v, "warp");
        try {
            return String.valueOf(Math.round(Double.parseDouble(warp)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The visit's photos (ImgPath0, ImgPath1, ..; each may hold several paths) as {imgPath, slt}. */
    private static JsonArray images(JsonObject v) {
        Map<Integer, String> byIndex = new TreeMap<>();
        for (String field : v.keySet()) {
            Matcher m = IMG_FIELD.matcher(field);
            if (m.matches()) {
                byIndex.put(Integer.parseInt(m.group(1)), Store.str(v, field));
            }
        }
        JsonArray images = new JsonArray();
        for (String paths : byIndex.values()) {
            for (String url : paths.split(",")) {
                if (url.isEmpty()) {
                    continue;
                }
                JsonObject img = new JsonObject();
                img.addProperty("imgPath", url);
                img.addProperty("slt", url);
                images.add(img);
            }
        }
        return images;
    }

    /** A JSON array posted as text; empty when the text is not one. */
    private static JsonArray array(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }
}

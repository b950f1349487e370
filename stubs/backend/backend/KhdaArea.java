package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The customer-files area (客户档案, res/values/urls_khda.xml and the two fixed paths the screens
 * call): customer types, the user's customers, one customer, adding, editing and sharing a
 * customer, the concrete goods sources, the large promotional items and the product types of the
 * annual sales.
 *
 * <p>Customers are the "customers" collection of the seed data, which other areas read too: id,
 * name, type (a customer_types id), contact, phone, moble_phone, address, longitude, latitude,
 * provinceCode, cityCode, slaveDistrict, remark, owner (the login that added it), hzzt (the
 * cooperative state), lrsj (added), and as the forms post them: hwlyid (goods source type: a
 * customer type id, "cjzx" or "noName"), jtlyid (the concrete source: a customer id), clPids,
 * zxPids, clJpids, zxJpids (comma-joined product / competitor ids), the six json* texts
 * (jsonCxptr and jsonJzfCxptr [{"cxpid","amount"}], jsonProductFanLi [{"pid","amount"}],
 * jsonJingPinFanLi [{"jpId","amount"}], jsonYearSalesVolume and jsonJingPinYearSalesVolume
 * [{"typeId","amount"}]), p1 and slt1 (the photo's served path), fujian (the attachment's),
 * fxrLogins (the logins it is shared with) and lastUpdateTime.
 *
 * <p>A user sees the customers they own and those shared with them. Replies are in the form the
 * app's FenJiuKhdaVo reads; the type name, goods source names, share state (fxzt: 0 not shared,
 * 1 shared by the owner, 2 shared with the user) and the last visit time (the latest visit the
 * customer-visit area stored for it) are computed on each request.
 *
 * <p>Seeded from /khda.json: promo_items (cxpid, name, unit). Customer types and product types come
 * from the seed data (customer_types, product_types).
 */
public class KhdaArea implements Area {

    public static final String GETKHLX = "/Platform/CustomerProfiles/mobile/SendKhlx.aspx";
    public static final String JTHWLY = "/Platform/CustomerProfiles/mobile/SendJthwly.aspx";
    public static final String GET_DA_JIAN_CU_XIAO = "/Platform/CustomerProfiles/mobile/SendDjcxp.aspx";
    public static final String GET_NIAN_XIAO_LIANG_SHANG_PIN = "/Platform/CustomerProfiles/mobile/SendNxlProductType.aspx";
    public static final String SEND_KHDA = "/Platform/CustomerProfiles/mobile/AddKhda.aspx";
    public static final String UPDATE_FENJIU_KHDA = "/Platform/CustomerProfiles/mobile/UpdateKhda.aspx";
    public static final String SHARE_KH = "/Platform/CustomerProfiles/mobile/ShareKhda.aspx";
    /** Fixed in the code, not resources. */
    public static final String SEND_KHDA_V3 = "/Platform/CustomerProfiles/mobile/SendKhda_v3.aspx";
    public static final String SEND_ONE_KHDA = "/Platform/CustomerProfiles/mobile/SendOneKhda.aspx";

    public static final String CUSTOMERS = "customers";
    public static final String TYPES = "customer_types";
    public static final String PROMO_ITEMS = "promo_items";

    /** Fields taken over from the add and edit forms as they are posted. */
    private static final String[] TEXT_FIELDS = {
            "name", "type", "contact", "address", "phone", "moble_phone", "remark", "hwlyid", "jtlyid",
            "clPids", "zxPids", "clJpids", "zxJpids", "jsonCxptr", "jsonJzfCxptr", "jsonProductFanLi",
            "jsonJingPinFanLi", "jsonYearSalesVolume", "jsonJingPinYearSalesVolume", "locationType"
    };
    private static final String[] NUMBER_FIELDS = {"longitude", "latitude", "provinceCode", "cityCode", "slaveDistrict"};

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/khda.json");
        s.on(GETKHLX, this::types);
        s.on(SEND_KHDA_V3, this::customers);
        s.on(SEND_ONE_KHDA, this::customer);
        s.on(SEND_KHDA, this::add);
        s.on(UPDATE_FENJIU_KHDA, this::update);
        s.on(SHARE_KH, this::share);
        s.on(JTHWLY, this::goodsSources);
        s.on(GET_DA_JIAN_CU_XIAO, this::promoItems);
        s.on(GET_NIAN_XIAO_LIANG_SHANG_PIN, this::productTypes);
    }

    /** GET msid: [{"id","text"}]. */
    private Object types(Request req) {
        if (CoreArea.user(store, req.param("msid")) == null) {
            return "noexist";
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : store.all(TYPES)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(t, "id"));
            o.addProperty("text", Store.str(t, "type"));
            out.add(o);
        }
        return out.size() == 0 ? "nodata" : out;
    }

    /** Whether the user owns the customer or it is shared with them. */
    private static boolean visible(JsonObject c, String login) {
        return login.equals(Store.str(c, "owner")) || sharedWith(c).contains(login);
    }

    private static List<String> sharedWith(JsonObject c) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : Store.array(c, "fxrLogins")) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** GET login: the user's customers (own and shared with them), in the order they were added. */
    private Object customers(Request req) {
        String login = req.param("login", "");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : store.where(CUSTOMERS, c -> visible(c, login))) {
            out.add(view(c, login));
        }
        return out.size() == 0 ? "nodata" : out;
    }

    /** GET login, khdaid: one customer the user may see. */
    private Object customer(Request req) {
        String login = req.param("login", "");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        JsonObject c = store.first(CUSTOMERS, "id", req.param("khdaid", ""));
        if (c == null || !visible(c, login)) {
            return "nodata";
        }
        return view(c, login);
    }

    /** A stored customer as the app's FenJiuKhdaVo reads it. */
    private JsonObject view(JsonObject c, String login) {
        JsonObject o = new JsonObject();
        String id = Store.str(c, "id");
        o.addProperty("id", id);
        o.addProperty("name", Store.str(c, "name"));
        o.addProperty("type", Store.str(c, "type"));
        o.addProperty("khlxmc", typeName(Store.str(c, "type")));
        o.addProperty("contact", Store.str(c, "contact"));
        o.addProperty("phone", Store.str(c, "phone"));
        o.addProperty("moble_phone", Store.str(c, "moble_phone"));
        o.addProperty("address", Store.str(c, "address"));
        o.addProperty("remark", Store.str(c, "remark"));
        o.addProperty("longitude", number(Store.str(c, "longitude")));
        o.addProperty("latitude", number(Store.str(c, "latitude")));
        o.addProperty("provinceCode", (long) number(Store.str(c, "provinceCode")));
        o.addProperty("cityCode", (long) number(Store.str(c, "cityCode")));
        o.addProperty("slaveDistrict", (long) number(Store.str(c, "slaveDistrict")));
        o.addProperty("cooperativeState", Store.str(c, "hzzt"));
        o.addProperty("lrsj", Store.str(c, "lrsj"));
        o.addProperty("lastUpdateTime", Store.str(c, "lastUpdateTime").isEmpty() ? Store.str(c, "lrsj") : Store.str(c, "lastUpdateTime"));
        o.addProperty("lastBfsj", lastVisit(id));
        o.addProperty("p1", Store.str(c, "p1"));
        o.addProperty("slt1", Store.str(c, "slt1"));
        String hwlyid = Store.str(c, "hwlyid");
        o.addProperty("sourceId", hwlyid);
        o.addProperty("sourceName", sourceTypeName(hwlyid));
        o.addProperty("wphwly", sourceTypeName(hwlyid));
        JsonObject jtly = store.first(CUSTOMERS, "id", Store.str(c, "jtlyid"));
        o.addProperty("wpjtly", jtly == null ? "" : Store.str(jtly, "name"));
        List<String> shared = sharedWith(c);
        boolean owner = login.equals(Store.str(c, "owner"));
        o.addProperty("fxzt", !owner ? 2 : shared.isEmpty() ? 0 : 1);
        JsonArray fxr = new JsonArray();
        for (String s : shared) {
            fxr.add(s);
        }
        o.add("fxrLogins", fxr);
        o.add("clcpData", ids(Store.str(c, "clPids"), "pid"));
        o.add("zxcpData", ids(Store.str(c, "zxPids"), "pid"));
        o.add("jpclcpData", ids(Store.str(c, "clJpids"), "jpId"));
        o.add("jpzxcpData", ids(Store.str(c, "zxJpids"), "jpId"));
        o.add("jsonCxptr", amounts(Store.str(c, "jsonCxptr"), "cxpid"));
        o.add("jsonJzfCxptr", amounts(Store.str(c, "jsonJzfCxptr"), "cxpid"));
        o.add("jsonProductFanLi", amounts(Store.str(c, "jsonProductFanLi"), "pid"));
        o.add("jsonJingPinFanLi", amounts(Store.str(c, "jsonJingPinFanLi"), "jpId"));
        o.add("jsonYearSalesVolume", amounts(Store.str(c, "jsonYearSalesVolume"), "typeId"));
        o.add("jsonJingPinYearSalesVolume", amounts(Store.str(c, "jsonJingPinYearSalesVolume"), "typeId"));
        return o;
    }

    private String typeName(String typeId) {
        JsonObject t = store.first(TYPES, "id", typeId);
        return t == null ? "" : Store.str(t, "type");
    }

    /** The goods source type's name, as the form's list names the two extra entries. */
    private String sourceTypeName(String hwlyid) {
        if ("cjzx".equals(hwlyid)) {
            return "厂家直销";
        }
        if ("noName".equals(hwlyid)) {
            return "无名类型";
        }
        return typeName(hwlyid);
    }

    /** The start time of the customer's latest visit stored by the customer-visit area, or "". */
    private String lastVisit(String khdaid) {
        String last = "";
        for (JsonObject v : store.where(KhbfArea.VISITS, v -> khdaid.equals(Store.str(v, "khdaid")))) {
            String t = Store.str(v, "startTime");
            if (t.compareTo(last) > 0) {
                last = t;
            }
        }
        return last;
    }

    private static double number(String s) {
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "a,b" as [{"<field>":"a"},{"<field>":"b"}]. */
    private static JsonArray ids(String joined, String field) {
        JsonArray out = new JsonArray();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty(field, id.trim());
                out.add(o);
            }
        }
        return out;
    }

    /** A posted [{"<idField>":..,"amount":..}] text as [{"id":..,"amount":..}]. */
    private static JsonArray amounts(String json, String idField) {
        JsonArray out = new JsonArray();
        if (json.trim().isEmpty()) {
            return out;
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return out;
        }
        if (!parsed.isJsonArray()) {
            return out;
        }
        for (JsonElement e : parsed.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(e.getAsJsonObject(), idField));
            o.addProperty("amount", Store.str(e.getAsJsonObject(), "amount"));
            out.add(o);
        }
        return out;
    }

    /** Whether another stored customer (not the one with exceptId) has this name. */
    private boolean nameTaken(String name, String exceptId) {
        return !store.where(CUSTOMERS, c -> name.equals(Store.str(c, "name"))
                && !Store.str(c, "id").equals(exceptId)).isEmpty();
    }

    /** Copies the posted form fields present in the request onto the record. */
    private static void copyForm(Request req, JsonObject target) {
        for (String f : TEXT_FIELDS) {
            String v = req.param(f);
            if (v != null) {
                target.addProperty(f, v);
            }
        }
        for (String f : NUMBER_FIELDS) {
            String v = req.param(f);
            if (v != null && !v.trim().isEmpty()) {
                // 经纬度为小数，省市区代码为整数
                target.add(f, f.endsWith("itude") ? new JsonPrimitive(number(v)) : new JsonPrimitive((long) number(v)));
            }
        }
        String state = req.param("cooperativeState");
        if (state != null) {
            target.addProperty("hzzt", state);
        }
    }

    /** Saves the uploaded photo (ImgPath) and attachment (Fujian); returns their served paths by field. */
    private void copyFiles(Request req, JsonObject target) {
        for (Request.Part part : req.files()) {
            String url = store.saveFile(part.filename, part.contentType, part.data);
            if ("ImgPath".equals(part.field)) {
                target.addProperty("p1", url);
                target.addProperty("slt1", url);
            } else if ("Fujian".equals(part.field)) {
                target.addProperty("fujian", url);
            }
        }
    }

    /** multipart POST: a new customer of the posting user. */
    private Object add(Request req) {
        String login = req.param("login", "");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        String name = req.param("name", "").trim();
        if (name.isEmpty()) {
            return "fail";
        }
        if (nameTaken(name, null)) {
            return "fail_khmc_repeat";
        }
        JsonObject c = new JsonObject();
        copyForm(req, c);
        c.addProperty("name", name);
        copyFiles(req, c);
        c.addProperty("owner", login);
        c.addProperty("lrsj", Store.now());
        c.addProperty("lastUpdateTime", Store.now());
        c.add("fxrLogins", new JsonArray());
        store.insert(CUSTOMERS, c);
        return "success";
    }

    /** multipart POST khdaid and the form: changes a customer the user may see. */
    private Object update(Request req) {
        String login = req.param("login", "");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        String id = req.param("khdaid", "");
        JsonObject c = store.first(CUSTOMERS, "id", id);
        if (c == null || !visible(c, login)) {
            return "fail";
        }
        String name = req.param("name", "").trim();
        if (name.isEmpty()) {
            return "fail";
        }
        if (nameTaken(name, id)) {
            return "fail_khmc_repeat";
        }
        JsonObject changes = new JsonObject();
        copyForm(req, changes);
        changes.addProperty("name", name);
        if ("1".equals(req.param("isDeleteOldZp"))) {
            changes.addProperty("p1", "");
            changes.addProperty("slt1", "");
        }
        copyFiles(req, changes);
        changes.addProperty("lastUpdateTime", Store.now());
        store.update(CUSTOMERS, o -> id.equals(Store.str(o, "id")), o -> {
            for (String key : changes.keySet()) {
                o.add(key, changes.get(key).deepCopy());
            }
        });
        return "success";
    }

    /** POST login, khdaid, fxrLogins (comma-joined; empty stops sharing): the owner shares the customer. */
    private Object share(Request req) {
        String login = req.param("login", "");
        if (CoreArea.user(store, login) == null) {
            return "noexist";
        }
        String id = req.param("khdaid", "");
        JsonObject c = store.first(CUSTOMERS, "id", id);
        if (c == null || !login.equals(Store.str(c, "owner"))) {
            return "fail";
        }
        Set<String> logins = new LinkedHashSet<>();
        for (String s : Arrays.asList(req.param("fxrLogins", "").split(","))) {
            String l = s.trim();
            if (!l.isEmpty() && !l.equals(login) && CoreArea.user(store, l) != null) {
                logins.add(l);
            }
        }
        JsonArray fxr = new JsonArray();
        for (String l : logins) {
            fxr.add(l);
        }
        store.update(CUSTOMERS, o -> id.equals(Store.str(o, "id")), o -> {
            o.add("fxrLogins", fxr);
            o.addProperty("lastUpdateTime", Store.now());
        });
        return "success";
    }

    /**
     * GET login, pid, cid, hwlyid: the concrete goods sources of a source type in a province and
     * city, that is the stored customers of that type there ([{"value": id, "text": name}]).
     */
    private Object goodsSources(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        String type = req.param("hwlyid", "");
        String pid = req.param("pid", "");
        String cid = req.param("cid", "");
        JsonArray out = new JsonArray();
        for (JsonObject c : store.where(CUSTOMERS, c -> type.equals(Store.str(c, "type"))
                && sameCode(pid, Store.str(c, "provinceCode")) && sameCode(cid, Store.str(c, "cityCode")))) {
            JsonObject o = new JsonObject();
            o.addProperty("value", Store.str(c, "id"));
            o.addProperty("text", Store.str(c, "name"));
            out.add(o);
        }
        return out.size() == 0 ? "nodata" : out;
    }

    private static boolean sameCode(String wanted, String stored) {
        return wanted.isEmpty() || (long) number(wanted) == (long) number(stored);
    }

    /** GET login: the large promotional items [{"cxpid","name","unit"}]. */
    private Object promoItems(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : store.all(PROMO_ITEMS)) {
            JsonObject o = new JsonObject();
            o.addProperty("cxpid", Store.str(p, "cxpid"));
            o.addProperty("name", Store.str(p, "name"));
            o.addProperty("unit", Store.str(p, "unit"));
            out.add(o);
        }
        return out.size() == 0 ? "nodata" : out;
    }

    /** GET login: the product types the annual sales are given for [{"typeId","typeName"}]. */
    private Object productTypes(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : store.all("product_types")) {
            JsonObject o = new JsonObject();
            o.addProperty("typeId", Store.str(t, "id"));
            o.addProperty("typeName", Store.str(t, "type_name"));
            out.add(o);
        }
        return out.size() == 0 ? "nodata" : out;
    }
}

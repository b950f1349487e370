package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders area (订单, res/values/urls_sale.xml): the product list, the order list by state, an
 * order's lines and the order taken during a visit.
 *
 * <p>Collections: "products" (seeded: pid, productName, spec, description, unit, price) and
 * "orders", one record per order: orderId, showOrderId, login (who took it), khdaid, F_Name
 * (customer name), inceptPerson, inceptPhone, moneys, scsj (created), xdsj (processed), sdsjStr,
 * bz, auditingRemark, state (0 pending review, 1 processed, 2 voided), logisticsState (0 not
 * shipped, 1 partly, 2 shipped), khbfId (the visit's dataId when taken during a visit) and items
 * [{listId, pid, productName, spec, description, unit, price, amount, moneys, stockAmount}]
 * (amount and the money figures as numbers). Orders are seeded from /sale.json and made from the
 * visits the app uploads: a visit record carrying ddmx (the order lines as a JSON text), moneys
 * and ddbz becomes one order whose orderId is the visit record's id, the id the visit detail
 * ({@link KhbfArea}) gives as the visit's orderId (see {@link #orders} and {@link #orderFromVisit}).
 */
public class SaleArea implements Area {

    /** R.string.get_all_products and the other paths of urls_sale.xml. */
    public static final String GET_ALL_PRODUCTS = "/Platform/Product/mobile/SendProducts.aspx";
    public static final String GET_ORDERS_LIST = "/Platform/Order/mobile/SendOrders.aspx";
    public static final String GET_ORDER_ITEM = "/Platform/Order/mobile/SendOrderItems.aspx";
    public static final String GET_KHBF_DDXQ = "/Platform/Order/mobile/SendKhbfOrder.aspx";

    public static final String PRODUCTS = "products";
    public static final String ORDERS = "orders";

    /** The collections the visits are uploaded to (the upload queue keeps them under their path). */
    static final String[] VISIT_COLLECTIONS = {UploadArea.SEN_KHBF_V3};

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/sale.json");
        s.on(GET_ALL_PRODUCTS, this::products);
        s.on(GET_ORDERS_LIST, this::orderList);
        s.on(GET_ORDER_ITEM, this::orderItems);
        s.on(GET_KHBF_DDXQ, this::visitOrder);
    }

    // ------------------------------------------------------------------ orders from visits

    /**
     * Every order, after turning the visits uploaded so far into orders: what the order screens
     * and the figures read (other areas call this rather than reading "orders" alone).
     */
    public static synchronized List<JsonObject> orders(Store store) {
        for (String collection : VISIT_COLLECTIONS) {
            for (JsonObject visit : store.all(collection)) {
                orderFromVisit(store, visit);
            }
        }
        return store.all(ORDERS);
    }

    /**
     * The order of an uploaded visit record (login, khdaid, dataId, ddmx, moneys, ddbz), stored
     * once per visit dataId. Returns its orderId, or "" when the visit carries no order.
     */
    public static synchronized String orderFromVisit(Store store, JsonObject visit) {
        String ddmx = Store.str(visit, "ddmx");
        String dataId = Store.str(visit, "dataId");
        if (ddmx.isEmpty() || dataId.isEmpty()) {
            return "";
        }
        JsonObject done = store.first(ORDERS, "khbfId", dataId);
        if (done != null) {
            return Store.str(done, "orderId");
        }
        JsonElement lines = JsonParser.parseString(ddmx);
        if (!lines.isJsonArray() || lines.getAsJsonArray().size() == 0) {
            return "";
        }
        JsonArray items = new JsonArray();
        double total = 0;
        int n = 1;
        for (JsonElement e : lines.getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            double price = number(Store.str(line, "price"));
            double amount = number(Store.str(line, "amount"));
            JsonObject item = new JsonObject();
            item.addProperty("listId", String.valueOf(n++));
            item.addProperty("pid", Store.str(line, "pid"));
            item.addProperty("productName", Store.str(line, "productName"));
            item.addProperty("spec", Store.str(line, "spec"));
            item.addProperty("description", Store.str(line, "description"));
            item.addProperty("unit", Store.str(line, "unit"));
            item.addProperty("price", price);
            item.addProperty("amount", amount);
            item.addProperty("moneys", price * amount);
            item.addProperty("stockAmount", "");
            items.add(item);
            total += price * amount;
        }
        String khdaid = Store.str(visit, "khdaid");
        JsonObject customer = store.first("customers", "id", khdaid);
        JsonObject order = new JsonObject();
        order.addProperty("login", Store.str(visit, "login"));
        order.addProperty("khdaid", khdaid);
        order.addProperty("F_Name", Store.str(customer, "name"));
        order.addProperty("inceptPerson", Store.str(customer, "contact"));
        String phone = Store.str(customer, "moble_phone");
        order.addProperty("inceptPhone", phone.isEmpty() ? Store.str(customer, "phone") : phone);
        order.addProperty("moneys", total);
        String created = Store.str(visit, "created");
        order.addProperty("scsj", created.isEmpty() ? Store.now() : created);
        order.addProperty("xdsj", "");
        order.addProperty("sdsjStr", "");
        order.addProperty("bz", Store.str(visit, "ddbz"));
        order.addProperty("auditingRemark", "");
        order.addProperty("state", 0);
        order.addProperty("logisticsState", 0);
        order.addProperty("khbfId", dataId);
        order.add("items", items);
        // the order goes by the visit record's id, as the visit detail (KhbfArea) names it
        String visitId = Store.str(visit, "id");
        String id = visitId.isEmpty() ? Store.str(store.insert(ORDERS, order), "id") : visitId;
        order.addProperty("orderId", id);
        order.addProperty("showOrderId", "dd" + id);
        if (visitId.isEmpty()) {
            store.update(ORDERS, o -> id.equals(Store.str(o, "id")), o -> {
                o.addProperty("orderId", id);
                o.addProperty("showOrderId", "dd" + id);
            });
        } else {
            store.insert(ORDERS, order);
        }
        return id;
    }

    /** The orderId of the order taken during the visit with this dataId, or "". */
    public static String visitOrderId(Store store, String dataId) {
        for (JsonObject o : orders(store)) {
            if (!dataId.isEmpty() && dataId.equals(Store.str(o, "khbfId"))) {
                return Store.str(o, "orderId");
            }
        }
        return "";
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A figure as the app shows it: 536 rather than 536.0. */
    static String figure(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ------------------------------------------------------------------ paths

    /** GET sjhm: every product. */
    private Object products(Request req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : store.all(PRODUCTS)) {
            JsonObject o = new JsonObject();
            o.addProperty("pid", Store.str(p, "pid"));
            o.addProperty("productName", Store.str(p, "productName"));
            o.addProperty("spec", Store.str(p, "spec"));
            o.addProperty("description", Store.str(p, "description"));
            o.addProperty("unit", Store.str(p, "unit"));
            o.addProperty("price", number(Store.str(p, "price")));
            out.add(o);
        }
        return Lists.orNodata(out);
    }

    /** GET sjhm, page, size, state: that user's orders in that state, newest first. */
    private Object orderList(Request req) {
        String login = req.param("sjhm", "");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders(store)) {
            if (login.equals(Store.str(o, "login"))) {
                mine.add(o);
            }
        }
        List<JsonObject> list = Lists.newestFirst(Lists.eq(mine, "state", req.param("state", "0")), "scsj");
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 10);
        List<JsonObject> one = Lists.page(list, page, size);
        if (one.isEmpty()) {
            return "nodata";
        }
        JsonArray data = new JsonArray();
        for (JsonObject o : one) {
            data.add(header(o));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("hasNext", (long) Math.max(page, 1) * size < list.size());
        reply.add("data", data);
        return reply;
    }

    /** An order as the app's OrdersVo reads it. */
    private JsonObject header(JsonObject o) {
        JsonObject h = new JsonObject();
        for (String f : new String[]{"orderId", "showOrderId", "F_Name", "inceptPerson", "inceptPhone", "scsj",
                "xdsj", "sdsjStr", "bz", "auditingRemark"}) {
            h.addProperty(f, Store.str(o, f));
        }
        h.addProperty("moneys", figure(number(Store.str(o, "moneys"))));
        h.addProperty("state", (int) number(Store.str(o, "state")));
        h.addProperty("logisticsState", (int) number(Store.str(o, "logisticsState")));
        JsonObject u = CoreArea.user(store, Store.str(o, "login"));
        h.addProperty("userName", Store.str(u, "name"));
        h.addProperty("categoryName", u == null ? "" : CoreArea.deptName(store, Store.str(u, "dept_id")));
        return h;
    }

    private JsonObject order(String orderId) {
        for (JsonObject o : orders(store)) {
            if (orderId != null && orderId.equals(Store.str(o, "orderId"))) {
                return o;
            }
        }
        return null;
    }

    /** The order's lines as the app's OrderItemVo reads them. */
    private static JsonArray lines(JsonObject o, boolean withIds) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.array(o, "items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            if (withIds) {
                line.addProperty("listId", Store.str(item, "listId"));
            }
            for (String f : new String[]{"productName", "spec", "description", "unit"}) {
                line.addProperty(f, Store.str(item, f));
            }
            line.addProperty("price", figure(number(Store.str(item, "price"))));
            line.addProperty("amount", figure(number(Store.str(item, "amount"))));
            line.addProperty("moneys", figure(number(Store.str(item, "moneys"))));
            if (withIds) {
                line.addProperty("stockAmount", Store.str(item, "stockAmount"));
            }
            out.add(line);
        }
        return out;
    }

    /** GET sjhm, orderId: the order's lines. */
    private Object orderItems(Request req) {
        JsonObject o = order(req.param("orderId"));
        if (o == null) {
            return "nodata";
        }
        JsonArray lines = lines(o, true);
        return lines.size() == 0 ? "nodata" : lines;
    }

    /** GET login, orderId: an order taken during a visit, with its lines in ddmx. */
    private Object visitOrder(Request req) {
        JsonObject o = order(req.param("orderId"));
        if (o == null) {
            return "nodata";
        }
        JsonObject h = header(o);
        JsonObject reply = new JsonObject();
        reply.addProperty("state", h.get("state").getAsInt());
        reply.addProperty("khmc", Store.str(h, "F_Name"));
        for (String f : new String[]{"moneys", "scsj", "inceptPerson", "inceptPhone", "bz", "xdsj", "sdsjStr",
                "auditingRemark"}) {
            reply.addProperty(f, Store.str(h, f));
        }
        reply.addProperty("logisticsState", h.get("logisticsState").getAsInt());
        reply.add("ddmx", lines(o, false));
        return reply;
    }
}

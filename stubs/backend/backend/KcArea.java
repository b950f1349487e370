package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stock area (库存 and 商品库存, res/values/urls_kc.xml): customer stock reports and the
 * product stock figures.
 *
 * <p>Collections: "stock", one record per product line of a customer stock report: reportId,
 * login, khdaid, khmc, pid, productName, spec, unit, amount (a number), remark, sbsj (report
 * time); a customer's stock of a product is the amount of its latest report. "warehouse_stock"
 * (seeded from /kc.json: pid, amount) is the company's own stock. The product stock figures are
 * computed: internal stock (warehouse_stock), market stock (the customers' latest reported
 * amounts added up), pending shipment (the amounts of the orders neither voided nor shipped, see
 * {@link SaleArea#orders}) and the difference (internal stock less pending shipment).
 */
public class KcArea implements Area {

    public static final String GET_KUCUN = "/Platform/Stock/mobile/SendKhkc.aspx";
    public static final String SEND_KUCUN = "/Platform/Stock/mobile/ReceiveKhkc.aspx";
    public static final String GET_SPKC = "/Platform/Stock/mobile/SendSpkc.aspx";

    public static final String STOCK = "stock";
    public static final String WAREHOUSE = "warehouse_stock";

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/kc.json");
        s.on(GET_KUCUN, this::customerStock);
        s.on(SEND_KUCUN, this::report);
        s.on(GET_SPKC, this::productStock);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Each customer's latest report line per product, keyed by customer id and pid. */
    private static Map<String, JsonObject> latest(List<JsonObject> lines) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject line : Lists.newestFirst(lines, "sbsj")) {
            out.putIfAbsent(Store.str(line, "khdaid") + "/" + Store.str(line, "pid"), line);
        }
        return out;
    }

    /** GET sjhm, khdaid: the customer's stock, the latest report of each product. */
    private Object customerStock(Request req) {
        if (CoreArea.user(store, req.param("sjhm")) == null) {
            return "noexist";
        }
        String khdaid = req.param("khdaid", "");
        if (khdaid.isEmpty()) {
            return "nodata";
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject line : latest(Lists.eq(store.all(STOCK), "khdaid", khdaid)).values()) {
            JsonObject o = new JsonObject();
            for (String f : new String[]{"pid", "productName", "spec", "unit", "remark", "sbsj"}) {
                o.addProperty(f, Store.str(line, f));
            }
            o.addProperty("amount", SaleArea.figure(number(Store.str(line, "amount"))));
            out.add(o);
        }
        return Lists.orNodata(out);
    }

    /** POST sjhm, khdaid, pid1, amount1, remark1, pid2..: stores the report's lines. */
    private Object report(Request req) {
        String login = req.param("sjhm", "");
        String khdaid = req.param("khdaid", "");
        if (CoreArea.user(store, login) == null || khdaid.isEmpty() || req.param("pid1", "").isEmpty()) {
            return "fail";
        }
        JsonObject customer = store.first("customers", "id", khdaid);
        String time = Store.now();
        String reportId = "";
        for (int i = 1; !req.param("pid" + i, "").isEmpty(); i++) {
            String pid = req.param("pid" + i);
            JsonObject product = store.first(SaleArea.PRODUCTS, "pid", pid);
            JsonObject line = new JsonObject();
            if (!reportId.isEmpty()) {
                line.addProperty("reportId", reportId);
            }
            line.addProperty("login", login);
            line.addProperty("khdaid", khdaid);
            line.addProperty("khmc", Store.str(customer, "name"));
            line.addProperty("pid", pid);
            line.addProperty("productName", Store.str(product, "productName"));
            line.addProperty("spec", Store.str(product, "spec"));
            line.addProperty("unit", Store.str(product, "unit"));
            line.addProperty("amount", number(req.param("amount" + i, "0")));
            line.addProperty("remark", req.param("remark" + i, ""));
            line.addProperty("sbsj", time);
            JsonObject stored = store.insert(STOCK, line);
            if (reportId.isEmpty()) {
                reportId = Store.str(stored, "id");
                String id = reportId;
                store.update(STOCK, o -> id.equals(Store.str(o, "id")), o -> o.addProperty("reportId", id));
            }
        }
        return "success";
    }

    /** GET login: every product's internal stock, market stock, pending shipment and difference. */
    private Object productStock(Request req) {
        if (CoreArea.user(store, req.param("login")) == null) {
            return "noexist";
        }
        Map<String, Double> market = new LinkedHashMap<>();
        for (JsonObject line : latest(store.all(STOCK)).values()) {
            market.merge(Store.str(line, "pid"), number(Store.str(line, "amount")), Double::sum);
        }
        Map<String, Double> pending = new LinkedHashMap<>();
        for (JsonObject order : SaleArea.orders(store)) {
            if ("2".equals(Store.str(order, "state")) || "2".equals(Store.str(order, "logisticsState"))) {
                continue;
            }
            for (com.google.gson.JsonElement e : Store.array(order, "items")) {
                JsonObject item = e.getAsJsonObject();
                pending.merge(Store.str(item, "pid"), number(Store.str(item, "amount")), Double::sum);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : store.all(SaleArea.PRODUCTS)) {
            String pid = Store.str(p, "pid");
            JsonObject w = store.first(WAREHOUSE, "pid", pid);
            double inside = w == null ? 0 : number(Store.str(w, "amount"));
            double toShip = pending.getOrDefault(pid, 0d);
            JsonObject o = new JsonObject();
            o.addProperty("pid", pid);
            o.addProperty("productName", Store.str(p, "productName"));
            o.addProperty("description", Store.str(p, "description"));
            o.addProperty("unit", Store.str(p, "unit"));
            o.addProperty("nbspkc", SaleArea.figure(inside));
            o.addProperty("scspkc", SaleArea.figure(market.getOrDefault(pid, 0d)));
            o.addProperty("ddspsl", SaleArea.figure(toShip));
            o.addProperty("ce", SaleArea.figure(inside - toShip));
            out.add(o);
        }
        return out.size() == 0 ? "nodata" : out;
    }
}

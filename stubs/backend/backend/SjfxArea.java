package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data analysis area (数据分析, res/values/urls_sjfx.xml): rankings, trends and visit figures,
 * each computed on request from what the other areas store. Every path takes the user's login;
 * an unknown login gets "noexist". The department ("bm") paths count the users of the login's
 * department and the departments below it; the others count the login alone. Dates are yyyy-MM-dd,
 * both days included (the screens send startDate/endDate or startdate/enddate).
 *
 * <p>Sources:
 * <ul>
 * <li>orders: {@link SaleArea#orders} (seeded orders and those taken on visits); voided orders
 * (state 2) do not count; the order's date is scsj.</li>
 * <li>purchases, sales and the stock a store reports: the sales report of the visits
 * ({@link KhbfArea#VISITS}: login, khdaid, startTime, xlsb = [{pid, jhl, xsl, kcl}]), and the
 * customer stock reports ({@link KcArea#STOCK}: login, khdaid, pid, amount, sbsj).</li>
 * <li>prices: the price requests ({@link ShenqingArea#PRICE}: proposer, customerId, sendTime,
 * state, detailInfo = [{productId, price}]) that were not rejected.</li>
 * <li>manufacturer input: the customer files ("customers": owner, fxrLogins, jsonProductFanLi =
 * [{pid, amount}], lastUpdateTime or lrsj): the rebate products valued at the products' prices;
 * a file counts in the range its last change falls in.</li>
 * <li>visit counts and durations: the visits (bfDuration in seconds).</li>
 * </ul>
 *
 * <p>Rankings come a page at a time, {"hasNext":..,"data":[..]} (data empty when nothing
 * matches); trends answer one entry a day, the latest day first, with an empty value on days
 * without records.
 */
public class SjfxArea implements Area {

    public static final String GET_XS_BM_KHDA = "/Platform/DataAnalysis/mobile/SendBmKhda.aspx";
    public static final String DD_JE_PM = "/Platform/DataAnalysis/mobile/SendDdJePm.aspx";
    public static final String BM_DD_JE_PM = "/Platform/DataAnalysis/mobile/SendBmDdJePm.aspx";
    public static final String PRO_JHL = "/Platform/DataAnalysis/mobile/SendProJhl.aspx";
    public static final String BM_PRO_JHL = "/Platform/DataAnalysis/mobile/SendBmProJhl.aspx";
    public static final String PRO_XSL = "/Platform/DataAnalysis/mobile/SendProXsl.aspx";
    public static final String BM_PRO_XSL = "/Platform/DataAnalysis/mobile/SendBmProXsl.aspx";
    public static final String DD_PRO_JHL = "/Platform/DataAnalysis/mobile/SendDdProJhl.aspx";
    public static final String BM_DD_PRO_JHL = "/Platform/DataAnalysis/mobile/SendBmDdProJhl_v2.aspx";
    public static final String DD_PRO_XSL = "/Platform/DataAnalysis/mobile/SendDdProXsl.aspx";
    public static final String BM_DD_PRO_XSL = "/Platform/DataAnalysis/mobile/SendBmDdProXsl_v2.aspx";
    public static final String DP_KH_JHL = "/Platform/DataAnalysis/mobile/SendDpKhJhl.aspx";
    public static final String BM_DP_KH_JHL = "/Platform/DataAnalysis/mobile/SendBmDpKhJhl.aspx";
    public static final String DP_KH_XSL = "/Platform/DataAnalysis/mobile/SendDpKhXsl.aspx";
    public static final String BM_DP_KH_XSL = "/Platform/DataAnalysis/mobile/SendBmDpKhXsl.aspx";
    public static final String DP_KC = "/Platform/DataAnalysis/mobile/SendDpKc.aspx";
    public static final String BM_DP_KC = "/Platform/DataAnalysis/mobile/SendBmDpKc.aspx";
    public static final String DD_DP_KC = "/Platform/DataAnalysis/mobile/SendDdDpKc_v2.aspx";
    public static final String BM_DD_DP_KC = "/Platform/DataAnalysis/mobile/SendBmDdDpKc_v2.aspx";
    public static final String DD_DP_JG = "/Platform/DataAnalysis/mobile/SendDdDpJg_v2.aspx";
    public static final String BM_DD_DP_JG = "/Platform/DataAnalysis/mobile/SendBmDdDpJg_v2.aspx";
    public static final String KH_CJTRJE = "/Platform/DataAnalysis/mobile/SendKhCjtrje.aspx";
    public static final String BM_KH_CJTRJE = "/Platform/DataAnalysis/mobile/SendBmKhCjtrje.aspx";
    public static final String YWY_BFCS = "/Platform/DataAnalysis/mobile/SendYwyBfcs.aspx";
    public static final String YWY_BFSC = "/Platform/DataAnalysis/mobile/SendYwyBfsc.aspx";

    /** Purchases (jhl) or sales (xsl) of the visits' sales reports. */
    private static final int PURCHASES = 0;
    private static final int SALES = 1;

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        s.on(GET_XS_BM_KHDA, this::deptCustomers);
        s.on(DD_JE_PM, req -> orderRank(req, false));
        s.on(BM_DD_JE_PM, req -> orderRank(req, true));
        s.on(PRO_JHL, req -> productRank(req, false, false, PURCHASES));
        s.on(BM_PRO_JHL, req -> productRank(req, true, false, PURCHASES));
        s.on(PRO_XSL, req -> productRank(req, false, false, SALES));
        s.on(BM_PRO_XSL, req -> productRank(req, true, false, SALES));
        s.on(DD_PRO_JHL, req -> productRank(req, false, true, PURCHASES));
        s.on(BM_DD_PRO_JHL, req -> productRank(req, true, true, PURCHASES));
        s.on(DD_PRO_XSL, req -> productRank(req, false, true, SALES));
        s.on(BM_DD_PRO_XSL, req -> productRank(req, true, true, SALES));
        s.on(DP_KH_JHL, req -> customerRank(req, false, PURCHASES));
        s.on(BM_DP_KH_JHL, req -> customerRank(req, true, PURCHASES));
        s.on(DP_KH_XSL, req -> customerRank(req, false, SALES));
        s.on(BM_DP_KH_XSL, req -> customerRank(req, true, SALES));
        s.on(DP_KC, req -> stockTrend(req, false, false));
        s.on(BM_DP_KC, req -> stockTrend(req, true, false));
        s.on(DD_DP_KC, req -> stockTrend(req, false, true));
        s.on(BM_DD_DP_KC, req -> stockTrend(req, true, true));
        s.on(DD_DP_JG, req -> priceTrend(req, false));
        s.on(BM_DD_DP_JG, req -> priceTrend(req, true));
        s.on(KH_CJTRJE, req -> manufacturerInput(req, false));
        s.on(BM_KH_CJTRJE, req -> manufacturerInput(req, true));
        s.on(YWY_BFCS, req -> visitFigures(req, false));
        s.on(YWY_BFSC, req -> visitFigures(req, true));
    }

    // ------------------------------------------------------------------ paths

    /** GET login: the customers of the department's users (owned or shared with them). */
    private Object deptCustomers(Request req) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        Set<String> logins = logins(user, true);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.where(KhdaArea.CUSTOMERS, c -> visibleTo(c, logins))) {
            JsonObject o = new JsonObject();
            o.addProperty("khdaid", Store.str(c, "id"));
            o.addProperty("khmc", Store.str(c, "name"));
            out.add(o);
        }
        return Lists.orNodata(out);
    }

    /** GET login, type (0 product, 1 customer, 2 salesperson), startDate, endDate: [{name, moneys}]. */
    private Object orderRank(Request req, boolean bm) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        Set<String> logins = logins(user, bm);
        String type = req.param("type", "0");
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Double> sums = new LinkedHashMap<>();
        List<JsonObject> orders = Lists.between(SaleArea.orders(store), "scsj", from(req), to(req));
        for (JsonObject order : orders) {
            if (!logins.contains(Store.str(order, "login")) || "2".equals(Store.str(order, "state"))) {
                continue;
            }
            if ("0".equals(type)) {
                for (JsonElement e : Store.array(order, "items")) {
                    JsonObject item = e.getAsJsonObject();
                    String pid = Store.str(item, "pid");
                    names.putIfAbsent(pid, Store.str(item, "productName"));
                    sums.merge(pid, number(Store.str(item, "moneys")), Double::sum);
                }
            } else if ("1".equals(type)) {
                String khdaid = Store.str(order, "khdaid");
                JsonObject customer = store.first(KhdaArea.CUSTOMERS, "id", khdaid);
                names.putIfAbsent(khdaid, customer == null ? Store.str(order, "F_Name") : Store.str(customer, "name"));
                sums.merge(khdaid, number(Store.str(order, "moneys")), Double::sum);
            } else {
                String login = Store.str(order, "login");
                names.putIfAbsent(login, userName(login));
                sums.merge(login, number(Store.str(order, "moneys")), Double::sum);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (String key : ranked(sums)) {
            JsonObject o = new JsonObject();
            o.addProperty("name", names.get(key));
            o.addProperty("moneys", figure(sums.get(key)));
            out.add(o);
        }
        return Lists.orNodata(out);
    }

    /**
     * GET login, startDate, endDate, page, size (and customer for one store): the products by the
     * purchases or the sales the visits reported, [{pid, productName, description, spec, unit,
     * stocks (purchases), sales}].
     */
    private Object productRank(Request req, boolean bm, boolean oneStore, int by) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        List<JsonObject> visits = visits(logins(user, bm), from(req), to(req));
        String customer = req.param("customer", "");
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (JsonObject v : visits) {
            if (oneStore && !customer.equals(Store.str(v, "khdaid"))) {
                continue;
            }
            for (JsonObject x : xlsb(v)) {
                double[] sum = sums.computeIfAbsent(Store.str(x, "pid"), k -> new double[2]);
                sum[PURCHASES] += number(Store.str(x, "jhl"));
                sum[SALES] += number(Store.str(x, "xsl"));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String pid : ranked(sums, by)) {
            JsonObject product = store.first(SaleArea.PRODUCTS, "pid", pid);
            JsonObject o = new JsonObject();
            o.addProperty("pid", pid);
            o.addProperty("productName", product == null ? pid : Store.str(product, "productName"));
            o.addProperty("description", Store.str(product, "description"));
            o.addProperty("spec", Store.str(product, "spec"));
            o.addProperty("unit", Store.str(product, "unit"));
            o.addProperty("stocks", figure(sums.get(pid)[PURCHASES]));
            o.addProperty("sales", figure(sums.get(pid)[SALES]));
            rows.add(o);
        }
        return page(rows, req);
    }

    /**
     * GET login, product, startDate, endDate, page, size: one product's customers by the purchases
     * or sales the visits reported, [{cusName, stocks (purchases), sales}].
     */
    private Object customerRank(Request req, boolean bm, int by) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        String pid = req.param("product", "");
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (JsonObject v : visits(logins(user, bm), from(req), to(req))) {
            for (JsonObject x : xlsb(v)) {
                if (!pid.equals(Store.str(x, "pid"))) {
                    continue;
                }
                double[] sum = sums.computeIfAbsent(Store.str(v, "khdaid"), k -> new double[2]);
                sum[PURCHASES] += number(Store.str(x, "jhl"));
                sum[SALES] += number(Store.str(x, "xsl"));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String khdaid : ranked(sums, by)) {
            JsonObject customer = store.first(KhdaArea.CUSTOMERS, "id", khdaid);
            JsonObject o = new JsonObject();
            o.addProperty("cusName", customer == null ? khdaid : Store.str(customer, "name"));
            o.addProperty("stocks", figure(sums.get(khdaid)[PURCHASES]));
            o.addProperty("sales", figure(sums.get(khdaid)[SALES]));
            rows.add(o);
        }
        return page(rows, req);
    }

    /**
     * GET login, product, startdate, enddate (and customer for one store): each day's stock of
     * the product, [{date, inventory}]: per store the latest amount reported that day (stock
     * reports and the visits' sales reports), added up over the stores; "" on days without one.
     */
    private Object stockTrend(Request req, boolean bm, boolean oneStore) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        Set<String> logins = logins(user, bm);
        String pid = req.param("product", "");
        String customer = oneStore ? req.param("customer", "") : null;
        // [time, khdaid, amount] of every report of the product
        List<String[]> reports = new ArrayList<>();
        for (JsonObject line : store.where(KcArea.STOCK, o -> logins.contains(Store.str(o, "login"))
                && pid.equals(Store.str(o, "pid")))) {
            reports.add(new String[]{Store.str(line, "sbsj"), Store.str(line, "khdaid"), Store.str(line, "amount")});
        }
        for (JsonObject v : visits(logins, "", "")) {
            for (JsonObject x : xlsb(v)) {
                if (pid.equals(Store.str(x, "pid")) && !Store.str(x, "kcl").isEmpty()) {
                    reports.add(new String[]{Store.str(v, "startTime"), Store.str(v, "khdaid"), Store.str(x, "kcl")});
                }
            }
        }
        List<LocalDate> days = days(from(req), to(req));
        if (days == null) {
            return "fail";
        }
        JsonArray out = new JsonArray();
        for (LocalDate day : days) {
            String d = day.toString();
            // per store: the latest report of the day
            Map<String, String[]> latest = new LinkedHashMap<>();
            for (String[] r : reports) {
                if (!r[0].startsWith(d) || (customer != null && !customer.equals(r[1]))) {
                    continue;
                }
                String[] before = latest.get(r[1]);
                if (before == null || before[0].compareTo(r[0]) <= 0) {
                    latest.put(r[1], r);
                }
            }
            double sum = 0;
            for (String[] r : latest.values()) {
                sum += number(r[2]);
            }
            JsonObject o = new JsonObject();
            o.addProperty("date", d);
            o.addProperty("inventory", latest.isEmpty() ? "" : figure(sum));
            out.add(o);
        }
        return out;
    }

    /**
     * GET login, customer, product, startdate, enddate: each day's price of the product for the
     * store, [{date, price}]: the price of the latest request of the day that was not rejected.
     */
    private Object priceTrend(Request req, boolean bm) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        Set<String> logins = logins(user, bm);
        String customer = req.param("customer", "");
        String pid = req.param("product", "");
        // [time, price]
        List<String[]> prices = new ArrayList<>();
        for (JsonObject app : store.where(ShenqingArea.PRICE, o -> logins.contains(Store.str(o, "proposer"))
                && customer.equals(Store.str(o, "customerId")) && !"rejected".equals(Store.str(o, "state")))) {
            for (JsonElement e : Store.array(app, "detailInfo")) {
                JsonObject row = e.getAsJsonObject();
                if (pid.equals(Store.str(row, "productId")) && !Store.str(row, "price").isEmpty()) {
                    prices.add(new String[]{Store.str(app, "sendTime"), Store.str(row, "price")});
                }
            }
        }
        List<LocalDate> days = days(from(req), to(req));
        if (days == null) {
            return "fail";
        }
        JsonArray out = new JsonArray();
        for (LocalDate day : days) {
            String d = day.toString();
            String[] latest = null;
            for (String[] p : prices) {
                if (p[0].startsWith(d) && (latest == null || latest[0].compareTo(p[0]) <= 0)) {
                    latest = p;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("date", d);
            o.addProperty("price", latest == null ? "" : figure(number(latest[1])));
            out.add(o);
        }
        return out;
    }

    /**
     * GET login, startdate, enddate, page, size: the customers by the manufacturer's input in their
     * files (rebate products times the product price), [{cusName, amount}]; only files changed in
     * the range and carrying an input.
     */
    private Object manufacturerInput(Request req, boolean bm) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        Set<String> logins = logins(user, bm);
        String from = from(req);
        String to = to(req);
        Map<String, Double> sums = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject c : store.where(KhdaArea.CUSTOMERS, c -> visibleTo(c, logins))) {
            String changed = Store.str(c, "lastUpdateTime").isEmpty() ? Store.str(c, "lrsj") : Store.str(c, "lastUpdateTime");
            if (!inRange(changed, from, to)) {
                continue;
            }
            JsonArray rebates = jsonArray(c, "jsonProductFanLi");
            if (rebates.size() == 0) {
                continue;
            }
            double amount = 0;
            for (JsonElement e : rebates) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject r = e.getAsJsonObject();
                JsonObject product = store.first(SaleArea.PRODUCTS, "pid", Store.str(r, "pid"));
                amount += number(Store.str(r, "amount")) * number(Store.str(product, "price"));
            }
            String id = Store.str(c, "id");
            sums.put(id, amount);
            names.put(id, Store.str(c, "name"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ranked(sums)) {
            JsonObject o = new JsonObject();
            o.addProperty("cusName", names.get(id));
            o.addProperty("amount", figure(sums.get(id)));
            rows.add(o);
        }
        return page(rows, req);
    }

    /**
     * GET login, startDate/startdate, endDate/enddate, page, size: the department's salespeople by
     * their visits in the range, [{userName, visitAmount}] (count) or [{userName, visitDur}]
     * (seconds, added up).
     */
    private Object visitFigures(Request req, boolean duration) {
        JsonObject user = CoreArea.user(store, req.param("login"));
        if (user == null) {
            return "noexist";
        }
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JsonObject v : visits(logins(user, true), from(req), to(req))) {
            sums.merge(Store.str(v, "login"), duration ? number(Store.str(v, "bfDuration")) : 1, Double::sum);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String login : ranked(sums)) {
            JsonObject o = new JsonObject();
            o.addProperty("userName", userName(login));
            o.addProperty(duration ? "visitDur" : "visitAmount", String.valueOf(Math.round(sums.get(login))));
            rows.add(o);
        }
        return page(rows, req);
    }

    // ------------------------------------------------------------------ helpers

    /** The login alone, or (bm) the logins of the users of its department and those below it. */
    private Set<String> logins(JsonObject user, boolean bm) {
        Set<String> out = new HashSet<>();
        out.add(Store.str(user, "login"));
        if (!bm) {
            return out;
        }
        Set<String> depts = new HashSet<>();
        depts.add(Store.str(user, "dept_id"));
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JsonObject d : store.all("departments")) {
                if (depts.contains(Store.str(d, "parentId")) && depts.add(Store.str(d, "id"))) {
                    grown = true;
                }
            }
        }
        for (JsonObject u : store.all("users")) {
            if (depts.contains(Store.str(u, "dept_id"))) {
                out.add(Store.str(u, "login"));
            }
        }
        return out;
    }

    /** Whether one of the logins owns the customer or has it shared with them. */
    private static boolean visibleTo(JsonObject c, Set<String> logins) {
        if (logins.contains(Store.str(c, "owner"))) {
            return true;
        }
        for (JsonElement e : Store.array(c, "fxrLogins")) {
            if (logins.contains(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The visits of the logins whose start lies in the range. */
    private List<JsonObject> visits(Set<String> logins, String from, String to) {
        return Lists.between(store.where(KhbfArea.VISITS, v -> logins.contains(Store.str(v, "login"))),
                "startTime", from, to);
    }

    /** The sales report a visit carries ("xlsb", a JSON array text). */
    private static List<JsonObject> xlsb(JsonObject visit) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : jsonArray(visit, "xlsb")) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** A field holding a JSON array, as an array or as its text; empty when it is neither. */
    private static JsonArray jsonArray(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        try {
            JsonElement parsed = JsonParser.parseString(e.getAsString());
            return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException ex) {
            return new JsonArray();
        }
    }

    /** Keys by their figure, largest first (stored order among equals). */
    private static List<String> ranked(Map<String, Double> sums) {
        List<String> keys = new ArrayList<>(sums.keySet());
        keys.sort((a, b) -> Double.compare(sums.get(b), sums.get(a)));
        return keys;
    }

    private static List<String> ranked(Map<String, double[]> sums, int by) {
        List<String> keys = new ArrayList<>(sums.keySet());
        keys.sort((a, b) -> Double.compare(sums.get(b)[by], sums.get(a)[by]));
        return keys;
    }

    /** {"hasNext":..,"data":[..]}: the page asked for (page from 1, size rows). */
    private static JsonObject page(List<JsonObject> rows, Request req) {
        int page = Math.max(req.intParam("page", 1), 1);
        int size = req.intParam("size", 10);
        JsonArray data = new JsonArray();
        for (JsonObject o : Lists.page(rows, page, size)) {
            data.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("hasNext", size > 0 && (long) page * size < rows.size());
        out.add("data", data);
        return out;
    }

    /** The days from start to end, the latest first; null when a date cannot be read. */
    private static List<LocalDate> days(String from, String to) {
        try {
            LocalDate start = LocalDate.parse(from);
            List<LocalDate> out = new ArrayList<>();
            for (LocalDate d = LocalDate.parse(to); !d.isBefore(start); d = d.minusDays(1)) {
                out.add(d);
            }
            return out;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Whether a date or time text lies between the two days, both included (either may be empty). */
    private static boolean inRange(String value, String from, String to) {
        if (!from.isEmpty() && value.compareTo(from) < 0) {
            return false;
        }
        return to.isEmpty() || value.substring(0, Math.min(value.length(), to.length())).compareTo(to) <= 0;
    }

    private static String from(Request req) {
        return req.param("startDate", req.param("startdate", ""));
    }

    private static String to(Request req) {
        return req.param("endDate", req.param("enddate", ""));
    }

    private String userName(String login) {
        JsonObject u = CoreArea.user(store, login);
        return u == null ? login : Store.str(u, "name");
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A figure rounded to cents, without a trailing ".0". */
    private static String figure(double d) {
        return SaleArea.figure(Math.round(d * 100) / 100.0);
    }
}

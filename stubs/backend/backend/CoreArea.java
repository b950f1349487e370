package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Login and start-up paths (res/values/urls_core.xml): login, departments, contacts, features,
 * attendance times, the account check, the login log, the update check and the password change.
 * Collections used: users, departments, features, attendance, login_logs, app_versions.
 */
public class CoreArea implements Area {

    public static final String LOGIN = "/Platform/mobile/Login.aspx";
    public static final String GET_DEPT = "/Platform/mobile/SendDept.aspx";
    public static final String GET_ALL_USERS = "/Platform/mobile/SendAllUsers.aspx";
    public static final String GET_USER_INFO = "/Platform/mobile/SendUserInfo.aspx";
    public static final String GET_FEATURES = "/Platform/mobile/SendFeatures.aspx";
    public static final String GET_KQ_SJ = "/Platform/mobile/SendKqSj.aspx";
    public static final String CHECK_DISABLED = "/Platform/mobile/CheckDisabled.aspx";
    public static final String SEND_LOGIN_LOG = "/Platform/mobile/LoginLog.aspx";
    /** Fixed in ServerRequest, not a resource. */
    public static final String USER_FLAG = "/EP_SystemSettings/mobile/SendUserBdFlag.aspx";
    public static final String CHECK_UPDATE = "/Platform/mobile/CheckUpdate.aspx";
    public static final String UPDATE_PASSWORD = "/Platform/Mobile/UpdatePassword.aspx";

    private Store store;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        s.on(LOGIN, this::login);
        s.on(GET_DEPT, this::depts);
        s.on(GET_ALL_USERS, this::allUsers);
        s.on(GET_USER_INFO, this::userInfo);
        s.on(GET_FEATURES, this::features);
        s.on(GET_KQ_SJ, this::kqSj);
        s.on(CHECK_DISABLED, this::checkDisabled);
        s.on(USER_FLAG, this::userFlag);
        s.storePosted(SEND_LOGIN_LOG, "login_logs");
        s.on(CHECK_UPDATE, this::checkUpdate);
        s.on(UPDATE_PASSWORD, this::updatePassword);
    }

    /** GET packageName, versionCode, versionName: the newest of the app_versions records of that package. */
    private Object checkUpdate(Request req) {
        JsonObject best = null;
        for (JsonObject v : Lists.eq(store.all("app_versions"), "packageName", req.param("packageName", ""))) {
            if (best == null || v.get("versionCode").getAsInt() > best.get("versionCode").getAsInt()) {
                best = v;
            }
        }
        if (best == null) {
            return "nodata";
        }
        JsonObject o = new JsonObject();
        for (String f : new String[]{"versionCode", "versionName", "url", "content"}) {
            o.add(f, best.get(f));
        }
        return o;
    }

    /** POST msid, pwd, newpwd. */
    private Object updatePassword(Request req) {
        String msid = req.param("msid", "");
        JsonObject u = user(store, msid);
        if (u == null) {
            return result("fail", "用户不存在");
        }
        if (!Store.str(u, "password").equals(req.param("pwd", ""))) {
            return result("fail", "原密码错误");
        }
        String pwd = req.param("newpwd", "");
        if (pwd.isEmpty()) {
            return result("fail", "新密码不能为空");
        }
        store.update("users", o -> msid.equals(Store.str(o, "login")), o -> o.addProperty("password", pwd));
        return result("success", "修改成功");
    }

    /** The stored user with this login name, or null. */
    public static JsonObject user(Store store, String login) {
        return login == null || login.isEmpty() ? null : store.first("users", "login", login);
    }

    /** A department's name from the departments collection. */
    public static String deptName(Store store, String deptId) {
        JsonObject d = store.first("departments", "id", deptId);
        return d == null ? "" : Store.str(d, "text");
    }

    /** A user as the app's User class reads it (no password or IMEI). */
    public static JsonObject publicUser(Store store, JsonObject u) {
        JsonObject o = new JsonObject();
        String login = Store.str(u, "login");
        o.addProperty("username", login);
        o.addProperty("login", login);
        o.addProperty("name", Store.str(u, "name"));
        o.addProperty("F_dept", deptName(store, Store.str(u, "dept_id")));
        o.addProperty("F_Head", Store.str(u, "head"));
        o.addProperty("dept_id", Long.parseLong(Store.str(u, "dept_id").isEmpty() ? "0" : Store.str(u, "dept_id")));
        return o;
    }

    private static JsonObject result(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    /** POST msid, pwd, imei. An account without an IMEI is bound to the first phone that logs in. */
    private Object login(Request req) {
        String msid = req.param("msid", "");
        String imei = req.param("imei", "");
        JsonObject u = user(store, msid);
        if (u == null) {
            return result("noexist", "用户不存在");
        }
        if (Store.bool(u, "disabled")) {
            return result("disabled", "当前账户已经锁定！如有疑问请联系系统管理员！");
        }
        if (!Store.str(u, "password").equals(req.param("pwd", ""))) {
            return result("fail", "用户名或密码错误");
        }
        String bound = Store.str(u, "imei");
        if (bound.isEmpty()) {
            store.update("users", o -> msid.equals(Store.str(o, "login")), o -> o.addProperty("imei", imei));
        } else if (!bound.equals(imei)) {
            return result("bad_imei", "手机串号与登记的不一致，请联系系统管理员");
        }
        return result("success", "登录成功");
    }

    /** GET action=all_tree (the whole tree) or level (the user's department and below), login. */
    private Object depts(Request req) {
        JsonObject u = user(store, req.param("login"));
        if (u == null) {
            return "noexist";
        }
        List<JsonObject> all = store.all("departments");
        JsonArray tree = new JsonArray();
        if ("level".equals(req.param("action"))) {
            for (JsonObject d : all) {
                if (Store.str(d, "id").equals(Store.str(u, "dept_id"))) {
                    tree.add(node(d, all));
                }
            }
        } else {
            for (JsonObject d : all) {
                String parent = Store.str(d, "parentId");
                if (parent.isEmpty() || "0".equals(parent)) {
                    tree.add(node(d, all));
                }
            }
        }
        return tree.size() == 0 ? "nodata" : tree;
    }

    private static JsonObject node(JsonObject d, List<JsonObject> all) {
        JsonObject n = new JsonObject();
        n.add("id", d.get("id"));
        n.addProperty("text", Store.str(d, "text"));
        JsonArray children = new JsonArray();
        for (JsonObject c : all) {
            if (Store.str(c, "parentId").equals(Store.str(d, "id"))) {
                children.add(node(c, all));
            }
        }
        n.add("children", children);
        return n;
    }

    /** GET msid: every user of the company. */
    private Object allUsers(Request req) {
        if (user(store, req.param("msid")) == null) {
            return "noexist";
        }
        JsonArray out = new JsonArray();
        for (JsonObject u : store.all("users")) {
            out.add(publicUser(store, u));
        }
        return out.size() == 0 ? "nodata" : out;
    }

    /** GET ids=a,b,c: those users. */
    private Object userInfo(Request req) {
        Set<String> ids = new HashSet<>(Arrays.asList(req.param("ids", "").split(",")));
        JsonArray out = new JsonArray();
        for (JsonObject u : store.where("users", o -> ids.contains(Store.str(o, "login")))) {
            out.add(publicUser(store, u));
        }
        return out.size() == 0 ? "nodata" : out;
    }

    /** GET login: {"flagGuid":...}, which changes whenever the contact list changes. */
    private Object userFlag(Request req) {
        JsonArray users = new JsonArray();
        for (JsonObject u : store.all("users")) {
            users.add(publicUser(store, u));
        }
        JsonObject o = new JsonObject();
        o.addProperty("flagGuid", UUID.nameUUIDFromBytes(users.toString().getBytes(StandardCharsets.UTF_8)).toString());
        return o;
    }

    /**
     * GET msid: the user's features, [{"feature":"审批","children":[{"feature":"请假审批"}]}, ...],
     * in the order of the features collection. A user's "features" lists the names granted; a
     * user without that field has them all.
     */
    private Object features(Request req) {
        JsonObject u = user(store, req.param("msid"));
        if (u == null) {
            return "noexist";
        }
        Set<String> granted = null;
        if (u.has("features")) {
            granted = new HashSet<>();
            for (JsonElement e : Store.array(u, "features")) {
                granted.add(e.getAsString());
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject f : store.all("features")) {
            if (granted == null || granted.contains(Store.str(f, "feature"))) {
                out.add(feature(f));
            }
        }
        return out.size() == 0 ? "nodata" : out;
    }

    private static JsonObject feature(JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("feature", Store.str(f, "feature"));
        JsonArray children = Store.array(f, "children");
        if (children.size() > 0) {
            JsonArray c = new JsonArray();
            for (JsonElement e : children) {
                c.add(feature(e.getAsJsonObject()));
            }
            o.add("children", c);
        }
        return o;
    }

    /**
     * GET sjhm: the attendance times of the user's department, or of the nearest department above
     * it that has times, or the company's (dept_id 0).
     */
    private Object kqSj(Request req) {
        JsonObject u = user(store, req.param("sjhm"));
        if (u == null) {
            return "noexist";
        }
        List<String> chain = new ArrayList<>();
        String dept = Store.str(u, "dept_id");
        while (!dept.isEmpty() && !"0".equals(dept) && !chain.contains(dept)) {
            chain.add(dept);
            JsonObject d = store.first("departments", "id", dept);
            dept = d == null ? "" : Store.str(d, "parentId");
        }
        chain.add("0");
        for (String id : chain) {
            JsonObject times = store.first("attendance", "dept_id", id);
            if (times != null) {
                times.remove("dept_id");
                times.remove("id");
                return times;
            }
        }
        return "nodata";
    }

    /** GET action=disabled, login, imei, version, device. */
    private Object checkDisabled(Request req) {
        JsonObject u = user(store, req.param("login"));
        if (u == null) {
            return result("noexist", "用户不存在");
        }
        if (Store.bool(u, "disabled")) {
            return result("ok", "disabled");
        }
        String bound = Store.str(u, "imei");
        if (!bound.isEmpty() && !bound.equals(req.param("imei", ""))) {
            return result("bad_imei", "当前手机串号与登记的不一致，请重新登录！");
        }
        return result("ok", "enabled");
    }
}

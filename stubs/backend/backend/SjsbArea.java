package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 数据上报 and 信息采集 (res/values/urls_sjsb.xml). Reports are what the upload queue posted to
 * sjsb_url (action=Report: subject, content, login, typeId, receivers = logins joined with ",",
 * Fujian0.., ImgPath0..), stored by {@link UploadArea} under that path; this area takes the path
 * over for its queries and hands every other request on to UploadArea's handler. Types come from
 * /sjsb.json: "sjsb_types" and "xxcj_types" (which {@link SubordinateArea} reads too).
 */
public class SjsbArea implements Area {

    static final String SJSB_TYPES = "sjsb_types";

    private Store store;
    private String reports;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/sjsb.json");
        Map<String, String> p = UploadArea.appStrings();
        reports = p.get("sjsb_url");
        BackendServer.Route upload = s.route(reports);
        s.on(reports, req -> "GetReportType".equals(req.param("action")) ? store.all(SJSB_TYPES)
                : "GetReportList".equals(req.param("action")) ? list(req) : upload.handle(req));
        s.on(p.get("get_xxjc_type"), req -> store.all(SubordinateArea.XXCJ_TYPES));
    }

    /** GET login, type (0 sent to me, 1 sent by me), page, size: the reports, newest first. */
    private Object list(Request req) {
        String login = req.param("login", "");
        boolean sent = "1".equals(req.param("type"));
        List<JsonObject> all = Lists.newestFirst(store.where(reports, o -> sent ? login.equals(Store.str(o, "login"))
                : Arrays.asList(Store.str(o, "receivers").split(",")).contains(login)), "created");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Lists.page(all, req.intParam("page", 1), req.intParam("size", 10))) {
            JsonObject r = new JsonObject();
            r.addProperty("subject", Store.str(o, "subject"));
            r.addProperty("content", Store.str(o, "content"));
            r.addProperty("typeName", Store.str(store.first(SJSB_TYPES, "id", Store.str(o, "typeId")), "name"));
            r.addProperty("sender", name(Store.str(o, "login")));
            List<String> names = new ArrayList<>();
            for (String l : Store.str(o, "receivers").split(",")) {
                names.add(name(l));
            }
            r.addProperty("receivers", String.join(",", names));
            r.addProperty("time", Store.str(o, "created"));
            r.addProperty("imgCount", count(o, "ImgPath"));
            r.addProperty("fileCount", count(o, "Fujian"));
            out.add(r);
        }
        return Lists.orNodata(out);
    }

    private String name(String login) {
        JsonObject u = CoreArea.user(store, login);
        return u == null ? login : Store.str(u, "name");
    }

    private static int count(JsonObject o, String prefix) {
        int n = 0;
        for (String field : o.keySet()) {
            if (field.startsWith(prefix) && !Store.str(o, field).isEmpty()) {
                n += Store.str(o, field).split(",").length;
            }
        }
        return n;
    }
}

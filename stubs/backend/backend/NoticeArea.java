package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Notices, tasks and work plans (通知, 任务, 工作计划: res/values/urls_noteice.xml, urls_task.xml,
 * urls_plan.xml). Notices are what the upload queue posted to send_noteice, stored by
 * {@link UploadArea} under that path (title, content, sender, receivers = logins joined with ",",
 * Fujian0.., ImgPath0..): each receiver lists them as received, the sender as sent. Replies:
 * collection noteice_replies (noticeId, msid, content). A task (send_task) is kept in tasks and
 * becomes a plan of its receiver (isTask 1). Plans: work_plans (seeded from /plan.json), kept in
 * the form the app reads; their progresses are what UploadArea stored under uploadWorkPlanProgress.
 */
public class NoticeArea implements Area {

    static final String REPLIES = "noteice_replies";
    static final String TASKS = "tasks";
    static final String PLANS = "work_plans";

    private Store store;
    private String notices;
    private String progresses;

    @Override
    public void register(BackendServer s) {
        store = s.store();
        store.load("/plan.json");
        Map<String, String> p = UploadArea.appStrings();
        notices = p.get("send_noteice");
        progresses = p.get("uploadWorkPlanProgress");
        s.on(p.get("get_noteice_list"), this::list);
        s.on(p.get("get_noteiceMsg"), req -> messages(req, true));
        s.on(p.get("notice_me_send"), req -> messages(req, false));
        s.on(p.get("sendComment"), this::comment);
        s.on(p.get("send_task"), req -> task(s, req));
        s.on(p.get("get_work_plan"), req -> Lists.orNodata(
                Lists.newestFirst(store.where(PLANS, o -> req.param("msid", "").equals(Store.str(o, "msid"))), "createTime")));
        s.on(p.get("getWorkProgress"), this::progressList);
        s.on(p.get("finishGzjh"), this::finish);
    }

    private static List<String> receivers(JsonObject notice) {
        return Arrays.asList(Store.str(notice, "receivers").split(","));
    }

    private static String name(Store store, String login) {
        JsonObject u = CoreArea.user(store, login);
        return u == null ? login : Store.str(u, "name");
    }

    /** The uploaded files of the fields starting with prefix, as [{imgPath, slt}] or [{name, url}]. */
    private static JsonArray files(JsonObject o, String prefix, boolean images) {
        JsonArray out = new JsonArray();
        for (String field : o.keySet()) {
            if (!field.startsWith(prefix)) {
                continue;
            }
            for (String url : Store.str(o, field).split(",")) {
                if (url.isEmpty()) {
                    continue;
                }
                JsonObject f = new JsonObject();
                f.addProperty(images ? "imgPath" : "url", url);
                f.addProperty(images ? "slt" : "name", images ? url : url.substring(url.lastIndexOf('/') + 1));
                out.add(f);
            }
        }
        return out;
    }

    /** GET msid, type (1 received, 2 sent), page, size: the notices, newest first. */
    private Object list(Request req) {
        String msid = req.param("msid", "");
        boolean sent = "2".equals(req.param("type"));
        List<JsonObject> all = Lists.newestFirst(store.where(notices,
                o -> sent ? msid.equals(Store.str(o, "sender")) : receivers(o).contains(msid)), "created");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Lists.page(all, req.intParam("page", 1), req.intParam("size", 10))) {
            JsonObject n = new JsonObject();
            n.addProperty("id", Store.str(o, "id"));
            n.addProperty("title", Store.str(o, "title"));
            n.addProperty("content", Store.str(o, "content"));
            n.addProperty("sender", Store.str(o, "sender"));
            n.addProperty("publisher", name(store, Store.str(o, "sender")));
            n.addProperty("time", Store.str(o, "created"));
            n.add("imgData", files(o, "ImgPath", true));
            n.add("files", files(o, "Fujian", false));
            out.add(n);
        }
        return Lists.orNodata(out);
    }

    /** GET id, msid: the replies of msid (received) or of every receiver (sent by msid). */
    private Object messages(Request req, boolean received) {
        String msid = req.param("msid", "");
        JsonObject notice = store.first(notices, "id", req.param("id", ""));
        if (notice == null || !(received ? receivers(notice).contains(msid) : msid.equals(Store.str(notice, "sender")))) {
            return "noexist";
        }
        JsonArray out = new JsonArray();
        for (String login : received ? Arrays.asList(msid) : receivers(notice)) {
            JsonArray replies = new JsonArray();
            for (JsonObject r : store.where(REPLIES, o -> Store.str(notice, "id").equals(Store.str(o, "noticeId"))
                    && login.equals(Store.str(o, "msid")))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("content", Store.str(r, "content"));
                reply.addProperty("time", Store.str(r, "created"));
                replies.add(reply);
            }
            JsonObject m = new JsonObject();
            m.addProperty("msid", login);
            m.addProperty("name", name(store, login));
            m.add("reply", replies);
            out.add(m);
        }
        return out;
    }

    /** POST msid, content, id: a receiver's reply. */
    private Object comment(Request req) {
        JsonObject notice = store.first(notices, "id", req.param("id", ""));
        String msid = req.param("msid", "");
        if (notice == null || !receivers(notice).contains(msid) || req.param("content", "").isEmpty()) {
            return "fail";
        }
        JsonObject r = new JsonObject();
        r.addProperty("noticeId", Store.str(notice, "id"));
        r.addProperty("msid", msid);
        r.addProperty("content", req.param("content"));
        store.insert(REPLIES, r);
        return "success";
    }

    /** Multipart POST action=add, title, content, endTime, receiver, login, fujian, ImgPath0..: {result, msg}. */
    private Object task(BackendServer s, Request req) {
        JsonObject t = s.withFiles(req);
        JsonObject reply = new JsonObject();
        String receiver = Store.str(t, "receiver");
        String msg = Store.str(t, "title").isEmpty() || Store.str(t, "content").isEmpty() ? "标题和内容不能为空"
                : Store.str(t, "endTime").isEmpty() ? "截止时间不能为空"
                : CoreArea.user(store, receiver) == null ? "接收人不存在" : "";
        reply.addProperty("result", msg.isEmpty() ? "ok" : "fail");
        reply.addProperty("msg", msg.isEmpty() ? "发送成功" : msg);
        if (!msg.isEmpty()) {
            return reply;
        }
        t = store.insert(TASKS, t);
        String fujian = Store.str(t, "fujian");
        JsonObject plan = new JsonObject();
        plan.addProperty("taskId", Store.str(t, "id"));
        plan.addProperty("msid", receiver);
        plan.addProperty("sender", Store.str(t, "login"));
        plan.addProperty("content", Store.str(t, "title") + "<br/>" + Store.str(t, "content"));
        plan.addProperty("createTime", Store.str(t, "created"));
        plan.addProperty("lrsj", Store.str(t, "created"));
        plan.addProperty("remindTime", Store.str(t, "endTime"));
        plan.addProperty("urgentDegree", 0);
        plan.addProperty("isFinished", 0);
        plan.addProperty("isTask", 1);
        plan.addProperty("ly", 1);
        plan.addProperty("fujian", fujian);
        plan.addProperty("fjmc", fujian.substring(fujian.lastIndexOf('/') + 1));
        JsonArray images = files(t, "ImgPath", true);
        plan.add("imgData", images);
        plan.addProperty("imgCount", images.size());
        store.insert(PLANS, plan);
        return reply;
    }

    /** GET planid: the plan's progresses, oldest first. */
    private Object progressList(Request req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store.where(progresses, o -> req.param("planid", "").equals(Store.str(o, "PlanId")))) {
            out.add(UploadArea.progress(o));
        }
        return Lists.orNodata(out);
    }

    /** GET Msid, Id: marks the plan finished. */
    private Object finish(Request req) {
        int n = store.update(PLANS, o -> req.param("Id", "").equals(Store.str(o, "id"))
                && req.param("Msid", "").equals(Store.str(o, "msid")), o -> {
            o.addProperty("isFinished", 1);
            o.addProperty("realFinishTime", Store.now());
        });
        return n > 0 ? "success" : "fail";
    }
}

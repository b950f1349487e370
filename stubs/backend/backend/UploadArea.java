package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The upload queue's paths (res/values/urls_upload.xml and the paths the screens queue rows for):
 * every multipart POST is kept in the collection named after its path (form fields, files
 * Fujian0.., images ImgPath0.. as served file paths); a record posted again with the same dataId
 * is merged into the stored one, so files sent on a retry add to those already received.
 * The check paths (khbf_yan_zheng, xxcj_yan_zheng, and action=getUploadedFiles on any upload
 * path) answer the names of the files already stored for a dataId, as a JSON array ("[]" when
 * none), or {"result":"bad","msg":..} without a dataId. The map web API's reverse geocoder, which
 * the queue's address step calls, is answered here too (from the coordinates only).
 *
 * <p>Paths other areas define for rows they queue (send_noteice, sjsb_url, xxcj_upload_v2,
 * uploadWorkPlanProgress, delGzjh_progress) are read from the app's string resources; an area that
 * serves one of them itself registers after this one and takes it over.
 */
public class UploadArea implements Area {

    public static final String KHBF_YAN_ZHENG = "/Platform/CustomerVisit/mobile/KhbfYanZheng.aspx";
    public static final String SEN_KHBF_V3 = "/Platform/CustomerVisit/mobile/SendKhbfV3.aspx";
    public static final String XXCJ_YAN_ZHENG = "/Platform/InfoCollect/mobile/XxcjYanZheng.aspx";

    /** The map web API's reverse geocoder (http://api.map.baidu.com/geocoder/v2/), used by the queue's address step. */
    public static final String GEOCODER = "/geocoder/v2/";

    /** String resources of the other paths the upload queue posts to. */
    static final String[] QUEUED_PATH_NAMES = {
            "xxcj_upload_v2", "send_noteice", "sjsb_url", "uploadWorkPlanProgress", "delGzjh_progress"
    };

    private static final Pattern FILE_FIELD = Pattern.compile("(Fujian|ImgPath)\\d+");

    private Store store;
    /** Every collection records are uploaded to (the paths). */
    private final Set<String> uploadPaths = new LinkedHashSet<>();

    @Override
    public void register(BackendServer s) {
        store = s.store();
        s.on(GEOCODER, this::geocoder);
        s.on(KHBF_YAN_ZHENG, this::uploadedFiles);
        upload(s, SEN_KHBF_V3);
        upload(s, XXCJ_YAN_ZHENG);
        Map<String, String> strings = appStrings();
        for (String name : QUEUED_PATH_NAMES) {
            String path = strings.get(name);
            if (path == null || path.isEmpty()) {
                continue;
            }
            if ("uploadWorkPlanProgress".equals(name)) {
                uploadPaths.add(path);
                s.on(path, req -> workProgress(s, req, path));
            } else if ("delGzjh_progress".equals(name)) {
                String progressPath = strings.get("uploadWorkPlanProgress");
                s.on(path, req -> deleteProgress(req, progressPath));
            } else {
                upload(s, path);
            }
        }
    }

    /** A path that stores what is posted to it and answers action=getUploadedFiles. */
    private void upload(BackendServer s, String path) {
        uploadPaths.add(path);
        s.on(path, req -> {
            if ("getUploadedFiles".equals(req.param("action"))) {
                return uploadedFiles(req);
            }
            save(s, req, path);
            return "success";
        });
    }

    /** Stores the request under the path, merged into the record with the same dataId if there is one. */
    private JsonObject save(BackendServer s, Request req, String path) {
        JsonObject posted = s.withFiles(req);
        String dataId = Store.str(posted, "dataId");
        if (!dataId.isEmpty() && store.first(path, "dataId", dataId) != null) {
            store.update(path, o -> dataId.equals(Store.str(o, "dataId")), o -> merge(o, posted));
            return store.first(path, "dataId", dataId);
        }
        return store.insert(path, posted);
    }

    private static void merge(JsonObject stored, JsonObject posted) {
        for (Map.Entry<String, JsonElement> e : posted.entrySet()) {
            String before = Store.str(stored, e.getKey());
            if (FILE_FIELD.matcher(e.getKey()).matches() && !before.isEmpty()) {
                stored.addProperty(e.getKey(), before + "," + Store.str(posted, e.getKey()));
            } else {
                stored.add(e.getKey(), e.getValue());
            }
        }
    }

    /** GET dataId: names of the files already stored for that record, e.g. ["0cc175b9.jpg"]. */
    private Object uploadedFiles(Request req) {
        String dataId = req.param("dataId", "");
        if (dataId.isEmpty()) {
            JsonObject bad = new JsonObject();
            bad.addProperty("result", "bad");
            bad.addProperty("msg", "缺少数据编号dataId");
            return bad;
        }
        Set<String> names = new LinkedHashSet<>();
        for (String path : uploadPaths) {
            for (JsonObject o : store.where(path, r -> dataId.equals(Store.str(r, "dataId")))) {
                for (String field : o.keySet()) {
                    if (!FILE_FIELD.matcher(field).matches()) {
                        continue;
                    }
                    for (String url : Store.str(o, field).split(",")) {
                        String name = url.substring(url.lastIndexOf('/') + 1);
                        if (!name.isEmpty()) {
                            names.add(name);
                        }
                    }
                }
            }
        }
        return names.isEmpty() ? "[]" : names;
    }

    /**
     * A plan progress (Msid, PlanId, Content, hasFj, imgCount, Fujian0, ImgPath0..): stored, and
     * answered as {"state":"success","data":[progress]} the way the app's WorkProgressParser reads it.
     */
    private Object workProgress(BackendServer s, Request req, String path) {
        JsonArray data = new JsonArray();
        data.add(progress(store.insert(path, s.withFiles(req))));
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "success");
        reply.add("data", data);
        return reply;
    }

    /** A stored progress as the app's WorkProgressParser reads it. */
    static JsonObject progress(JsonObject full) {
        String id = Store.str(full, "id");
        JsonObject progress = new JsonObject();
        progress.addProperty("id", id);
        progress.addProperty("content", Store.str(full, "Content"));
        progress.addProperty("msid", Store.str(full, "Msid"));
        progress.addProperty("planId", Store.str(full, "PlanId"));
        progress.addProperty("createTime", Store.str(full, "created"));
        progress.addProperty("ly", 1);
        String fujian = Store.str(full, "Fujian0");
        progress.addProperty("fujian", fujian);
        progress.addProperty("fjmc", fujian.substring(fujian.lastIndexOf('/') + 1));
        JsonArray images = new JsonArray();
        for (String field : full.keySet()) {
            if (field.startsWith("ImgPath")) {
                for (String url : Store.str(full, field).split(",")) {
                    if (url.isEmpty()) {
                        continue;
                    }
                    JsonObject img = new JsonObject();
                    img.addProperty("imgPath", url);
                    img.addProperty("slt", url);
                    images.add(img);
                }
            }
        }
        progress.add("imgData", images);
        progress.addProperty("imgCount", images.size());
        return progress;
    }

    /** POST msid, keyValues (progress ids, comma separated): removes those progresses. */
    private Object deleteProgress(Request req, String progressPath) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : req.param("keyValues", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty() || progressPath == null) {
            return "fail";
        }
        store.delete(progressPath, o -> ids.contains(Store.str(o, "id")));
        return "success";
    }

    /**
     * GET location=lat,lng, output=json. There is no address data here (as with the GeoCoder
     * stand-in): the answer is made from the coordinates, their text "lat,lng" as the address and
     * empty address parts; coordinates that cannot be read or lie outside the valid range give
     * status 1 (not found).
     */
    private Object geocoder(Request req) {
        JsonObject reply = new JsonObject();
        String[] ll = req.param("location", "").split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            reply.addProperty("status", 1);
            return reply;
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            reply.addProperty("status", 1);
            return reply;
        }
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject component = new JsonObject();
        component.addProperty("province", "");
        component.addProperty("city", "");
        component.addProperty("district", "");
        component.addProperty("street", "");
        JsonObject result = new JsonObject();
        result.add("location", location);
        result.addProperty("formatted_address", String.format(java.util.Locale.US, "%.6f,%.6f", lat, lng));
        result.addProperty("sematic_description", "");
        result.add("addressComponent", component);
        reply.addProperty("status", 0);
        reply.add("result", result);
        return reply;
    }

    /** The app's string resources (src/main/res/values*), name to text. */
    static Map<String, String> appStrings() {
        Map<String, String> strings = new HashMap<>();
        Path res = findRes();
        if (res == null) {
            return strings;
        }
        Pattern p = Pattern.compile("<string\\s+name=\"([^\"]+)\"[^>]*>([^<]*)</string>");
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path dir : dirs) {
                try (DirectoryStream<Path> xmls = Files.newDirectoryStream(dir, "*.xml")) {
                    for (Path xml : xmls) {
                        Matcher m = p.matcher(new String(Files.readAllBytes(xml), StandardCharsets.UTF_8));
                        while (m.find()) {
                            strings.put(m.group(1), m.group(2).trim());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strings;
    }

    private static Path findRes() {
        Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        while (dir != null) {
            Path res = dir.resolve("src/main/res");
            if (Files.isDirectory(res)) {
                return res;
            }
            dir = dir.getParent();
        }
        return null;
    }
}

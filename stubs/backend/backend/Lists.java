package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Filter, sort and page helpers for lists read from the store. A filter whose value is empty
 * (the app did not send it) keeps the list as it is.
 */
public final class Lists {
    private Lists() {
    }

    /** Objects whose field equals the value. */
    public static List<JsonObject> eq(List<JsonObject> list, String field, String value) {
        if (value == null || value.isEmpty()) {
            return list;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (value.equals(Store.str(o, field))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Objects where any of the fields contains the keyword. */
    public static List<JsonObject> like(List<JsonObject> list, String keyword, String... fields) {
        if (keyword == null || keyword.isEmpty()) {
            return list;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            for (String f : fields) {
                if (Store.str(o, f).contains(keyword)) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Objects whose field (a date or time text such as 2024-05-01 or 2024-05-01 08:30:00) lies
     * between from and to, both days included; either bound may be empty.
     */
    public static List<JsonObject> between(List<JsonObject> list, String field, String from, String to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            String v = Store.str(o, field);
            if (from != null && !from.isEmpty() && v.compareTo(from) < 0) {
                continue;
            }
            if (to != null && !to.isEmpty() && v.substring(0, Math.min(v.length(), to.length())).compareTo(to) > 0) {
                continue;
            }
            out.add(o);
        }
        return out;
    }

    /** Sorted by a text field, newest (largest) first. */
    public static List<JsonObject> newestFirst(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> Store.str(o, field)).reversed());
        return out;
    }

    /** One page, pages counted from 1. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        if (page < 1) {
            page = 1;
        }
        if (size < 1) {
            return list;
        }
        int from = (page - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The list, or the plain reply "nodata" when it is empty (what the app's callers test for). */
    public static Object orNodata(List<?> list) {
        return list == null || list.isEmpty() ? "nodata" : list;
    }
}

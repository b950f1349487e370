/*
 * Stand-in for the maker's base library (xin.lsxjh.baselibrary, not served by any registry): the
 * common server reply {"result": .., "msg": ..}; result true (or "true", "success", 1) means success.
 */
package xin.lsxjh.baselibrary.response;

import com.google.gson.JsonElement;

public class BaseResponse {
    private JsonElement result;
    private String msg;

    public boolean isSuccess() {
        if (result == null || !result.isJsonPrimitive()) {
            return false;
        }
        if (result.getAsJsonPrimitive().isBoolean()) {
            return result.getAsBoolean();
        }
        String text = result.getAsString();
        return "true".equalsIgnoreCase(text) || "success".equalsIgnoreCase(text) || "1".equals(text);
    }

    public String getMsg() {
        return msg;
    }
}

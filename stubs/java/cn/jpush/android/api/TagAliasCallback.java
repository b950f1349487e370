/*
 * Stand-in for JPush's TagAliasCallback (not served by any registry): the answer to
 * setAliasAndTags; responseCode 0 means set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

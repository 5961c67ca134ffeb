/* Stand-in for the push service SDK's tag/alias callback (the real SDK can't be had here). */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}

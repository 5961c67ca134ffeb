/*
 * Stand-in for the push service SDK: there is no push service here. It keeps the alias and tags
 * the app sets and answers every call's callback with code 0 (success). When the user opens a
 * notification, the push service broadcasts ACTION_NOTIFICATION_OPENED to the app's package with
 * the notification's text in EXTRA_ALERT.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        setTags(context, tags, callback);
    }

    /**
     * This answers synchronously. The SDK answers later, after its server replies.
     */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.tags = new LinkedHashSet<String>(tags);
        if (callback != null) {
            callback.gotResult(0, alias, JPushInterface.tags);
        }
    }

    public static Set<String> getTags() {
        return tags;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

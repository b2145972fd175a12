/*
 * Stand-in for OnekeyShare (not served): records what it was asked to share; show() keeps the
 * request (lastShown) and displays nothing, as no share service is there.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

public class OnekeyShare {
    public static volatile OnekeyShare lastShown;

    public final HashMap<String, Object> params = new HashMap<>();

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String v) {
        params.put("title", v);
    }

    public void setTitleUrl(String v) {
        params.put("titleUrl", v);
    }

    public void setText(String v) {
        params.put("text", v);
    }

    public void setImageUrl(String v) {
        params.put("imageUrl", v);
    }

    public void setImagePath(String v) {
        params.put("imagePath", v);
    }

    public void setUrl(String v) {
        params.put("url", v);
    }

    public void setComment(String v) {
        params.put("comment", v);
    }

    public void setSite(String v) {
        params.put("site", v);
    }

    public void setSiteUrl(String v) {
        params.put("siteUrl", v);
    }

    public void setSilent(boolean v) {
        params.put("silent", v);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        params.put("customizeCallback", callback);
    }

    public void show(Context context) {
        lastShown = this;
    }
}

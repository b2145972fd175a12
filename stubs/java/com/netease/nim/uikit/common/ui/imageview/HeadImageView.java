/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/** A round avatar: of an IM account (from its user info) or of a picture url. */
public class HeadImageView extends ImageView {
    private static final int DEFAULT_AVATAR = android.R.drawable.sym_def_app_icon;

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The avatar of an IM account; a url or file path given instead is shown as it is. */
    public void loadBuddyAvatar(String account) {
        // A url or file path is shown as given in this stub; the kit looks every string up as an
        // account.
        if (account != null && (account.contains("://") || account.startsWith("/"))) {
            loadAvatar(account);
            return;
        }
        UserInfoProvider.UserInfo info = TextUtils.isEmpty(account) ? null : NimUIKit.getUserInfoProvider().getUserInfo(account);
        loadAvatar(info == null ? null : info.getAvatar());
    }

    public void loadBuddyUrl(String url) {
        loadAvatar(url);
    }

    public void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(DEFAULT_AVATAR);
            return;
        }
        Glide.with(this).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(DEFAULT_AVATAR).error(DEFAULT_AVATAR))
                .into(this);
    }
}

/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.business.ait;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Watches the chat input and keeps the names mentioned in it ("@name "). */
public class AitManager implements TextWatcher {
    private static final Pattern MENTION = Pattern.compile("@(\\S+) ");
    private final Context context;
    private final String tid;
    private final boolean robot;
    private AitTextChangeListener listener;
    private final Set<String> names = new LinkedHashSet<>();

    public AitManager(Context context, String tid, boolean robot) {
        this.context = context;
        this.tid = tid;
        this.robot = robot;
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    /** The names mentioned in the current text. */
    public List<String> getAitNames() {
        return new ArrayList<>(names);
    }

    public void reset() {
        names.clear();
    }

    /**
     * Empty in this stub, unlike the kit's AitManager, which inserts the member picked in the
     * selector it opens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        names.clear();
        Matcher m = MENTION.matcher(s);
        while (m.find()) names.add(m.group(1));
    }
}

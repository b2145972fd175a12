/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.business.session.module.input;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.ait.AitTextChangeListener;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.emoji.EmoticonPickerView;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.List;

/**
 * The input bar of a chat screen: a text box with a send button, an emoji grid, the action buttons
 * and a hold-to-talk button. Views come from the screen's layout where it has them (ids
 * editTextMessage, emoticon_picker_view); the rest is built here and put in place of the text box,
 * or at the bottom of the root view.
 */
public class InputPanel1 implements AitTextChangeListener {
    protected Container container;
    protected View view;
    protected Handler uiHandler;
    protected EditText messageEditText;
    protected Button audioRecordBtn;
    protected View switchToTextButtonInInputBar;
    protected View switchToAudioButtonInInputBar;
    protected View emojiButtonInInputBar;
    protected View moreFuntionButtonInInputBar;
    protected View sendMessageButtonInInputBar;
    protected View messageActivityBottomLayout;
    protected View actionPanelBottomLayout;
    protected EmoticonPickerView emoticonPickerView;
    protected List<BaseAction> actions;
    protected SessionCustomization customization;
    private final boolean isTextAudioSwitchShow;
    private MediaRecorder recorder;
    private File recordFile;
    private long recordStart;

    public InputPanel1(Container container, View view, List<BaseAction> actions, boolean isTextAudioSwitchShow) {
        this.container = container;
        this.view = view;
        this.actions = actions;
        this.isTextAudioSwitchShow = isTextAudioSwitchShow;
        this.uiHandler = new Handler(Looper.getMainLooper());
        init();
    }

    public InputPanel1(Container container, View view, List<BaseAction> actions) {
        this(container, view, actions, true);
    }

    private View find(String name) {
        Context c = view.getContext();
        int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
        return id == 0 ? null : view.findViewById(id);
    }

    private TextView button(String text) {
        Button b = new Button(view.getContext());
        b.setText(text);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        return b;
    }

    private void init() {
        Context c = view.getContext();
        View found = find("editTextMessage");
        EditText layoutEdit = found instanceof EditText ? (EditText) found : null;
        messageEditText = layoutEdit != null ? layoutEdit : new EditText(c);
        LinearLayout bar = new LinearLayout(c);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        switchToAudioButtonInInputBar = button("语音");
        switchToTextButtonInInputBar = button("键盘");
        audioRecordBtn = (Button) button("按住 说话");
        emojiButtonInInputBar = button("表情");
        moreFuntionButtonInInputBar = button("+");
        sendMessageButtonInInputBar = button("发送");
        switchToTextButtonInInputBar.setVisibility(View.GONE);
        audioRecordBtn.setVisibility(View.GONE);
        sendMessageButtonInInputBar.setVisibility(View.GONE);
        switchToAudioButtonInInputBar.setVisibility(isTextAudioSwitchShow ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams editParams = layoutEdit != null ? layoutEdit.getLayoutParams() : null;
        ViewGroup editParent = layoutEdit != null ? (ViewGroup) layoutEdit.getParent() : null;
        int editIndex = editParent != null ? editParent.indexOfChild(layoutEdit) : -1;
        if (editParent != null) editParent.removeView(layoutEdit);
        bar.addView(switchToAudioButtonInInputBar);
        bar.addView(switchToTextButtonInInputBar);
        bar.addView(messageEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(audioRecordBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(emojiButtonInInputBar);
        bar.addView(moreFuntionButtonInInputBar);
        bar.addView(sendMessageButtonInInputBar);

        LinearLayout actionBar = new LinearLayout(c);
        actionBar.setVisibility(View.GONE);
        actionPanelBottomLayout = actionBar;
        LinearLayout bottom = new LinearLayout(c);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View picker = find("emoticon_picker_view");
        emoticonPickerView = picker instanceof EmoticonPickerView ? (EmoticonPickerView) picker : new EmoticonPickerView(c);
        if (picker == null) bottom.addView(emoticonPickerView);
        emoticonPickerView.setVisibility(View.GONE);
        bottom.addView(actionBar);
        messageActivityBottomLayout = bottom;

        if (editParent != null) {
            editParent.addView(bottom, editIndex, editParams instanceof LinearLayout.LayoutParams || editParams instanceof RelativeLayout.LayoutParams
                    || editParams instanceof FrameLayout.LayoutParams ? editParams : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (editParams != null) editParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (view instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) view;
            ViewGroup.LayoutParams p;
            if (root instanceof RelativeLayout) {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p = rp;
            } else if (root instanceof FrameLayout) {
                p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            } else {
                p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            root.addView(bottom, p);
        }
        bindActions();
        bindListeners();
    }

    private void bindActions() {
        LinearLayout bar = (LinearLayout) actionPanelBottomLayout;
        bar.removeAllViews();
        if (actions == null) return;
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            action.setIndex(i);
            action.setContainer(container);
            if (action.getTitleId() == 0) continue;
            TextView v = new TextView(view.getContext());
            v.setText(action.getTitleId());
            v.setGravity(Gravity.CENTER);
            if (action.getIconResId() != 0) v.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            bar.addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void bindListeners() {
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = s.toString().trim().length() > 0;
                sendMessageButtonInInputBar.setVisibility(hasText ? View.VISIBLE : View.GONE);
                moreFuntionButtonInInputBar.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }
        });
        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideEmojiLayout();
                    actionPanelBottomLayout.setVisibility(View.GONE);
                    container.proxy.onInputPanelExpand();
                }
            }
        });
        sendMessageButtonInInputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextMessageSendButtonPressed();
            }
        });
        switchToAudioButtonInInputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToAudioLayout();
            }
        });
        switchToTextButtonInInputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToTextLayout();
            }
        });
        emojiButtonInInputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiLayout();
            }
        });
        moreFuntionButtonInInputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = actionPanelBottomLayout.getVisibility() != View.VISIBLE;
                hideEmojiLayout();
                actionPanelBottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) container.proxy.onInputPanelExpand();
            }
        });
        audioRecordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        return true;
                    case MotionEvent.ACTION_UP:
                        stopRecord(false);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(true);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /** Sends the text of the box as a message and empties the box when the screen took it. */
    public void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString().trim();
        if (text.isEmpty()) return;
        if (container.proxy.sendMessage(createTextMessage(text))) messageEditText.setText("");
    }

    protected IMMessage createTextMessage(String text) {
        return MessageBuilder.createTextMessage(container.account, container.sessionType, text);
    }

    private void startRecord() {
        try {
            recordFile = new File(container.activity.getCacheDir(), "audio_" + System.currentTimeMillis() + ".aac");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = SystemClock.elapsedRealtime();
            audioRecordBtn.setText("松开 结束");
        } catch (Exception e) {
            releaseRecorder();
            Toast.makeText(container.activity, "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecord(boolean cancel) {
        if (recorder == null) return;
        long duration = SystemClock.elapsedRealtime() - recordStart;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            cancel = true;
        }
        releaseRecorder();
        audioRecordBtn.setText("按住 说话");
        if (cancel || duration < 1000) {
            if (!cancel) Toast.makeText(container.activity, "说话时间太短", Toast.LENGTH_SHORT).show();
            recordFile.delete();
            return;
        }
        IMMessage msg = container.sessionType == SessionTypeEnum.ChatRoom
                ? ChatRoomMessageBuilder.createChatRoomAudioMessage(container.account, recordFile, duration)
                : MessageBuilder.createAudioMessage(container.account, container.sessionType, recordFile, duration);
        container.proxy.sendMessage(msg);
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void switchToAudioLayout() {
        messageEditText.setVisibility(View.GONE);
        audioRecordBtn.setVisibility(View.VISIBLE);
        hideEmojiLayout();
        sendMessageButtonInInputBar.setVisibility(View.GONE);
        switchToAudioButtonInInputBar.setVisibility(View.GONE);
        switchToTextButtonInInputBar.setVisibility(View.VISIBLE);
    }

    public void switchToTextLayout() {
        audioRecordBtn.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        switchToTextButtonInInputBar.setVisibility(View.GONE);
        switchToAudioButtonInInputBar.setVisibility(isTextAudioSwitchShow ? View.VISIBLE : View.GONE);
        showInputMethod(messageEditText);
    }

    public void toggleEmojiLayout() {
        if (emoticonPickerView.getVisibility() == View.VISIBLE) {
            hideEmojiLayout();
            return;
        }
        actionPanelBottomLayout.setVisibility(View.GONE);
        emoticonPickerView.show(new EmoticonPickerView.IEmoticonSelectedListener() {
            @Override
            public void onEmojiSelected(String emoji) {
                int at = Math.max(0, messageEditText.getSelectionStart());
                messageEditText.getText().insert(at, emoji);
            }
        });
        container.proxy.onInputPanelExpand();
    }

    public void hideEmojiLayout() {
        emoticonPickerView.setVisibility(View.GONE);
    }

    protected void showInputMethod(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, 0);
    }

    /** Closes the emoji grid, the action bar and the keyboard; true if something was open. */
    public boolean collapse(boolean immediately) {
        // immediately is ignored here; the kit's InputPanel delays the hiding when it is false.
        boolean open = emoticonPickerView.getVisibility() == View.VISIBLE || actionPanelBottomLayout.getVisibility() == View.VISIBLE;
        hideEmojiLayout();
        actionPanelBottomLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        return open;
    }

    public void onPause() {
        if (isRecording()) stopRecord(true);
    }

    /** Hands a result to the action whose request code it carries. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (actions != null && index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        this.customization = customization;
        bindActions();
    }

    public void setCustomization(SessionCustomization customization) {
        this.customization = customization;
    }

    public void addAitTextWatcher(TextWatcher watcher) {
        messageEditText.addTextChangedListener(watcher);
    }

    @Override
    public void onTextAdd(String content, int start, int length) {
        messageEditText.getEditableText().insert(start, content);
    }

    @Override
    public void onTextDelete(int start, int length) {
        messageEditText.getEditableText().delete(start, start + length);
    }
}

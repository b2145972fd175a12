/*
 * Runs ChatRoomActivity with user 13800000002 logged in as a member (account yx1002). One test has
 * yx1001 enter ROOM and send a message, then checks delivery both ways. One clicks the radio board
 * twice and feeds each started intent to a MusicService built by hand, reading
 * NimApplication.MUSIC_URL, the static field the service sets and clears. One triggers the last
 * screenshot action and waits for a file in the camera folder.
 */
package com.netease.nim.demo.chatroom;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.NimApplication;
import com.netease.nim.demo.chatroom.activity.ChatRoomActivity;
import com.netease.nim.demo.main.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.Map;

import stub.nim.NimServer;

/** A member enters a room, talks with another member, plays the room radio and shares a screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest extends RoomTestBase {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Test
    public void twoMembersTalkInTheRoom() throws Exception {
        login("13800000002", 2);
        // yx1001 enters ROOM before the screen opens, so its message below reaches the open room.
        NimServer.enterChatRoom("yx1001", ROOM);
        ChatRoomActivity room = enter(ROOM);
        // The title shows the room's name once entering has finished.
        waitFor(() -> "下文聊天室".equals(((TextView) room.findViewById(R.id.txt_title_top)).getText().toString()));

        NimServer.sendText("yx1001", "ChatRoom", ROOM, "大家好😀");
        waitFor(() -> shows(room, "大家好😀"));

        say(room, "收到，谢谢");
        List<Map<String, Object>> history = NimServer.history("yx1001", "ChatRoom", ROOM, 0, 100);
        Map<String, Object> last = history.get(history.size() - 1);
        assertEquals("收到，谢谢", last.get("content"));
        assertEquals("yx1002", last.get("from"));
        // Each message sent from the screen comes from yx1002 and carries the remoteExt
        // {"type":0}.
        assertEquals("{\"type\":0}", last.get("remoteExt"));
        assertTrue(shows(room, "收到，谢谢"));

        // back with the emoji panel open only closes the panel
        find(decor(room), "表情").get(0).performClick();
        room.onBackPressed();
        assertFalse(room.isFinishing());
    }

    @Test
    public void roomRadioPlaysThroughMusicService() throws Exception {
        login("13800000002", 2);
        ChatRoomActivity room = enter(ROOM);
        View board = room.findViewById(R.id.img_board);
        // Waits until the board is visible before clicking it.
        waitFor(() -> board.getVisibility() == View.VISIBLE);

        board.performClick();
        // The play intent is taken from the application's shadow, and the service is then built by
        // hand from that same intent.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.lss.music.PLAY_ACTION", play.getAction());
        assertTrue(play.getStringExtra("url").endsWith("/files/radio.wav"));
        // Registers a 200 ms length and no preparation delay for the URL, so ShadowMediaPlayer
        // accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(200, 0));
        // startCommand(0, 1) delivers the play intent, after which the service holds the URL in
        // MUSIC_URL.
        MusicService service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1).get();
        assertEquals(play.getStringExtra("url"), NimApplication.MUSIC_URL);

        board.performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals("com.lss.music.PAUSE_ACTION", pause.getAction());
        // The pause intent goes to the same service with start id 2, and MUSIC_URL is cleared to
        // null.
        service.onStartCommand(pause, 0, 2);
        assertEquals(null, NimApplication.MUSIC_URL);
    }

    @Test
    public void screenshotIsSavedForSharing() throws Exception {
        // External storage must read as mounted for the screenshot to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13800000002", 2);
        ChatRoomActivity room = enter(ROOM);
        List<View> actions = find(decor(room), room.getString(R.string.input_panel_ct));
        // Of the views matching that label, the last one is clicked.
        actions.get(actions.size() - 1).performClick();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // camera.list() is null until the folder exists, hence the null check before reading the
        // length.
        waitFor(() -> camera.list() != null && camera.list().length > 0);
        assertTrue(camera.list()[0].endsWith(".jpg"));
    }
}

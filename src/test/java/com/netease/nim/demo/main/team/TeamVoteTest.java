/*
 * Covers team votes with two users: 1103 publishes a vote from the send screen, and 1104 votes on
 * the detail screen. The detail screen's result is then handed to the chat fragment, which posts
 * the vote message into the team. start opens a screen with the team id in the extra "teamId".
 * vote waits for the option grid to load, selects an option and presses the vote button. The
 * second test uses seeded team 20004, whose vote has already closed.
 */
package com.netease.nim.demo.main.team;

import org.junit.After;
import com.hm.op.yg_news.Settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Bean.SerializableMap;
import com.netease.nim.demo.main.activity.team.MyTeamMessageActivity;
import com.netease.nim.demo.main.activity.team.MyTeamSendVoteActivity;
import com.netease.nim.demo.main.activity.team.TeamVoteDeatil;
import com.netease.nim.demo.main.fragment.team.MyMessageFragment;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

import stub.nim.NimServer;

/** A manager starts a team vote from the chat, a member votes in it; end times rule both. */
@RunWith(RobolectricTestRunner.class)
public class TeamVoteTest {

    @After
    public void settle() throws Exception {
        Settle.settle();
    }

    @Before
    public void setUp() {
        TeamTests.login("1103", 2);
    }

    /**
     * Builds and starts the given screen type with an intent carrying the team id.
     */
    private static <T extends Activity> T start(Class<T> screen, String tid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("teamId", tid);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void vote(TeamVoteDeatil detail, int item) {
        GridView grid = detail.findViewById(R.id.grid_view);
        TeamTests.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Selects the option at 0-based index item through the grid's item click. It then presses
        // the vote button through TeamTests.click, which waits out the click guard.
        grid.performItemClick(null, item, item);
        TeamTests.click(detail.findViewById(R.id.btn_toupiao));
    }

    @Test
    public void managerPublishesAVoteAndAMemberVotesFromTheChat() throws Exception {
        NimServer.createTeam("t-vote", "yx1103", "投票测试", 0, "yx1104");
        MyTeamSendVoteActivity send = start(MyTeamSendVoteActivity.class, "t-vote");
        ((EditText) send.findViewById(R.id.txt_zhuti)).setText("周末去哪");
        ((EditText) send.findViewById(R.id.ed_content_1)).setText("爬山");
        ((EditText) send.findViewById(R.id.ed_content_2)).setText("看展");
        TextView end = send.findViewById(R.id.txt_end_time);
        // Publishing while the end time field is untouched is refused with the end-time toast.
        send.findViewById(R.id.txt_menu).performClick();
        assertEquals("结束时间需大于当期时间！", ShadowToast.getTextOfLatestToast());

        // Sets the end time one hour ahead (3600000 ms), in the yyyy-MM-dd HH:mm form the field
        // holds.
        end.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3600_000)));
        TeamTests.click(send.findViewById(R.id.txt_menu));
        // The send screen finishes once publishing succeeds, and its OK result carries the new
        // vote's id in "voteId".
        TeamTests.waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertNotNull(shadowOf(send).getResultIntent().getStringExtra("voteId"));

        TeamTests.login("1104", 2);
        TeamVoteDeatil detail = start(TeamVoteDeatil.class, "t-vote");
        // For plain member 1104 the detail screen's menu is INVISIBLE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.txt_menu).getVisibility());
        // Votes for index 1, the second option entered above.
        vote(detail, 1);
        TeamTests.waitFor(detail::isFinishing);
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("看展", result.getStringExtra("msg"));
        // The result's map counts votes per item id, and the chosen item ("voteItemId") has
        // exactly one vote.
        assertEquals(1, ((SerializableMap) result.getSerializableExtra("map")).getMap().get(result.getStringExtra("voteItemId")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTeamMessageActivity.class).putExtra("account", "t-vote");
        MyTeamMessageActivity chat = Robolectric.buildActivity(MyTeamMessageActivity.class, intent).setup().get();
        TeamTests.idle();
        MyMessageFragment fragment = TeamChatTest.fragment(chat);
        // Delivers the detail result to the chat fragment as request code 2 with RESULT_OK. That
        // call is what posts the vote into the team and shows the success toast.
        fragment.onActivityResult(2, Activity.RESULT_OK, result);
        TeamTests.waitToast("投票成功！");
        // The newest message in the owner's team history is of type custom.
        assertEquals("custom", NimServer.history("yx1103", "Team", "t-vote", 0, 1).get(0).get("msgType"));
    }

    @Test
    public void aVotePastItsEndTimeTakesNoVote() {
        TeamVoteDeatil detail = start(TeamVoteDeatil.class, "20004");
        GridView grid = detail.findViewById(R.id.grid_view);
        // Team 20004's vote has exactly two options.
        TeamTests.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.myno).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_menu).getVisibility());
        grid.performItemClick(null, 0, 0);
        // Tapping an option on a closed vote only shows the closed-vote toast.
        assertEquals("投票已截止，请用发言表达你的看法!", ShadowToast.getTextOfLatestToast());
    }
}

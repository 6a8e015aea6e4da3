/*
 * Robolectric tests of the league and topic list tabs, the league detail screen and the
 * joined-leagues screen, run against the stub server's seed data, where each list tab holds seven
 * rows served as pages of five and two. row builds and binds a fresh view holder from the adapter,
 * so assertions do not depend on which rows the RecyclerView has laid out, and count reads the
 * adapter's item count. On each list screen a ViewAnimator shows child 1 for a load error, 2 for
 * the list and 3 for the empty state. Refreshes are fired through SwipeRefreshLayout's private
 * listener, and failures are made by stopping and restarting the rule's server mid-test.
 */
package com.jalvenex.king;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvenex.king.activity.GameDetailActivity;
import com.jalvenex.king.activity.JoinedLeagueActivity;
import com.jalvenex.king.activity.MainActivity;
import com.jalvenex.king.activity.TopicDetailActivity;
import com.jalvenex.king.activity.UserActivity;
import com.jalvenex.king.entity.League;
import com.jalvenex.king.views.PullToRefreshView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.jalvenex.king.KingServerRule.await;
import static com.jalvenex.king.KingServerRule.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeagueJobsTest {

    /**
     * USER_1 has an idNo and USER_8 has none. The registration test relies on that difference: for
     * USER_8 the status button asks the user to complete the profile instead of registering.
     */
    static final String USER_1 = "{\"id\":1,\"nickName\":\"阿杰\",\"height\":172,\"weight\":63,\"idNo\":\"110101199001010001\"}";
    static final String USER_8 = "{\"id\":8,\"nickName\":\"新人\",\"height\":186,\"weight\":84}";

    @Rule
    public KingServerRule server = new KingServerRule();

    /**
     * Searches the whole window for the first view with the recycler_view id. On the main screen
     * that is the league tab's list, judging by the titles the tests read from it.
     */
    static int count(Activity activity) {
        return count(activity.getWindow().getDecorView());
    }

    /**
     * Returns 0 until an adapter is set, so await loops can poll before the first page arrives.
     */
    static int count(View root) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static View row(Activity activity, int position) {
        return row(activity.getWindow().getDecorView(), position);
    }

    /**
     * The holder is always created with view type 0, bound to the position and never attached to
     * the list. Only text and click listeners set at bind time can be checked this way.
     */
    @SuppressWarnings("unchecked")
    static View row(View root, int position) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pulls a tab of 7 rows to refresh: page 0 replaces the list (the spinner stops on its
     * success), and scrolling the reloaded page pages on to the total again.
     */
    static void refreshAndScroll(final View tab) throws Exception {
        // Worked numbers: the refresh reloads page 0, which replaces the list with 5 rows and
        // stops the spinner. Scrolling down 300 px then loads page 1, bringing the count back to
        // 7.
        final PullToRefreshView pull = startRefresh(tab);
        await(() -> !pull.isRefreshing());
        ((RecyclerView) tab.findViewById(R.id.recycler_view)).scrollBy(0, 300);
        await(() -> count(tab) == 7);
    }

    /**
     * Pulls a tab to refresh, as the user's swipe does.
     */
    static PullToRefreshView startRefresh(View tab) throws Exception {
        PullToRefreshView pull = tab.findViewById(R.id.pull_to_refresh_view);
        // Calling setRefreshing(true) from code does not notify the refresh listener, so the
        // listener is read from the private mListener field by reflection and called by hand, as a
        // real swipe would.
        pull.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        return pull;
    }

    /**
     * A refresh that fails stops the spinner and keeps the rows on screen.
     */
    static void failedRefreshKeepsTheList(KingServerRule server, View tab) throws Exception {
        // With the server down the refresh fails. The animator must still show the list (child 2)
        // with all 7 rows, and the server is restarted so that later steps and the rule's after()
        // have a running server.
        server.stop();
        final PullToRefreshView pull = startRefresh(tab);
        await(() -> !pull.isRefreshing());
        assertEquals(2, ((ViewAnimator) tab.findViewById(R.id.view_animator)).getDisplayedChild());
        assertEquals(7, count(tab));
        server.start();
    }

    private MainActivity main() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both pages of the league tab, 5 + 2 = 7 rows, before returning.
        await(() -> count(activity) == 7);
        return activity;
    }

    private GameDetailActivity openLeague(int position) throws Exception {
        MainActivity main = main();
        row(main, position).performClick();
        // The detail screen is built from the very intent that the row click started, so it
        // receives the same League extra.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
        final GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
        await(() -> count(detail) > 0);
        return detail;
    }

    @Test
    public void leagueTabPagesToTheTotalAndRefreshReloads() throws Exception {
        final MainActivity activity = main();
        // two pages of 5 and 2, and no more
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(7, count(activity));
        View first = row(activity, 0);
        assertEquals("春季路人赛", text(first, R.id.title));
        assertEquals("地点：市体育馆1号场", text(first, R.id.comments));
        assertEquals("报名中", text(first, R.id.status));
        refreshAndScroll(activity.findViewById(R.id.pull_to_refresh_view));
    }

    @Test
    public void leagueTabShowsErrorAndRetries() throws Exception {
        // The server is stopped before the screen is built, so the first load fails and the
        // animator shows the error child. Tapping load_error after the restart reloads both pages.
        server.stop();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewAnimator animator = activity.findViewById(R.id.view_animator);
        await(() -> animator.getDisplayedChild() == 1);
        server.start();
        activity.findViewById(R.id.load_error).performClick();
        await(() -> count(activity) == 7 && animator.getDisplayedChild() == 2);
        failedRefreshKeepsTheList(server, activity.findViewById(R.id.pull_to_refresh_view));
    }

    @Test
    public void loadingMoreKeepsTheListAndRefreshDropsThePageInFlight() throws Exception {
        // Every request waits on this scheduler until triggerActions, which fixes the order in
        // which answers arrive.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.view_pager);
            View[] tabs = {pager.getChildAt(0), pager.getChildAt(1)};
            String[] firstTitles = {"春季路人赛", "场馆开放时间"};
            // The first step delivers page 0 of both tabs: 5 rows each, with the list on screen.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View tab : tabs) {
                // page 0 is shown and page 1 is asked for while the list stays on screen
                assertEquals(5, count(tab));
                assertEquals(2, ((ViewAnimator) tab.findViewById(R.id.view_animator)).getDisplayedChild());
                startRefresh(tab);
            }
            // The second step runs both the page-1 request and the refresh's page 0 request.
            // Worked numbers: if page 1 were appended after the refresh, a tab would hold 7 rows;
            // the expected 5 rows, headed by the first title, show that the page in flight was
            // dropped.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < tabs.length; i++) {
                assertEquals(5, count(tabs[i]));
                assertEquals(firstTitles[i], text(row(tabs[i], 0), R.id.title));
            }
        } finally {
            // This class has no @After that resets RxJava, so this test undoes its own scheduler
            // swap.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void statusShownIsThePlayersWhenAboveRegistered() throws Exception {
        // With user 1 logged in, rows 1, 2 and 3 show user 1's own state in each league instead of
        // the league's general status.
        logIn(USER_1);
        MainActivity activity = main();
        assertEquals("已抽中", text(row(activity, 1), R.id.status));
        assertEquals("比赛中", text(row(activity, 3), R.id.status));
        assertEquals("抽签中", text(row(activity, 2), R.id.status));
    }

    @Test
    public void tapOpensDetailBeforeGamingElseTheLiveStandIn() throws Exception {
        MainActivity activity = main();
        // Worked numbers: positions 0, 1 and 6 open the detail screen with leagueId position + 1,
        // so position 6 gives league 7.
        for (int position : new int[]{0, 1, 6}) {
            row(activity, position).performClick();
            League league = (League) shadowOf(activity).getNextStartedActivity().getSerializableExtra("LEAGUE");
            assertEquals(position + 1, league.getLeagueId());
        }
        // Rows 4 and 5 start no activity. Their tap shows a toast with the live parameters
        // instead: type 1 with sn-5 and type 2 with sn-6.
        row(activity, 4).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("live type=1 sn=sn-5 liveId=9005 background=http"));
        row(activity, 5).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("live type=2 sn=sn-6 liveId=9006"));
    }

    @Test
    public void gameDetailShowsLeagueAndPagesPlayers() throws Exception {
        final GameDetailActivity detail = openLeague(0);
        assertEquals("春季路人赛", detail.getSupportActionBar().getTitle());
        assertEquals("2027年01月15日 19:30", text(detail.getWindow().getDecorView(), R.id.time));
        assertEquals("报名中", text(detail.getWindow().getDecorView(), R.id.game_status));
        assertEquals(5, count(detail));
        View first = row(detail, 0);
        assertEquals("小明 | 174cm | 66kg", text(first, R.id.base_info));
        // Worked numbers: 2 wins and 2 losses give 2 / 4 = 50% in the record line.
        assertEquals("战绩：2胜 2负 胜率50%", text(first, R.id.history_record));
        assertEquals("西区战队", text(first, R.id.clan));
        assertEquals("已报名", text(first, R.id.status));
        NestedScrollView scroll = detail.findViewById(R.id.nested_scroll_view);
        // Scrolling the NestedScrollView to its bottom loads the next page of players, 5 → 6. The
        // sixth player has no games yet, so the record line shows the first-time text instead.
        scroll.scrollTo(0, 10000);
        await(() -> count(detail) == 6);
        assertEquals("首次参赛", text(row(detail, 5), R.id.history_record));
    }

    @Test
    public void statusButtonAsksLoginThenProfileThenRegisters() throws Exception {
        GameDetailActivity detail = openLeague(0);
        Button status = detail.findViewById(R.id.game_status);
        // First stage, logged out: the status button opens the log-in dialog.
        status.performClick();
        assertEquals("请先登录", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText());

        logIn(USER_8);
        // Each stage opens a new detail screen after logIn, so the screen is built with that login
        // state.
        detail = openLeague(0);
        detail.findViewById(R.id.game_status).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("报名需要身份证号，去完善个人资料？", dialog.getTitleView().getText());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        logIn(USER_1);
        final GameDetailActivity registering = openLeague(0);
        // Registering appends user 1 as the sixth player, 5 → 6 rows, and the button changes to
        // the registered label.
        registering.findViewById(R.id.game_status).performClick();
        await(() -> count(registering) == 6);
        assertEquals("阿杰 | 172cm | 63kg", text(row(registering, 5), R.id.base_info));
        assertEquals("已报名", text(registering.getWindow().getDecorView(), R.id.game_status));
    }

    @Test
    public void chosenPlayerConfirmsOrGivesUpByUpdate() throws Exception {
        logIn(USER_1);
        // Both passes start from the chosen state, one confirming and one giving up, each on a
        // fresh detail screen.
        for (DialogAction action : new DialogAction[]{DialogAction.POSITIVE, DialogAction.NEGATIVE}) {
            final GameDetailActivity detail = openLeague(1);
            final Button status = detail.findViewById(R.id.game_status);
            assertEquals("已抽中", status.getText().toString());
            status.performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
            final String expected = action == DialogAction.POSITIVE ? "确认参赛" : "确认放弃";
            await(() -> expected.equals(status.getText().toString()));
            // the row of user 1 (player 8) is replaced, not added
            assertEquals(2, count(detail));
            // Restarting the server reloads stubs/seed.json, so the second pass again finds user 1
            // chosen rather than already answered.
            server.stop();
            server.start();
        }
    }

    @Test
    public void rulesLinkOpensTopicSix() throws Exception {
        GameDetailActivity detail = openLeague(0);
        detail.findViewById(R.id.game_rule).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The rules link opens the topic screen with topicId 6.
        assertEquals(6, intent.getIntExtra("topicId", 0));
    }

    @Test
    public void loginElsewhereReloadsPlayers() throws Exception {
        ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class,
                shadowOfLeagueIntent()).setup();
        final GameDetailActivity detail = controller.get();
        await(() -> count(detail) == 5);
        NestedScrollView scroll = detail.findViewById(R.id.nested_scroll_view);
        scroll.scrollTo(0, 10000);
        await(() -> count(detail) == 6);
        // Logging in while the screen is paused must make resume clear the players at once (0
        // rows, with no await) and load page 0 again, 5 rows.
        controller.pause();
        logIn(USER_1);
        controller.resume();
        assertEquals(0, count(detail));
        await(() -> count(detail) == 5);
        // the reloaded list pages on again
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 10000);
        await(() -> count(detail) == 6);
    }

    private Intent shadowOfLeagueIntent() throws Exception {
        // Returns the intent that a click on the first league row starts, for building the detail
        // screen directly.
        MainActivity main = main();
        row(main, 0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void joinedLeaguesShowListEmptyAndErrorWithRetry() throws Exception {
        // User 1 sees the list with 2 joined leagues. User 8 gets the empty child (3). With the
        // server down the screen shows the error child (1), and a retry after the restart brings
        // back the 2 rows.
        logIn(USER_1);
        final JoinedLeagueActivity joined = Robolectric.buildActivity(JoinedLeagueActivity.class).setup().get();
        final ViewAnimator animator = joined.findViewById(R.id.view_animator);
        await(() -> animator.getDisplayedChild() == 2 && count(joined) == 2);
        assertEquals("夏季三对三", text(row(joined, 0), R.id.title));

        logIn(USER_8);
        final JoinedLeagueActivity none = Robolectric.buildActivity(JoinedLeagueActivity.class).setup().get();
        await(() -> ((ViewAnimator) none.findViewById(R.id.view_animator)).getDisplayedChild() == 3);

        logIn(USER_1);
        server.stop();
        final JoinedLeagueActivity failing = Robolectric.buildActivity(JoinedLeagueActivity.class).setup().get();
        final ViewAnimator failingAnimator = failing.findViewById(R.id.view_animator);
        await(() -> failingAnimator.getDisplayedChild() == 1);
        server.start();
        failing.findViewById(R.id.load_error).performClick();
        await(() -> failingAnimator.getDisplayedChild() == 2 && count(failing) == 2);
    }
}

/*
 * Drives the topic screens against the server rule: the topic tab in MainActivity,
 * TopicDetailActivity with its markdown body and paged comments, links handled by SchemeHandler,
 * adding, replying to and liking comments, and JoinedTopicActivity. topicOneIntent and openTopic
 * are chained: the first loads the tab, checks the seventh row and clicks it to capture the
 * started intent, and the second builds the detail screen from that intent and waits for the first
 * five comments. Row, text and count helpers and the login users come from LeagueJobsTest. logIn
 * is called before a screen opens, so the screen loads as that user.
 */
package com.jalvenex.king;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvenex.king.activity.JoinedTopicActivity;
import com.jalvenex.king.activity.MainActivity;
import com.jalvenex.king.activity.TopicDetailActivity;
import com.jalvenex.king.adapter.CommentAdapter;
import com.jalvenex.king.entity.Topic;
import com.jalvenex.king.entity.TopicComment;
import com.jalvenex.king.utils.SchemeHandler;
import com.jalvenex.king.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.jalvenex.king.KingServerRule.await;
import static com.jalvenex.king.KingServerRule.logIn;
import static com.jalvenex.king.LeagueJobsTest.USER_1;
import static com.jalvenex.king.LeagueJobsTest.USER_8;
import static com.jalvenex.king.LeagueJobsTest.count;
import static com.jalvenex.king.LeagueJobsTest.failedRefreshKeepsTheList;
import static com.jalvenex.king.LeagueJobsTest.refreshAndScroll;
import static com.jalvenex.king.LeagueJobsTest.row;
import static com.jalvenex.king.LeagueJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {

    @Rule
    public KingServerRule server = new KingServerRule();

    /**
     * Takes the ViewPager's second child view as the topic tab; the index is the child's position
     * among the pager's views.
     */
    private View topicTab(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return pager.getChildAt(1);
    }

    /**
     * Returns the controller instead of the activity so that callers can pause and resume it; five
     * rows is the first page of comments.
     */
    private ActivityController<TopicDetailActivity> openTopic(Intent intent) throws Exception {
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
        final TopicDetailActivity detail = controller.get();
        await(() -> count(detail) == 5);
        return controller;
    }

    /**
     * A new MainActivity is built on each call. Clicking row 6 of the 7 only records the intent
     * under Robolectric, so the intent can be checked for topic 1 and returned for openTopic.
     */
    private Intent topicOneIntent() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View tab = topicTab(main);
        await(() -> count(tab) == 7);
        View row = row(tab, 6);
        assertEquals("联赛开幕啦", text(row, R.id.title));
        assertEquals("阿杰", text(row, R.id.owner));
        assertEquals("107", text(row, R.id.view_count));
        assertEquals("7", text(row, R.id.reply_count));
        // Only the suffix is checked, because the number before it depends on the current date.
        assertTrue(text(row, R.id.pub_time).endsWith("天前"));
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, ((Topic) intent.getSerializableExtra("TOPIC")).getTopicId());
        return intent;
    }

    /**
     * Reads the adapter's data instead of row views, so values such as the like count can be
     * checked without depending on how the row is bound.
     */
    private static TopicComment comment(TopicDetailActivity detail, int position) {
        return ((CommentAdapter) ((RecyclerView) detail.findViewById(R.id.recycler_view))
                .getAdapter()).getData().get(position);
    }

    /**
     * Fills the most recent dialog's input and presses its positive button.
     */
    private static MaterialDialog answer(String input) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getInputEditText()).setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void topicTabPagesRefreshesAndRetries() throws Exception {
        // With the server stopped before launch, the first load fails and the animator shows child
        // 1. After the restart, clicking load_error retries and must show child 2 with 7 rows. The
        // shared helpers then check refreshing and paging, and that a failed refresh keeps the
        // rows.
        server.stop();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View tab = topicTab(main);
        final ViewAnimator animator = tab.findViewById(R.id.view_animator);
        await(() -> animator.getDisplayedChild() == 1);
        server.start();
        tab.findViewById(R.id.load_error).performClick();
        await(() -> count(tab) == 7 && animator.getDisplayedChild() == 2);
        refreshAndScroll(tab);
        failedRefreshKeepsTheList(server, tab);
    }

    @Test
    public void topicDetailShowsTopicMarkdownAndPagedComments() throws Exception {
        final TopicDetailActivity detail = openTopic(topicOneIntent()).get();
        View root = detail.getWindow().getDecorView();
        assertEquals("联赛开幕啦", detail.getSupportActionBar().getTitle());
        assertEquals("公告", text(root, R.id.category));
        assertTrue(text(root, R.id.date_read_count).endsWith(" 阅读 107"));
        assertEquals("阿杰", text(root, R.id.writer));
        Spanned content = (Spanned) ((TextView) detail.findViewById(R.id.content)).getText();
        assertTrue(content.toString().startsWith("联赛开幕啦"));
        // The markdown link becomes the first URLSpan. The image's LevelListDrawable switches to
        // level 1 asynchronously, so it is awaited.
        assertEquals("https://example.com/rules", content.getSpans(0, content.length(), URLSpan.class)[0].getURL());
        final Drawable picture = content.getSpans(0, content.length(), ImageSpan.class)[0].getDrawable();
        await(() -> ((LevelListDrawable) picture).getLevel() == 1);

        // newest first; the reply quotes the comment it answers
        assertEquals("期待比赛", text(row(detail, 0), R.id.content));
        // Scrolling far past the end loads the next page of comments, taking the count from 5 to
        // 7.
        NestedScrollView scroll = detail.findViewById(R.id.nested_scroll_view);
        scroll.scrollTo(0, 100000);
        await(() -> count(detail) == 7);
        View reply = row(detail, 4);
        assertEquals("大伟\n什么时候开始报名？", text(reply, R.id.reply_content));
        // A comment that answers no other comment hides reply_content.
        assertEquals(View.GONE, row(detail, 5).findViewById(R.id.reply_content).getVisibility());
    }

    @Test
    public void topicLoadedByIdFromSchemeLink() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(SchemeHandler.parseUrl(main, "zhiming://topic?topicId=6&title=比赛规则"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        final TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        assertEquals("比赛规则", detail.getSupportActionBar().getTitle());
        final ViewAnimator animator = detail.findViewById(R.id.view_animator);
        // Child 2 appears only after the topic has been fetched by its id, 6.
        await(() -> animator.getDisplayedChild() == 2);
        assertTrue(text(detail.getWindow().getDecorView(), R.id.content).contains("每场比赛四节"));
    }

    @Test
    public void onlyZhimingTopicLinksWithPositiveIdsOpenATopic() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A wrong scheme or host returns false. Links with a missing, non-numeric, zero or
        // negative id still return true yet start nothing, which the null next activity confirms.
        assertFalse(SchemeHandler.parseUrl(main, "http://topic?topicId=6"));
        assertFalse(SchemeHandler.parseUrl(main, "zhiming://league?topicId=6"));
        for (String query : new String[]{"", "topicId=abc", "topicId=0", "topicId=-2"}) {
            assertTrue(SchemeHandler.parseUrl(main, "zhiming://topic?" + query));
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addCommentAsksLoginSkipsEmptyAndPutsItOnTop() throws Exception {
        TopicDetailActivity loggedOut = openTopic(topicOneIntent()).get();
        // When logged out, adding a comment shows a login prompt dialog instead of an input.
        loggedOut.findViewById(R.id.addComment).performClick();
        assertEquals("请先登录", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText());

        logIn(USER_1);
        final TopicDetailActivity detail = openTopic(topicOneIntent()).get();
        detail.findViewById(R.id.addComment).performClick();
        // With empty input, the sleep gives any background request time to finish and the looper
        // idle runs its callbacks; the count stays at 5 because nothing was posted.
        answer("");
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(5, count(detail));
        detail.findViewById(R.id.addComment).performClick();
        answer("今晚见");
        // The new comment is inserted at position 0 with the logged-in user's name and no quote.
        await(() -> count(detail) == 6);
        assertEquals("今晚见", comment(detail, 0).getContent());
        assertEquals("阿杰", text(row(detail, 0), R.id.name));
        assertEquals(View.GONE, row(detail, 0).findViewById(R.id.reply_content).getVisibility());

        // The former top comment is now at row 1. Its reply dialog names the author, and the reply
        // goes to the top quoting "author\ncontent".
        row(detail, 1).findViewById(R.id.reply).performClick();
        assertEquals("回复 阿杰", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText());
        answer("同意");
        await(() -> count(detail) == 7);
        assertEquals("阿杰", text(row(detail, 0), R.id.name));
        assertEquals("阿杰\n期待比赛", text(row(detail, 0), R.id.reply_content));
    }

    @Test
    public void likeRaisesAndUnlikeLowersTheCount() throws Exception {
        logIn(USER_1);
        final TopicDetailActivity detail = openTopic(topicOneIntent()).get();
        // Each click toggles the like. The TextView is looked up again after every change because
        // the row may have been rebound.
        row(detail, 0).findViewById(R.id.like).performClick();
        await(() -> comment(detail, 0).getLikeCount() == 1);
        TextView like = row(detail, 0).findViewById(R.id.like);
        assertEquals("1", like.getText().toString());
        assertEquals(R.drawable.ic_like, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        row(detail, 0).findViewById(R.id.like).performClick();
        await(() -> comment(detail, 0).getLikeCount() == 0);
        like = row(detail, 0).findViewById(R.id.like);
        assertEquals(R.drawable.ic_dislike, shadowOf(like.getCompoundDrawables()[0]).getCreatedFromResId());
        // liked again: the existing like is switched back on
        row(detail, 0).findViewById(R.id.like).performClick();
        await(() -> comment(detail, 0).getLikeCount() == 1 && comment(detail, 0).isLiked());
    }

    @Test
    public void logoutElsewhereReloadsComments() throws Exception {
        logIn(USER_1);
        ActivityController<TopicDetailActivity> controller = openTopic(topicOneIntent());
        final TopicDetailActivity detail = controller.get();
        NestedScrollView scroll = detail.findViewById(R.id.nested_scroll_view);
        scroll.scrollTo(0, 100000);
        await(() -> count(detail) == 7);
        // Prefs are cleared while the activity is paused. On resume the list empties at once and
        // then reloads its first page of 5.
        controller.pause();
        SharedPreferencesUtil.clear(RuntimeEnvironment.getApplication());
        controller.resume();
        assertEquals(0, count(detail));
        await(() -> count(detail) == 5);
        // the reloaded list pages on again
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        await(() -> count(detail) == 7);
    }

    @Test
    public void joinedTopicsListTheUsersTopicsAndOpenThem() throws Exception {
        logIn(USER_1);
        // The server is stopped so the first load shows the error child. After the retry the
        // user's 3 topics appear, and row 2 opens topic 1.
        server.stop();
        final JoinedTopicActivity joined = Robolectric.buildActivity(JoinedTopicActivity.class).setup().get();
        final ViewAnimator animator = joined.findViewById(R.id.view_animator);
        await(() -> animator.getDisplayedChild() == 1);
        server.start();
        joined.findViewById(R.id.load_error).performClick();
        await(() -> animator.getDisplayedChild() == 2 && count(joined) == 3);
        assertEquals("场馆开放时间", text(row(joined, 0), R.id.title));
        row(joined, 2).performClick();
        Intent intent = shadowOf(joined).getNextStartedActivity();
        assertEquals(1, ((Topic) intent.getSerializableExtra("TOPIC")).getTopicId());

        // a user without topics is shown the empty view
        logIn(USER_8);
        final JoinedTopicActivity none = Robolectric.buildActivity(JoinedTopicActivity.class).setup().get();
        await(() -> ((ViewAnimator) none.findViewById(R.id.view_animator)).getDisplayedChild() == 3);
    }
}

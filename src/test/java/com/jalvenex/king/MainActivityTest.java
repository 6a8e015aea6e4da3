/*
 * A single Robolectric test launches the activity that the package manager reports as the app's
 * launcher and checks its three tabs and the first pages of the league and topic lists. It then
 * checks that the league tab still shows its list after the pager moves away and back. Last, each
 * list fragment's view is destroyed and rebuilt, and the list must come back. The count, row and
 * text helpers are borrowed from LeagueJobsTest, and paging waits use KingServerRule's await.
 */
package com.jalvenex.king;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewAnimator;

import com.jalvenex.king.activity.MainActivity;
import com.jalvenex.king.fragment.LeagueFragment;
import com.jalvenex.king.fragment.ProfileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.jalvenex.king.KingServerRule.await;
import static com.jalvenex.king.LeagueJobsTest.count;
import static com.jalvenex.king.LeagueJobsTest.row;
import static com.jalvenex.king.LeagueJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts the stub server with the seed data for this test and stops it afterwards.
     */
    @Rule
    public KingServerRule server = new KingServerRule();

    @Test
    public void launcherShowsThreeTabsWithTheServersFirstPages() throws Exception {
        // Resolves the launcher through the package manager rather than building MainActivity
        // directly, so the test also checks which activity the manifest makes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalvenex.king");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof MainActivity);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("赛事", tabs.getTabAt(0).getText());
        assertEquals("话题", tabs.getTabAt(1).getText());
        assertEquals("我的", tabs.getTabAt(2).getText());

        await(() -> count(activity) > 0);
        assertEquals("春季路人赛", text(row(activity, 0), R.id.title));
        final View topicTab = ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(1);
        await(() -> ((ViewAnimator) topicTab.findViewById(R.id.view_animator)).getDisplayedChild() == 2);
        // Unlike row, this reads the view the layout manager actually laid out at position 0, so
        // it checks that the topic list really renders.
        View firstTopic = ((RecyclerView) topicTab.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(0);
        assertEquals("场馆开放时间", text(firstTopic, R.id.title));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Jumping to the last tab and back, then idling, lets the pager settle. The league tab's
        // view is then fetched again through the fragment manager instead of the whole window.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View leagueTab = ((MainActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof LeagueFragment).findFirst().get().getView();
        assertEquals(2, ((ViewAnimator) leagueTab.findViewById(R.id.view_animator)).getDisplayedChild());
        assertEquals("春季路人赛", text(row(leagueTab, 0), R.id.title));

        // a list tab whose view is made anew, as a pager does past its page limit, shows its list again
        FragmentManager manager = ((MainActivity) activity).getSupportFragmentManager();
        for (Fragment tab : manager.getFragments()) {
            if (tab instanceof ProfileFragment) {
                continue;
            }
            // Each commitNow runs synchronously: detach destroys the fragment's view and attach
            // builds a new one. The profile tab is skipped because it has no list, and each
            // rebuilt list must again show all 7 rows.
            manager.beginTransaction().detach(tab).commitNow();
            manager.beginTransaction().attach(tab).commitNow();
            final View view = tab.getView();
            await(() -> ((ViewAnimator) view.findViewById(R.id.view_animator)).getDisplayedChild() == 2 && count(view) == 7);
        }
    }
}

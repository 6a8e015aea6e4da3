package com.jalvenex.king.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalvenex.king.R;
import com.jalvenex.king.fragment.LeagueFragment;
import com.jalvenex.king.fragment.ProfileFragment;
import com.jalvenex.king.fragment.TopicFragment;

/**
 * Launcher screen: leagues, topics and the profile as three tabs over a ViewPager.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void init() {
        setContentView(R.layout.activity_main);
        final Fragment[] fragments = {LeagueFragment.newInstance(), TopicFragment.newInstance(),
                ProfileFragment.newInstance()};
        final int[] titles = {R.string.tab_league, R.string.tab_topic, R.string.tab_profile};
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}

/*
 * The three fragments are created once and kept in an array; the pager's adapter hands out those
 * same instances by position, and the tab layout takes its labels from getPageTitle.
 */
package com.jalvenex.king.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvenex.king.R;
import com.jalvenex.king.fragment.LeagueFragment;
import com.jalvenex.king.fragment.ProfileFragment;
import com.jalvenex.king.fragment.TopicFragment;

/**
 * Launcher screen: leagues, topics and the profile as three tabs over a ViewPager.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @Override
    protected void init() {
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because binding looks up the views that the layout has just
        // inflated.
        ButterKnife.bind(this);
        // fragments and titles are read by the same position, so both arrays must stay the same
        // length and in the same order.
        final Fragment[] fragments = {LeagueFragment.newInstance(), TopicFragment.newInstance(),
                ProfileFragment.newInstance()};
        final int[] titles = {R.string.tab_league, R.string.tab_topic, R.string.tab_profile};
        // Keep every tab's view alive: LeagueFragment builds its list once.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        // getItem returns the stored instance rather than a new one; FragmentPagerAdapter only
        // asks for a position it has no fragment for.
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
        // Builds one tab per page of the adapter set above, labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }
}

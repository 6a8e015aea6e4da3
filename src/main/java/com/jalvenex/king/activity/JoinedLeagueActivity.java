/*
 * Lists the leagues the current user has joined, fetched page by page from the server as the
 * RecyclerView scrolls. A ViewAnimator switches between states. Child 0 shows while each request
 * runs, child 1 on error (tapping loadError retries), child 2 once data is shown, and child 3 when
 * the first page is empty. currentPage advances only after a successful non-empty page; firstLoad
 * and isAllLoaded decide whether a page replaces or extends the list and whether more requests are
 * made. Tapping a league opens GameDetailActivity with that league as its "LEAGUE" extra.
 */
package com.jalvenex.king.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvenex.king.R;
import com.jalvenex.king.adapter.LeagueAdapter;
import com.jalvenex.king.base.BaseRecyclerViewAdapter;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.League;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.CollectionUtil;
import com.jalvenex.king.views.EndlessRecyclerViewScrollListener;
import com.jalvenex.king.views.VerticalSpaceDecoration;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

/**
 * 已参加的比赛列表
 */
public class JoinedLeagueActivity extends BaseActivity implements BaseRecyclerViewAdapter.ViewClickListener {
    
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.load_error)
    TextView loadError;
    @BindView(R.id.view_animator)
    ViewAnimator viewAnimator;
    
    @Nullable
    LeagueAdapter leagueAdapter;
    
    /**
     * Next page to request; it moves forward only on a successful non-empty response and is reset
     * to 0 on error or an empty first page.
     */
    private int currentPage = 0;
    private boolean firstLoad = true;
    private boolean isAllLoaded;
    
    @Override
    protected void init() {
        setContentView(R.layout.activity_joined_league);
        ButterKnife.bind(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticalSpaceDecoration(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        EndlessRecyclerViewScrollListener scrollListener =
                new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        loadLeagues();
                    }
                    
                    @Override
                    public int getFooterViewType(int defaultNoFooterViewType) {
                        return -1;
                    }
                };
        recyclerView.addOnScrollListener(scrollListener);
        leagueAdapter = new LeagueAdapter(this);
        leagueAdapter.setClickListener(this);
        // Retry after an error: the error handler has already cleared the list and reset the page
        // to 0, and this re-enables loading so page 0 is fetched as a first load.
        loadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstLoad = true;
                isAllLoaded = false;
                loadLeagues();
            }
        });
        loadLeagues();
    }
    
    /**
     * Requests the current user's leagues for currentPage and shows child 0 while waiting. Nothing
     * is requested once isAllLoaded is set or before the adapter exists.
     */
    private void loadLeagues() {
        if (leagueAdapter == null || isAllLoaded) {
            return;
        }
        viewAnimator.setDisplayedChild(0);
        Observable<Response<BaseEntity<List<League>>>> observable =
                KingRequestFactory.getInstance().getUserLeagues(user.getUserId(), currentPage);
        observable.compose(KingRxScheduler.compose())
                .subscribe(new BaseObserver<List<League>>() {
                    @Override
                    protected void onHandleSuccess(int total, @NonNull List<League> data) {
                        if (!CollectionUtil.isEmpty(data)) {
                            if (firstLoad) {
                                firstLoad = false;
                                setAdapter(data);
                            } else {
                                leagueAdapter.addAll(data);
                                leagueAdapter.notifyDataSetChanged();
                            }
                            // All leagues are loaded when the adapter count equals the server's
                            // total.
                            if (leagueAdapter.getItemCount() == total) {
                                isAllLoaded = true;
                            }
                            currentPage++;
                            viewAnimator.setDisplayedChild(2);
                        } else {
                            // An empty first page shows child 3 and stops all further requests. An
                            // empty later page changes no state.
                            if (firstLoad) {
                                viewAnimator.setDisplayedChild(3);
                                currentPage = 0;
                                firstLoad = false;
                                isAllLoaded = true;
                            }
                        }
                    }
                    
                    @Override
                    protected void onHandleError(@Nullable String msg) {
                        viewAnimator.setDisplayedChild(1);
                        leagueAdapter.clear();
                        currentPage = 0;
                        firstLoad = true;
                        isAllLoaded = false;
                    }
                });
    }
    
    /**
     * Replaces the adapter contents with the first page and attaches it to the list. An empty list
     * leaves the adapter unattached.
     */
    private void setAdapter(@NonNull List<League> data) {
        if (leagueAdapter != null && !CollectionUtil.isEmpty(data)) {
            leagueAdapter.clear();
            leagueAdapter.addAll(data);
            recyclerView.setAdapter(leagueAdapter);
        }
    }
    
    @Override
    public void onClick(@NonNull View view, int position) {
        // Guards the lookup against a position past the end of the list.
        if (leagueAdapter == null || CollectionUtil.isEmpty(leagueAdapter.getData())
                || leagueAdapter.getData().size() <= position) {
            return;
        }
        League league = leagueAdapter.getData().get(position);
        if (league == null) {
            return;
        }
        // The "LEAGUE" key matches what GameDetailActivity reads; without it that screen finishes
        // immediately.
        Intent intent = new Intent(this, GameDetailActivity.class);
        intent.putExtra("LEAGUE", league);
        startActivity(intent);
    }
    
}

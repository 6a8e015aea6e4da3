/*
 * Shows a paged list of leagues for the user id stored in shared preferences, and switches a
 * three-child ViewAnimator between loading, empty/error and list. The first load in
 * onActivityCreated, pull-to-refresh, a tap on the error text and scrolling near the end all go
 * through loadLeagues. loadLeagues reads and advances the shared fields firstLoad, isAllLoaded and
 * currentPage. Refresh and retry reset those three first, so the next page replaces the rows
 * instead of adding to them. Pending requests are held in one CompositeDisposable, which is
 * cleared on refresh and when the view is destroyed.
 */
package com.jalvenex.king.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvenex.king.R;
import com.jalvenex.king.adapter.LeagueAdapter;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.League;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.CollectionUtil;
import com.jalvenex.king.utils.SharedPreferencesUtil;
import com.jalvenex.king.views.EndlessRecyclerViewScrollListener;
import com.jalvenex.king.views.PullToRefreshView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import retrofit2.Response;

public class LeagueFragment extends Fragment {
    /**
     * firstLoad picks replace or append for the next page, isAllLoaded stops further requests, and
     * currentPage is the zero-based page to ask for next.
     */
    private boolean firstLoad = true;
    private boolean isAllLoaded;
    private int currentPage = 0;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.pull_to_refresh_view)
    PullToRefreshView pullToRefreshView;
    @BindView(R.id.view_animator)
    ViewAnimator viewAnimator;
    @BindView(R.id.load_error)
    TextView loadError;
    @Nullable
    private LeagueAdapter leagueAdapter;
    private Unbinder unbinder;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static LeagueFragment newInstance() {

        return new LeagueFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, null);
        leagueAdapter = new LeagueAdapter(getContext());
        // A new view starts with an empty adapter, so paging starts over too.
        firstLoad = true;
        isAllLoaded = false;
        currentPage = 0;
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before the scroll listener is built, because that listener casts
        // getLayoutManager() to LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(
                (LinearLayoutManager) recyclerView.getLayoutManager()){
            @Override
            public int getFooterViewType(int defaultNoFooterViewType) {
                return -1;
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Ignores the page number the listener passes and relies on the fragment's own
                // currentPage, which rises only when a page arrives with rows.
                loadLeagues();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page still on its way belongs to the old list.
                disposables.clear();
                firstLoad = true;
                isAllLoaded = false;
                currentPage = 0;
                loadLeagues();
            }
        });

        loadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLoad = true;
                isAllLoaded = false;
                currentPage = 0;
                loadLeagues();
            }
        });
        pullToRefreshView.setRefreshing(false);
        loadLeagues();
    }

    private void loadLeagues() {
        // Drops the call once every league is loaded, and also after the fragment has left its
        // activity, since the preference read below needs a Context.
        if (leagueAdapter != null && getActivity() != null && !isAllLoaded) {
            // Child 0 of the animator is the loading view, 1 the empty/error view and 2 the list;
            // rows already shown stay while a further page loads.
            if (leagueAdapter.getItemCount() == 0) {
                viewAnimator.setDisplayedChild(0);
            }
            Observable<Response<BaseEntity<List<League>>>> observable = KingRequestFactory.getInstance().
                    getLeagues(SharedPreferencesUtil.getInt(getActivity(), "USER_ID", 0), currentPage);
            disposables.add(observable.compose(KingRxScheduler.compose()).subscribeWith(new BaseObserver<List<League>>() {
                @Override
                protected void onHandleSuccess(int total, @NonNull List<League> data) {
                    // An empty page leaves currentPage and isAllLoaded unchanged, so the next
                    // scroll or refresh asks for the same page again.
                    if (CollectionUtil.isEmpty(data)) {
                        showEmpty();
                    } else {
                        currentPage++;
                        // The first page after a reset replaces the adapter contents through
                        // setAdapter, and later pages are added after the existing rows.
                        if (firstLoad) {
                            firstLoad = false;
                            setAdapter(data);
                        } else {
                            leagueAdapter.addAll(data);
                            leagueAdapter.notifyDataSetChanged();
                        }
                        // Stops paging once the row count equals the server total; with a total of
                        // 25 and pages of 10, 10 and 5, the count reaches 25 after the third page.
                        // If the counts never match exactly, paging keeps going until an empty
                        // page arrives.
                        if (total == leagueAdapter.getItemCount()) {
                            isAllLoaded = true;
                        }
                        // showEmpty stops the spinner on the empty and error paths.
                        pullToRefreshView.setRefreshing(false);
                        viewAnimator.setDisplayedChild(2);
                    }
                }

                @Override
                public void onHandleError(@Nullable String msg) {
                    super.onHandleError(msg);
                    showEmpty();
                }
            }));

        }

    }

    private void setAdapter(@NonNull List<League> data) {
        // Clears the adapter before adding, so a refresh shows only the new first page; attaching
        // the adapter here means the list stays without an adapter until the first page with rows
        // arrives.
        if (leagueAdapter != null) {
            leagueAdapter.clear();
            leagueAdapter.addAll(data);
            recyclerView.setAdapter(leagueAdapter);
            leagueAdapter.notifyDataSetChanged();
        }
    }

    private void showEmpty() {
        pullToRefreshView.setRefreshing(false);
        if (leagueAdapter != null) {
            // Keeps the list visible when rows are already shown, so an error or an empty page
            // while loading more does not hide loaded leagues.
            if (leagueAdapter.getItemCount() == 0) {
                viewAnimator.setDisplayedChild(1);
            } else {
                viewAnimator.setDisplayedChild(2);
            }
        }
    }


    /**
     * Unbinding clears the bound views, so requests still in flight are dropped first.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        unbinder.unbind();
    }
}

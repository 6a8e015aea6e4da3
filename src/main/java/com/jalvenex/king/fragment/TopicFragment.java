/*
 * Shows a paged list of topics with pull-to-refresh, endless scrolling and a three-child view
 * switcher: child 0 while the list is still empty, child 1 when nothing can be shown, and child 2
 * for the list. Paging state is kept in firstLoad, currentPage and isAllLoaded. onActivityCreated,
 * refresh and the error retry each reset this state before calling loadTopics. Each non-empty page
 * advances currentPage, then either replaces the adapter's rows on the first load or appends after
 * them, and paging stops once the row count equals the total the server reports.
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
import com.jalvenex.king.adapter.TopicAdapter;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.Topic;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.CollectionUtil;
import com.jalvenex.king.views.EndlessRecyclerViewScrollListener;
import com.jalvenex.king.views.PullToRefreshView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import retrofit2.Response;

public class TopicFragment extends Fragment {


    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @Nullable
    private TopicAdapter topicAdapter;
    /**
     * True until a page has reached the adapter. It decides between replacing rows and appending
     * them.
     */
    private boolean firstLoad = true;
    /**
     * Page index sent with the next request. It starts at 0 and rises only when a page brings
     * rows.
     */
    private int currentPage;
    /**
     * Set once the adapter holds as many rows as the server's total. After that, loadTopics does
     * nothing until a reset.
     */
    private boolean isAllLoaded;
    @BindView(R.id.pull_to_refresh_view)
    PullToRefreshView pullToRefreshView;
    @BindView(R.id.view_animator)
    ViewAnimator viewAnimator;
    @BindView(R.id.load_error)
    TextView loadError;
    private Unbinder unbinder;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean clearAll;

    public static TopicFragment newInstance() {
        return new TopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topicAdapter = new TopicAdapter(getContext());
        // A new view starts with an empty adapter, so paging starts over too.
        firstLoad = true;
        isAllLoaded = false;
        currentPage = 0;

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Calls loadTopics whenever the list nears its end. The listener's own page number is
        // ignored in favour of currentPage.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public int getFooterViewType(int defaultNoFooterViewType) {
                return -1;  //不显示加载更多动画
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadTopics();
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
                loadTopics();
            }
        });

        // The retry resets paging the same way a refresh does, but leaves pending requests in
        // place.
        loadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLoad = true;
                isAllLoaded = false;
                currentPage = 0;
                loadTopics();
            }
        });

        loadTopics();
    }

    private void loadTopics() {
        // Returns at once before the adapter exists or after the last page has loaded.
        if (topicAdapter == null || isAllLoaded) {
            return;
        }
        // Rows already shown stay while a further page loads.
        if (topicAdapter.getItemCount() == 0) {
            viewAnimator.setDisplayedChild(0);
        }
        Observable<Response<BaseEntity<List<Topic>>>> observable = KingRequestFactory.getInstance().getTopics(currentPage);
        disposables.add(observable.compose(KingRxScheduler.compose())
                .subscribeWith(new BaseObserver<List<Topic>>() {
                    @Override
                    protected void onHandleSuccess(int total, @NonNull List<Topic> data) {
                        // An empty page leaves currentPage unchanged, so the next scroll asks for
                        // the same page again.
                        if (CollectionUtil.isEmpty(data)) {
                            showEmpty();
                        } else {
                            ++currentPage;
                            if (clearAll) {
                                clearAll = false;
                                topicAdapter.clear();
                            }
                            if (firstLoad) {
                                setAdapter(data);
                                firstLoad = false;
                            } else {
                                topicAdapter.addAll(data);
                                topicAdapter.notifyDataSetChanged();
                            }
                            // If the total is 45 and pages hold 20 rows, the counts go 20, 40 and
                            // then 45, and paging stops after the third page.
                            if (topicAdapter.getItemCount() == total) {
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

    /**
     * The adapter is attached to the RecyclerView only on the first successful page, so until then
     * the list has no adapter.
     */
    private void setAdapter(@NonNull List<Topic> topic) {
        if (topicAdapter != null) {
            topicAdapter.clear();
            topicAdapter.addAll(topic);
            recyclerView.setAdapter(topicAdapter);
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows already shown stay visible after an empty or failed later page. Only an empty adapter
     * switches to child 1.
     */
    private void showEmpty() {
        pullToRefreshView.setRefreshing(false);
        if (topicAdapter != null) {
            if (topicAdapter.getItemCount() == 0) {
                viewAnimator.setDisplayedChild(1);
            } else {
                viewAnimator.setDisplayedChild(2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still in flight are dropped before the views are unbound.
        disposables.clear();
        unbinder.unbind();
    }
}

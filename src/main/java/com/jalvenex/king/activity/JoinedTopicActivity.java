/*
 * Shows the signed-in user's topics as an endlessly scrolling list and opens a topic's detail
 * screen when one is tapped. The scroll listener and the error view both call loadTopics again
 * after init's first call. loadTopics requests page currentPage and binds the first non-empty page
 * through setAdapter. It appends later pages to the same adapter. A success advances currentPage
 * and may set isAllLoaded; an error resets currentPage, firstLoad and isAllLoaded so the next
 * attempt starts again from page 0.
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
import com.jalvenex.king.adapter.TopicAdapter;
import com.jalvenex.king.base.BaseRecyclerViewAdapter;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.Topic;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.CollectionUtil;
import com.jalvenex.king.views.EndlessRecyclerViewScrollListener;
import com.jalvenex.king.views.VerticalSpaceDecoration;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

public class JoinedTopicActivity extends BaseActivity implements BaseRecyclerViewAdapter.ViewClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.load_error)
    TextView loadError;

    @BindView(R.id.view_animator)
    ViewAnimator viewAnimator;

    @Nullable
    TopicAdapter topicAdapter;

    /**
     * Page index sent with the next request; it starts at 0 and advances only after a non-empty
     * page arrives.
     */
    private int currentPage = 0;
    /**
     * Stays true until the first non-empty page is bound, and decides whether data is attached
     * through setAdapter or appended.
     */
    private boolean firstLoad = true;
    /**
     * Set once the adapter holds as many items as the server's total; after that, loadTopics sends
     * no more requests.
     */
    private boolean isAllLoaded;

    @Override
    protected void init() {

        setContentView(R.layout.activity_joined_league);

        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticalSpaceDecoration(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The page number passed to onLoadMore is ignored in favour of currentPage, which tracks
        // only the pages actually received.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(
                (LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public int getFooterViewType(int defaultNoFooterViewType) {
                return -1;
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadTopics();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        topicAdapter = new TopicAdapter(this);
        topicAdapter.setClickListener(this);

        // Retry after a failure; onHandleError has already reset currentPage to 0, so this reloads
        // from the first page.
        loadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLoad = true;
                isAllLoaded = false;
                loadTopics();
            }
        });

        loadTopics();
    }

    private void loadTopics() {
        if (topicAdapter != null && !isAllLoaded) {
            viewAnimator.setDisplayedChild(0);
            Observable<Response<BaseEntity<List<Topic>>>> observable = KingRequestFactory.getInstance().getUserTopics(user.getUserId(), currentPage);
            observable.compose(KingRxScheduler.compose()).subscribe(new BaseObserver<List<Topic>>() {
                @Override
                protected void onHandleSuccess(int total, @NonNull List<Topic> data) {
                    // An empty first page shows the empty view; an empty later page changes
                    // nothing, and currentPage does not advance.
                    if (!CollectionUtil.isEmpty(data)) {
                        if (firstLoad) {
                            firstLoad = false;
                            setAdapter(data);
                        } else {
                            topicAdapter.addAll(data);
                            topicAdapter.notifyDataSetChanged();
                        }

                        // Example: with a total of 25 and 10 items a page, the count goes 10, 20,
                        // 25, and only the third page sets isAllLoaded; a total the count never
                        // equals leaves loading open.
                        if (topicAdapter.getItemCount() == total) {
                            isAllLoaded = true;
                        }
                        currentPage++;

                        viewAnimator.setDisplayedChild(2);
                    } else if (firstLoad) {
                        viewAnimator.setDisplayedChild(3);
                    }
                }

                @Override
                protected void onHandleError(@Nullable String msg) {
                    viewAnimator.setDisplayedChild(1);
                    // A failure on any page discards every loaded topic, so the list is rebuilt
                    // from page 0.
                    topicAdapter.clear();
                    currentPage = 0;
                    firstLoad = true;
                    isAllLoaded = false;
                }
            });
        }
    }

    private void setAdapter(@NonNull List<Topic> data) {
        if (topicAdapter != null && !CollectionUtil.isEmpty(data)) {
            topicAdapter.clear();
            topicAdapter.addAll(data);
            // The adapter is attached to the RecyclerView only here, so the list has no adapter
            // until a non-empty first page arrives.
            recyclerView.setAdapter(topicAdapter);
        }
    }

    @Override
    public void onClick(@NonNull View view, int position) {
        // The size check skips positions past the adapter's data, such as a tap on a row the error
        // handler has just cleared.
        if (topicAdapter != null && !CollectionUtil.isEmpty(topicAdapter.getData()) && topicAdapter.getData().size() > position) {
            Topic topic = topicAdapter.getData().get(position);
            if (topic != null) {
                Intent intent = new Intent(this, TopicDetailActivity.class);
                intent.putExtra("TOPIC", topic);
                startActivity(intent);
            }
        }
    }
}

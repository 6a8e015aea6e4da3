/*
 * Shows one topic and its paged comment list, and lets a logged-in user post comments, reply to a
 * comment and toggle likes on comments. init takes the topic or its id from the intent and either
 * renders the topic at once or fetches it first. displayTopic then renders the Markdown body and
 * requests comment page 0. Scrolling the outer NestedScrollView near the end of the list requests
 * further pages, gated by the loading, previousTotalItemCount and isAllLoaded fields. Writes go
 * through KingRequestFactory, and on success they update the shared CommentAdapter in place.
 * onPause records the login state and onResume compares against it, resetting paging and reloading
 * comments when it has changed.
 */
package com.jalvenex.king.activity;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.commonsware.cwac.anddown.AndDown;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvenex.king.R;
import com.jalvenex.king.adapter.CommentAdapter;
import com.jalvenex.king.base.BaseRecyclerViewAdapter;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.Like;
import com.jalvenex.king.entity.Topic;
import com.jalvenex.king.entity.TopicComment;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.CollectionUtil;
import com.jalvenex.king.utils.KingImageGetter;
import com.jalvenex.king.utils.KingUtils;
import com.jalvenex.king.utils.SharedPreferencesUtil;
import com.jalvenex.king.utils.StringUtil;
import com.jalvenex.king.utils.TimeUtil;
import com.jalvenex.king.views.VerticalSpaceDecoration;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Serves as the click listener for comment rows: the adapter routes taps on a row's like and reply
 * views to onClick, along with the row position.
 */
public class TopicDetailActivity extends BaseActivity implements BaseRecyclerViewAdapter.ViewClickListener {
    @BindView(R.id.top_divider)
    View topDivider;
    @BindView(R.id.bottom_divider)
    View bottomDivider;
    @BindView(R.id.category)
    TextView category;
    @BindView(R.id.date_read_count)
    TextView dateReadCount;
    @BindView(R.id.writer)
    TextView writer;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.load_error)
    TextView loadError;
    @BindView(R.id.view_animator)
    ViewAnimator viewAnimator;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView nestedScrollView;
    @BindView(R.id.addComment)
    TextView addComment;
    @BindView(R.id.container)
    LinearLayout container;

    /**
     * Set once in init. It stays null when init finishes early for lack of a topic, and the null
     * checks below guard that case.
     */
    @Nullable
    CommentAdapter commentAdapter;
    /**
     * True while a scroll-triggered page request is outstanding. It is cleared only when the item
     * count grows past previousTotalItemCount, or when onResume resets paging.
     */
    private boolean loading;
    /**
     * Set once the adapter holds as many comments as the server's total. From then on
     * loadTopicComments does nothing until onResume resets it.
     */
    private boolean isAllLoaded;
    /**
     * Decides whether the next non-empty page replaces the adapter contents through setAdapter or
     * is appended to them.
     */
    private boolean isFirstLoad = true;
    /**
     * The adapter item count at the moment the last page was requested, used to tell that the new
     * page has arrived.
     */
    private int previousTotalItemCount;
    /**
     * Zero-based page index. displayTopic loads page 0, and the scroll listener loads every later
     * page.
     */
    private int currentPage = 0;

    @Nullable
    Topic topic;
    /**
     * Defaults to 0 when the extra is absent; 0 combined with no TOPIC extra makes init finish.
     */
    int topicId;
    String title;

    @Override
    protected void init() {
        // A full Topic extra takes precedence over the separate topicId and title extras.
        topic = (Topic) getIntent().getSerializableExtra("TOPIC");
        topicId = getIntent().getIntExtra("topicId", 0);
        title = getIntent().getStringExtra("title");
        // With neither a topic nor a nonzero id there is nothing to show, so the activity closes
        // before any layout is set.
        if (topic == null && topicId == 0) {
            finish();
        } else {
            if (topic != null) {
                topicId = topic.getTopicId();
                title = topic.getTitle();
            }

            // The layout must be set and bound before any of the view fields below are touched.
            setContentView(R.layout.activity_topic_detail);
            ButterKnife.bind(this);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new VerticalSpaceDecoration(this));
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The list sits inside the NestedScrollView with its own scrolling disabled,
                    // so paging is driven by the outer scroll position once it reaches the top of
                    // the list.
                    if (null != commentAdapter && scrollY >= recyclerView.getTop()) {
                        int totalItemCount = commentAdapter.getItemCount();
                        int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        // The minimum amount of items to have lower the current scroll position before loading more.
                        int visibleThreshold = 4;
                        // Example: with 20 items and the last visible position at 16, 16 + 4 = 20
                        // is not above 20, so nothing loads. At position 17 the next page is
                        // requested.
                        if (lastVisibleItemPosition + visibleThreshold > totalItemCount) {
                            // Growth since the last request means that request has delivered, so
                            // another may start. If a page comes back empty the count never grows
                            // and loading stays true, so scrolling requests no further page.
                            if (totalItemCount > previousTotalItemCount) {
                                loading = false;
                            }

                            // currentPage is incremented before the request, so the first
                            // scroll-triggered load asks for page 1, after displayTopic has loaded
                            // page 0.
                            if (!loading) {
                                previousTotalItemCount = totalItemCount;
                                currentPage++;
                                loadTopicComments(currentPage);
                                loading = true;
                            }
                        }
                    }
                }
            });

            recyclerView.setHasFixedSize(true);
            // With nested scrolling off, the list moves together with the topic body inside the
            // outer NestedScrollView.
            recyclerView.setNestedScrollingEnabled(false);
            addComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addComment(v);
                }
            });

            // The adapter is created before displayTopic or loadTopic runs, because both paths
            // check it before loading or appending comments.
            commentAdapter = new CommentAdapter(this);
            commentAdapter.setClickListener(this);
            if (null != actionBar) {
                actionBar.setTitle(title);
            }
            if (topic != null) {
                // Topic was passed in the intent, display it directly
                displayTopic(topic);
            } else {
                // only the topic id is known, try to load from network
                loadTopic();
            }
            // Records the login state at creation; user comes from the base class. This is the
            // baseline that onResume compares against.
            isLogged = user != null;
        }
    }

    /**
     * Renders the topic header and Markdown body, switches the animator to its content child, then
     * loads the current comment page. Category and author are left unset when their objects report
     * isNull.
     */
    private void displayTopic(Topic topic) {
        if (topic != null) {
            if (!topic.getTopicType().isNull()) {
                category.setText(topic.getTopicType().getCodeName());
            }
            // Each run of capital letters in the publish time, such as a T between the date and
            // time parts, becomes a space before TimeUtil formats it. The view count follows the
            // localized read label.
            dateReadCount.setText(TimeUtil.translateTime(topic.getPubTime().replaceAll("[A-Z]+", " ")) + " " + getString(R.string.read) + " " + topic.getViewCount());
            if (!topic.getOwner().isNull()) {
                ImageLoader.getInstance().displayImage(topic.getOwner().getPortrait(), image, options, animateFirstListener);
                writer.setText(topic.getOwner().getNickName());
            }
            AndDown converter = new AndDown();
            // AndDown turns the Markdown into HTML, and Html.fromHtml turns that into styled text.
            // KingImageGetter supplies the drawables for image tags, and LinkMovementMethod makes
            // links tappable.
            content.setText(Html.fromHtml(converter.markdownToHtml(topic.getContent()), new KingImageGetter(this, content), null));
            content.setMovementMethod(new LinkMovementMethod());
            // show the content page of the view animator
            viewAnimator.setDisplayedChild(2);
            loadTopicComments(currentPage);
        }
    }

    /**
     * Fetches the topic by id while child 0 is displayed. On success it stores the topic, so that
     * later comment, reply and like calls can use it.
     */
    private void loadTopic() {
        if (commentAdapter != null) {
            // set ViewAnimator to Progressbar
            viewAnimator.setDisplayedChild(0);
            Observable<Response<BaseEntity<Topic>>> observable = KingRequestFactory.getInstance().getTopicById(topicId);
            observable.compose(KingRxScheduler.compose())
                    .subscribe(new BaseObserver<Topic>() {
                        @Override
                        protected void onHandleSuccess(int total, @NonNull Topic t) {
                            topic = t;
                            displayTopic(t);
                            viewAnimator.setDisplayedChild(2);
                        }
                    });
        }
    }

    /**
     * Requests one page of comments for the current topic, sending the stored USER_ID, or 0 when
     * none is stored. It does nothing before a topic is known or after all comments have arrived.
     * An empty or null page changes nothing, so isFirstLoad stays set.
     */
    private void loadTopicComments(int page) {
        if (null != commentAdapter && topic != null && !isAllLoaded) {
            Observable<Response<BaseEntity<List<TopicComment>>>> observable = KingRequestFactory
                    .getInstance()
                    .getComments(topic.getTopicId(), page, SharedPreferencesUtil.getInt(this, "USER_ID", 0));
            observable.compose(KingRxScheduler.compose())
                    .subscribe(new BaseObserver<List<TopicComment>>() {
                        @Override
                        protected void onHandleSuccess(int total, @NonNull List<TopicComment> t) {
                            if (!CollectionUtil.isEmpty(t)) {
                                if (isFirstLoad) {
                                    setAdapter(t);
                                    isFirstLoad = false;
                                } else {
                                    commentAdapter.addAll(t);
                                    commentAdapter.notifyDataSetChanged();
                                }

                                // The server's total is compared with the adapter size. For
                                // example, with total 25 and pages of 10, 10 and 5 items, paging
                                // stops after the third page.
                                if (commentAdapter.getItemCount() == total) {
                                    isAllLoaded = true;
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Replaces the adapter contents and attaches the adapter to the RecyclerView. This is the only
     * place it gets attached, so the list shows nothing until the first non-empty page or the
     * first new comment arrives.
     */
    private void setAdapter(@NonNull List<TopicComment> entities) {
        if (null != commentAdapter) {
            commentAdapter.clear();
            commentAdapter.addAll(entities);
            recyclerView.setAdapter(commentAdapter);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the id of the tapped view inside a comment row. position indexes the adapter's
     * data list.
     */
    @Override
    public void onClick(@NonNull View view, int position) {
        switch (view.getId()) {
            case R.id.like:
                doLike(view, position);
                break;
            case R.id.reply:
                addCommentReply(view, position);
                break;
            default:
                break;
        }
    }


    /**
     * Toggles the current user's like on the comment at position. The tapped view is made
     * unclickable first so repeated taps don't send duplicate requests. Every branch that ends
     * without a request makes it clickable again, and after a request onComplete restores it.
     * Nothing happens while the topic is still unknown.
     */
    void doLike(@NonNull final View view, final int position) {
        if (topic != null) {
            view.setClickable(false);
            // Login is judged from the LOGIN_STATUS preference here, not from the user field.
            if (!SharedPreferencesUtil.getBoolean(this, "LOGIN_STATUS", false)) {
                goLogin();
                view.setClickable(true);
            } else {
                if (!(null == commentAdapter || CollectionUtil.isEmpty(commentAdapter.getData()))) {
                    final TopicComment topicComment = commentAdapter.getData().get(position);
                    if (topicComment != null) {
                        // With no Like on record, a new one is created with status 1. Otherwise
                        // the existing Like is updated with its status flipped.
                        if (topicComment.isLikeEmpty()) {
                            // Empty Like, create a new one with status liked

                            Like requestLike = new Like();
                            requestLike.setCommentId(topicComment.getCommentId());
                            requestLike.setUserId(SharedPreferencesUtil.getInt(this, "USER_ID", 1));
                            requestLike.setStatus(1);
                            requestLike.setTopicId(topic.getTopicId());
                            Observable<Response<BaseEntity<Like>>> observable = KingRequestFactory.getInstance().likeComment(requestLike);
                            observable.compose(KingRxScheduler.compose())
                                    .subscribe(new BaseObserver<Like>() {
                                        @Override
                                        protected void onHandleSuccess(int total, @NonNull Like t) {
                                            if (commentAdapter != null) {
                                                topicComment.setLike(t);
                                                topicComment.setLikeCount(topicComment.getLikeCount() + 1);
                                                // The count goes up by one, and the comment is
                                                // removed and reinserted at the same position before
                                                // the list refreshes.
                                                commentAdapter.getData().remove(position);
                                                commentAdapter.getData().add(position, topicComment);
                                                commentAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                            view.setClickable(true);
                                        }
                                    });

                        } else {
                            Like requestLike = new Like();
                            requestLike.setCommentId(topicComment.getCommentId());
                            // Example: a stored status of 1 sends 0, and any other status sends 1.
                            requestLike.setStatus(topicComment.getLike().getStatus() == 1 ?
                                    0 :
                                    1);
                            requestLike.setUserId(SharedPreferencesUtil.getInt(this, "USER_ID", 1));
                            requestLike.setTopicId(topic.getTopicId());
                            Observable<Response<BaseEntity<Like>>> observable = KingRequestFactory.getInstance()
                                    .updateCommentLikeStatus(topicComment.getLike().getLikeId(), requestLike);
                            observable.compose(KingRxScheduler.compose())
                                    .subscribe(new BaseObserver<Like>() {
                                        @Override
                                        protected void onHandleSuccess(int total, @NonNull Like t) {
                                            if (commentAdapter != null) {
                                                topicComment.setLike(t);
                                                // The count follows the status the server returned:
                                                // status 1 adds one and anything else subtracts one.
                                                // The result is clamped at zero, so 1 becomes 0 and
                                                // 0 stays 0.
                                                int likeCount = topicComment.getLike().getStatus() == 1 ?
                                                        topicComment.getLikeCount() + 1 :
                                                        topicComment.getLikeCount() - 1;
                                                topicComment.setLikeCount(likeCount < 0 ? 0 : likeCount);
                                                commentAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                            view.setClickable(true);
                                        }
                                    });
                        }
                    } else {
                        view.setClickable(true);
                    }
                } else {
                    view.setClickable(true);
                }
            }
        }
    }

    /**
     * Opens an input dialog to reply to the comment at position. The reply button stays
     * unclickable until the dialog is dismissed. On confirm the reply is posted with
     * replyCommentId set to that comment's id. On success it appears at the top of the list with
     * the current user and the replied comment attached.
     */
    void addCommentReply(@NonNull final View v, int position) {
        if (topic != null) {
            v.setClickable(false);
            if (!SharedPreferencesUtil.getBoolean(this, "LOGIN_STATUS", false)) {
                goLogin();
                v.setClickable(true);
            } else {
                if (!(null == commentAdapter || CollectionUtil.isEmpty(commentAdapter.getData()))) {
                    final TopicComment comment = commentAdapter.getData().get(position);
                    if (comment != null) {
                        // The dialog title is filled in with the nickname of the replied comment's
                        // author.
                        new MaterialDialog.Builder(this)
                                .title(String.format(
                                        getString(R.string.reply_comment_title),
                                        comment.getUser().getNickName()))
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                                .negativeText(R.string.cancel)
                                .positiveText(R.string.confirm)
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        v.setClickable(true);
                                    }
                                })
                                .input(null, null, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        TopicComment tc = new TopicComment();
                                        tc.setContent(input.toString().trim());
                                        tc.setTopicId(topic.getTopicId());
                                        tc.setUserId(SharedPreferencesUtil.getInt(dialog.getContext(), "USER_ID", 1));
                                        tc.setReplyCommentId(comment.getCommentId());
                                        Observable<Response<BaseEntity<TopicComment>>> observable = KingRequestFactory.getInstance().addComment(tc);
                                        observable.compose(KingRxScheduler.compose())
                                                .subscribe(new BaseObserver<TopicComment>() {
                                                    @Override
                                                    protected void onHandleSuccess(int total, @NonNull TopicComment t) {
                                                        if (commentAdapter != null) {
                                                            t.setUser(user);
                                                            t.setReplyComment(comment);
                                                            commentAdapter.add(0, t);
                                                            commentAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                    }
                                }).show();
                    } else {
                        v.setClickable(true);
                    }
                } else {
                    v.setClickable(true);
                }
            }
        }
    }

    /**
     * Opens an input dialog for a top-level comment, sent with replyCommentId 0. Empty input sends
     * nothing. The comment the server returns is shown first in the list, with the current user
     * attached.
     */
    void addComment(@NonNull final View v) {
        v.setClickable(false);
        if (!SharedPreferencesUtil.getBoolean(this, "LOGIN_STATUS", false)) {
            goLogin();
            v.setClickable(true);
        } else {
            if (topic == null) {
                v.setClickable(true);
            } else {
                new MaterialDialog.Builder(this)
                        .title(R.string.send_comment_title)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.confirm)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                v.setClickable(true);
                            }
                        })
                        .input(null, null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                if (!StringUtil.isEmpty(input)) {
                                    TopicComment tc = new TopicComment();
                                    tc.setContent(input.toString().trim());
                                    tc.setTopicId(topic.getTopicId());
                                    tc.setUserId(SharedPreferencesUtil.getInt(dialog.getContext(), "USER_ID", 1));
                                    tc.setReplyCommentId(0);
                                    Observable<Response<BaseEntity<TopicComment>>> observable = KingRequestFactory.getInstance().addComment(tc);
                                    observable.compose(KingRxScheduler.compose())
                                            .subscribe(new BaseObserver<TopicComment>() {
                                                @Override
                                                protected void onHandleSuccess(int total, @NonNull TopicComment t) {
                                                    if (commentAdapter != null) {
                                                        t.setUser(user);
                                                        // An empty adapter may not be attached to the
                                                        // RecyclerView yet, so the first comment goes
                                                        // through setAdapter, which attaches it.
                                                        if (commentAdapter.getItemCount() == 0) {
                                                            List<TopicComment> list = new ArrayList<>();
                                                            list.add(t);
                                                            setAdapter(list);
                                                        } else {
                                                            commentAdapter.add(0, t);
                                                            commentAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * The login state as last recorded in init or onPause. onResume compares it with the current
     * state to detect a login or logout that happened while the screen was away.
     */
    private boolean isLogged;

    @Override
    protected void onResume() {
        super.onResume();
        user = KingUtils.getCachedUser();
        // if login status is changed from unlogged to logged or vice versa, then reload comment list from server
        if ((isLogged && user == null) || (!isLogged && user != null)) {
            // Paging returns to its initial values, so page 0 is fetched again and, with
            // isFirstLoad set, replaces the cleared list.
            isFirstLoad = true;
            isAllLoaded = false;
            currentPage = 0;
            loading = false;
            previousTotalItemCount = 0;
            if (commentAdapter != null) {
                commentAdapter.clear();
            }
            loadTopicComments(currentPage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Capturing the state on pause means isLogged reflects the login state from just before
        // leaving, for example before the login screen opens.
        user = KingUtils.getCachedUser();
        isLogged = user != null;
    }

}

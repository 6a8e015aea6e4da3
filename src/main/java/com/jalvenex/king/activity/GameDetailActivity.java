/*
 * Shows one league passed in as the "LEAGUE" extra: header details, a status button for the
 * signed-in user, and a paged list of the league's players. Player pages load from the server as
 * the outer NestedScrollView nears the end of the list. The scroll listener, loadPlayers and
 * onResume share the paging state (currentPage, loading, previousTotalItemCount, isFirstLoad,
 * isAllLoaded). The status button runs doRegisterLeague, which either registers the user or
 * answers a confirmation through updatePlayerStatus. The returned Player is then merged into the
 * list and stored on the league. onPause takes a snapshot of the login state, and onResume
 * compares against it to reset paging and reload from page 0 when it has changed.
 */
package com.jalvenex.king.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvenex.king.R;
import com.jalvenex.king.adapter.PlayerAdapter;
import com.jalvenex.king.base.BaseRecyclerViewAdapter;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.GameStatus;
import com.jalvenex.king.entity.League;
import com.jalvenex.king.entity.Player;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.CollectionUtil;
import com.jalvenex.king.utils.KingUtils;
import com.jalvenex.king.utils.SchemeHandler;
import com.jalvenex.king.utils.SharedPreferencesUtil;
import com.jalvenex.king.utils.StringUtil;
import com.jalvenex.king.utils.TimeUtil;
import com.jalvenex.king.views.VerticalSpaceDecoration;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;

/**
 * 比赛详情页
 */
public class GameDetailActivity extends BaseActivity implements BaseRecyclerViewAdapter.ViewClickListener {
    @BindView(R.id.game_image)
    ImageView gameImage;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.game_status)
    Button gameStatus;
    @BindView(R.id.game_rule)
    TextView gameRule;
    @BindView(R.id.comments)
    TextView comments;
    @BindView(R.id.instruction)
    TextView instruction;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView nestedScrollView;
    
    /**
     * Set true once a page request has been issued from the scroll listener. It is cleared only
     * when the list has grown past previousTotalItemCount, which blocks repeat requests for the
     * same page.
     */
    private boolean loading;
    /**
     * Adapter item count at the moment the last scroll-triggered load was started.
     */
    private int previousTotalItemCount;
    
    @BindView(R.id.container)
    LinearLayout container;
    
    @Nullable
    PlayerAdapter playerAdapter;
    /**
     * True until the first non-empty page arrives; that page goes through setAdapter, and later
     * pages are appended.
     */
    private boolean isFirstLoad = true;
    private int currentPage = 0;
    
    @Nullable
    League league;
    /**
     * Set once the adapter holds as many players as the server's total. It stops all further
     * loadPlayers calls until onResume resets it.
     */
    private boolean isAllLoaded;
    /**
     * Login state at the last snapshot (end of init or onPause), compared in onResume.
     */
    private boolean isLogged;
    
    @Override
    protected void init() {
        // A missing or non-League extra leaves nothing to show, so the activity finishes before
        // any layout is inflated.
        league = (League) getIntent().getSerializableExtra("LEAGUE");
        if (league == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_game_detail);
        ButterKnife.bind(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticalSpaceDecoration(this));
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (playerAdapter == null) {
                    return;
                }
                // Ignores scrolling while the top of the player list is still below the scrolled
                // position, so the header alone never triggers loading.
                if (scrollY < recyclerView.getTop()) {
                    return;
                }
                int totalItemCount = playerAdapter.getItemCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Counts as near the end when the last visible position is within four of the item
                // count. With 20 items, position 16 gives 20 > 20 (false), and position 17 gives
                // 21 > 20 (true).
                boolean lastItem = lastVisibleItem + 4 > totalItemCount;
                if (lastItem) {
                    // New items since the last trigger mean the previous page has arrived, so
                    // another page may be requested.
                    if (totalItemCount > previousTotalItemCount) {
                        loading = false;
                    }
                    if (!loading) {
                        previousTotalItemCount = totalItemCount;
                        // The page number advances before the request is sent; page 0 was already
                        // requested at the end of init.
                        currentPage++;
                        loadPlayers(currentPage);
                        loading = true;
                    }
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is disabled so the outer NestedScrollView does all the scrolling, and
        // the listener above sees every scroll.
        recyclerView.setNestedScrollingEnabled(false);
        playerAdapter = new PlayerAdapter(this);
        playerAdapter.setClickListener(this);
        if (actionBar != null) {
            actionBar.setTitle(league.getTitle());
        }
        ImageLoader.getInstance().displayImage(league.getThumbnail(), gameImage,
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.loading_error)
                        .showImageForEmptyUri(R.drawable.loading_error)
                        .showImageOnFail(R.drawable.loading_error)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true).build(), animateFirstListener);
        comments.setText(league.getComments());
        instruction.setText(league.getInstruction());
        // Runs of capital letters, such as a date-time separator, become spaces and trailing ones
        // are trimmed before TimeUtil.convertTime formats the start time.
        time.setText(TimeUtil.convertTime(league.getStartTime().replaceAll("[A-Z]+", " ").trim()));
        
        updateGameStatus();
        gameStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegisterLeague();
            }
        });
        gameRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules topic through the app's own URL scheme handler instead of
                // starting an activity directly.
                SchemeHandler.parseUrl(GameDetailActivity.this,
                        "zhiming://topic?topicId=6&title=路人球王比赛规则");
            }
        });
        // The first page is requested here; later pages come from the scroll listener.
        loadPlayers(currentPage);
        // Takes the login snapshot after setup so the first onResume has a baseline to compare
        // against.
        isLogged = user != null;
    }
    
    /**
     * Sets the button text from the league status when the user has no player entry, otherwise
     * from the player status. A player status code that KingUtils cannot map leaves the current
     * text unchanged.
     */
    private void updateGameStatus() {
        if (league == null || mContext == null) {
            return;
        }
        if (league.getPlayer().isNull()) {
            gameStatus.setText(league.getLeagueStatus().getCodeName());
        } else {
            GameStatus status = KingUtils.getGameStatusByCode(league.getPlayerStatus());
            if (status != null) {
                gameStatus.setText(status.getDescription());
            }
        }
    }
    
    /**
     * Fetches one page of the league's players and either installs it as the first page or appends
     * it. An empty or null page changes no state, so isAllLoaded stays false and a later scroll
     * asks again.
     */
    private void loadPlayers(final int page) {
        if (playerAdapter == null || league == null || isAllLoaded) {
            return;
        }
        Observable<Response<BaseEntity<List<Player>>>> observable =
                KingRequestFactory.getInstance().getPlayers(league.getLeagueId(), page);
        observable.compose(KingRxScheduler.compose())
                .subscribe(new BaseObserver<List<Player>>() {
                    @Override
                    protected void onHandleSuccess(int total, @NonNull List<Player> data) {
                        if (CollectionUtil.isEmpty(data)) {
                            return;
                        }
                        if (isFirstLoad) {
                            setAdapter(data);
                            isFirstLoad = false;
                        } else {
                            playerAdapter.addAll(data);
                            playerAdapter.notifyDataSetChanged();
                        }
                        // Completion is detected only by an exact match between the adapter count
                        // and the server total.
                        if (playerAdapter.getItemCount() == total) {
                            isAllLoaded = true;
                        }
                    }
                });
    }
    
    /**
     * Sends users who are not logged in to login first. Without a player entry and while the
     * league is applying, the user is registered, provided an ID number is on file; otherwise a
     * dialog offers the user screen instead. With a player status of CONFIRMING or CHOSEN, a
     * dialog lets the user join or give up. Any other combination does nothing.
     */
    private void doRegisterLeague() {
        if (league == null) {
            return;
        }
        if (!SharedPreferencesUtil.getBoolean(this, "LOGIN_STATUS", false)) {
            goLogin();
            return;
        }
        if (league.getPlayer().isNull() &&
                KingUtils.getGameStatusByCode(league.getLeagueStatus().getCode()) == GameStatus.APPLYING) {
            if (StringUtil.isEmpty(user.getIdNo())) {
                new MaterialDialog.Builder(this)
                        .title(R.string.update_user_dialog_title)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(GameDetailActivity.this, UserActivity.class);
                                startActivity(intent);
                            }
                        })
                        .show();
            } else {
                updatePlayerStatus(GameStatus.REGISTERED.getCode());
            }
        } else if (KingUtils.getGameStatusByCode(league.getPlayerStatus()) == GameStatus.CONFIRMING ||
                KingUtils.getGameStatusByCode(league.getPlayerStatus()) == GameStatus.CHOSEN){
            new MaterialDialog.Builder(this)
                    .title(R.string.confirm_game_title)
                    .negativeText(R.string.give_up_game)
                    .positiveText(R.string.confirm_join_game)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            updatePlayerStatus(GameStatus.JOIN.getCode());
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            updatePlayerStatus(GameStatus.GIVE_UP.getCode());
                        }
                    }).show();
        }
    }
    
    /**
     * With no player entry yet, the status is posted as a new registration; otherwise the existing
     * player is updated by its id. Either way the stored user id is sent, with the shown default
     * when none is stored.
     */
    private void updatePlayerStatus(int code) {
        if (league == null) {
            return;
        }
        Player request = new Player();
        request.setUserId(SharedPreferencesUtil.getInt(this, "USER_ID", 1));
        request.setLeagueId(league.getLeagueId());
        Observable<Response<BaseEntity<Player>>> observable;
        if (league.getPlayer().isNull()) {
            request.setStatus(code);
            observable = KingRequestFactory.getInstance().registerLeague(request);
        } else {
            request.setStatus(code);
            int playerId = league.getPlayer().getPlayerId();
            observable = KingRequestFactory.getInstance().updatePlayerStatus(playerId, request);
        }
        observable.compose(KingRxScheduler.compose())
                .subscribe(new BaseObserver<Player>() {
                    @Override
                    protected void onHandleSuccess(int total, @NonNull Player player) {
                        if (playerAdapter == null) {
                            return;
                        }
                        // The returned player replaces the list entry with the same player id in
                        // place, or is appended when there is none.
                        int index = getPlayerIndex(player);
                        player.setUser(user);
                        if (index >= 0) {
                            playerAdapter.remove(index);
                            playerAdapter.add(index, player);
                        } else {
                            playerAdapter.add(player);
                        }
                        // The adapter may not be attached yet when no player page has loaded,
                        // because only setAdapter attaches it.
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(playerAdapter);
                        } else {
                            playerAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(GameDetailActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        // Storing the returned player makes later calls take the update path and
                        // the player-status branch of updateGameStatus.
                        league.setPlayer(player);
                        updateGameStatus();
                    }
                });
    }
    
    /**
     * Linear scan matching on player id; returns -1 when the adapter is null or no entry matches.
     */
    private int getPlayerIndex(@NonNull Player player) {
        int index = -1;
        if (playerAdapter != null) {
            for (Player innerPlayer : playerAdapter.getData()) {
                if (innerPlayer.getPlayerId() == player.getPlayerId()) {
                    index = playerAdapter.getData().indexOf(innerPlayer);
                    break;
                }
            }
        }
        return index;
    }
    
    /**
     * Replaces any existing items with the first page and attaches the adapter to the list.
     */
    private void setAdapter(@NonNull List<Player> data) {
        if (playerAdapter == null) {
            return;
        }
        playerAdapter.clear();
        playerAdapter.addAll(data);
        recyclerView.setAdapter(playerAdapter);
        playerAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onClick(@NonNull View view, int position) {
        switch (view.getId()) {
            case R.id.game_status:
                doRegisterLeague();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        user = KingUtils.getCachedUser();
        // Reloads only when the login state has flipped since the snapshot, for example returning
        // logged in after goLogin. In that case all paging state and the list are cleared first,
        // so page 0 is treated as a first load again.
        if ((isLogged && user == null) || (!isLogged && user != null)) {
            isFirstLoad = true;
            isAllLoaded = false;
            currentPage = 0;
            loading = false;
            previousTotalItemCount = 0;
            if (playerAdapter != null) {
                playerAdapter.clear();
            }
            loadPlayers(currentPage);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Refreshes the cached user and records the login state that onResume will compare
        // against.
        user = KingUtils.getCachedUser();
        isLogged = user != null;
    }
}

/*
 * Binds leagues to rows inflated from item_league and decides what a row tap does. The status
 * label prefers the player's status description once it is past REGISTERED, and otherwise falls
 * back to the league status name. A tap opens GameDetailActivity while the league status lies from
 * APPLYING up to, but not including, PLAYER_GAMING. Any other status starts live playback through
 * HJSDK, which needs the context cast to Activity, so the adapter's context must be an Activity
 * for that path.
 */
package com.jalvenex.king.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huajiao.sdk.shell.HJSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvenex.king.R;
import com.jalvenex.king.activity.GameDetailActivity;
import com.jalvenex.king.base.BaseRecyclerViewAdapter;
import com.jalvenex.king.entity.GameStatus;
import com.jalvenex.king.entity.League;
import com.jalvenex.king.utils.KingUtils;

/**
 * 赛事列表
 * 点击跳转赛事详情或观看直播
 *
 */

public class LeagueAdapter extends BaseRecyclerViewAdapter<League, LeagueAdapter.ViewHolder> {

    /**
     * Used for inflation, for starting GameDetailActivity and, cast to Activity, for HJSDK live
     * playback.
     */
    @NonNull
    private Context mContext;

    public LeagueAdapter(@NonNull Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_league, parent, false);
        return new ViewHolder(view);
    }

    //bind data
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null holder or a null league entry skips binding entirely, including setting the click
        // handler.
        if (holder != null) {
            final League league = data.get(position);

            if (league != null) {
                ImageLoader.getInstance().displayImage(league.getThumbnail(), holder.image, options, animateFirstListener);
                holder.title.setText(league.getTitle());
                holder.comments.setText(league.getComments());
                holder.instruction.setText(league.getInstruction());

                GameStatus gameStatus;
                // The assignment inside the condition runs only when the first test passes,
                // because of short-circuit evaluation. A player status equal to REGISTERED's code,
                // or one with no matching GameStatus, falls through to the league status name.
                if (league.getPlayerStatus() > GameStatus.REGISTERED.getCode()
                        && (gameStatus = KingUtils.getGameStatusByCode(league.getPlayerStatus())) != null) {
                    holder.status.setText(gameStatus.getDescription());
                } else {
                    holder.status.setText(league.getLeagueStatus().getCodeName());
                }

                holder.llAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //比赛开始前 跳转赛事详情
                        if (GameStatus.APPLYING.getCode() <= league.getLeagueStatus().getCode()
                                && league.getLeagueStatus().getCode() < GameStatus.PLAYER_GAMING.getCode()) {
                            Intent intent = new Intent(mContext, GameDetailActivity.class);
                            // The league travels as an Intent extra under "LEAGUE", so League must
                            // be Serializable or Parcelable.
                            intent.putExtra("LEAGUE", league);
                            mContext.startActivity(intent);
                        } else {
                            // 比赛中（type 1）|其他（type 2） 观看直播
                            Bundle bundle = new Bundle();
                            // Type 1 when the league status equals PLAYER_GAMING; type 2 for
                            // statuses below APPLYING or above PLAYER_GAMING.
                            bundle.putInt("type", GameStatus.PLAYER_GAMING.getCode() == league.getLeagueStatus().getCode() ? 1 : 2);
                            bundle.putString("sn", league.getSn());
                            // The live id goes into the bundle as a string, converted here with
                            // String.valueOf.
                            bundle.putString("liveId", String.valueOf(league.getLiveId()));
                            bundle.putString("background", league.getThumbnail());
                            HJSDK.LivePlay.watchLive((Activity) mContext, bundle);
                        }
                    }
                });

            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView comments;
        TextView instruction;
        TextView status;
        RelativeLayout llAll;

        ViewHolder(@NonNull View view) {
            super(view);

            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            comments = view.findViewById(R.id.comments);
            instruction = view.findViewById(R.id.instruction);
            status = view.findViewById(R.id.status);
            llAll = view.findViewById(R.id.ll_all);
        }
    }
}

/*
 * Binds players to rows inflated from item_player: portrait, a one-line profile, a win and loss
 * record, clan name and game status. Rows get no click handling here; the list and image options
 * are inherited from BaseRecyclerViewAdapter.
 */
package com.jalvenex.king.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvenex.king.R;
import com.jalvenex.king.base.BaseRecyclerViewAdapter;
import com.jalvenex.king.entity.GameStatus;
import com.jalvenex.king.entity.Player;
import com.jalvenex.king.utils.KingUtils;

import java.util.Locale;

/**
 * 选手列表
 *
 */

public class PlayerAdapter extends BaseRecyclerViewAdapter<Player, PlayerAdapter.ViewHolder> {

    @NonNull
    private Context mContext;

    public PlayerAdapter(@NonNull Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_player, parent, false);
        return new ViewHolder(view);
    }

    //绑定
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Player player = data.get(position);

        ImageLoader.getInstance().displayImage(player.getUser().getPortrait(), holder.image, options, animateFirstListener);
        // Builds text such as "Nick | 180cm | 70kg" from the user's nickname, height and weight.
        holder.baseInfo.setText(player.getUser().getNickName() + " | " + player.getUser().getHeight() + "cm | " + player.getUser().getWeight() + "kg");
        // Guards the win-rate division; a player with no games shows the first_join string
        // instead.
        if (player.getTotalCount() > 0) {
            // Losses are total minus wins, and the rate multiplies by 100 before integer division,
            // so it truncates: 3 wins of 7 gives 4 losses and 300 / 7 = 42, shown as "42%".
            // Locale.CHINA fixes how the numbers are formatted.
            holder.historyRecord.setText(String.format(Locale.CHINA, mContext.getString(R.string.history_record),
                    player.getWinCount(),
                    player.getTotalCount() - player.getWinCount(),
                    player.getWinCount() * 100 / player.getTotalCount() + "%"));
        } else {
            holder.historyRecord.setText(mContext.getString(R.string.first_join));
        }
        // Maps the user's clan id to a label from the clan string array through KingUtils.
        holder.clan.setText(KingUtils.getCodeName(mContext, R.array.clan, player.getUser().getClanId(), 1));

        GameStatus gameStatus = KingUtils.getGameStatusByCode(player.getStatus());
        // A status code with no matching GameStatus leaves the status text unchanged.
        if (gameStatus != null) {
            holder.status.setText(gameStatus.getDescription());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView baseInfo;
        TextView clan;
        TextView historyRecord;
        TextView status;
        RelativeLayout llAll;

        ViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.image);
            baseInfo = view.findViewById(R.id.base_info);
            clan = view.findViewById(R.id.clan);
            historyRecord = view.findViewById(R.id.history_record);
            status = view.findViewById(R.id.status);
            llAll = view.findViewById(R.id.ll_all);
        }
    }
}

/*
 * Binds topics to rows inflated from item_topic, showing picture, owner nickname, title, view and
 * reply counts and a translated publish time. Tapping a row opens TopicDetailActivity with that
 * topic; the list and image options are inherited from BaseRecyclerViewAdapter.
 */
package com.jalvenex.king.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.jalvenex.king.activity.TopicDetailActivity;
import com.jalvenex.king.base.BaseRecyclerViewAdapter;
import com.jalvenex.king.entity.Topic;
import com.jalvenex.king.utils.TimeUtil;

/**
 * 话题列表
 * 跳转话题
 *
 */

public class TopicAdapter extends BaseRecyclerViewAdapter<Topic, TopicAdapter.ViewHolder> {

    @NonNull
    private Context mContext;

    public TopicAdapter(@NonNull Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_topic, parent, false);
        return new ViewHolder(view);
    }

    //绑定
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null holder or topic skips binding and leaves the row without a new click handler.
        if (holder != null) {
            final Topic topic = data.get(position);

            if (topic != null) {
                ImageLoader.getInstance().displayImage(topic.getTopicPic(), holder.image, options, animateFirstListener);
                // A missing owner is signalled by isNull; the empty string still overwrites a name
                // left from a reused row.
                holder.owner.setText(topic.getOwner().isNull() ? "" : topic.getOwner().getNickName());
                holder.title.setText(topic.getTitle());
                holder.viewCount.setText(String.valueOf(topic.getViewCount()));
                holder.replyCount.setText(String.valueOf(topic.getReplyCount()));
                // Every run of uppercase letters becomes a space and the ends are trimmed, so a
                // timestamp with a T between date and time and a trailing Z reaches translateTime
                // as date, space, time.
                holder.pubTime.setText(TimeUtil.translateTime(topic.getPubTime().replaceAll("[A-Z]+", " ").trim()));
                holder.llAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TopicDetailActivity.class);
                        // The topic is passed under "TOPIC", so Topic must be Serializable or
                        // Parcelable.
                        intent.putExtra("TOPIC", topic);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Looks up each child view once per inflated row so rebinding avoids repeated findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView owner;
        TextView title;
        TextView viewCount;
        TextView replyCount;
        TextView pubTime;
        RelativeLayout llAll;

        ViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.image);
            owner = view.findViewById(R.id.owner);
            title = view.findViewById(R.id.title);
            pubTime = view.findViewById(R.id.pub_time);
            viewCount = view.findViewById(R.id.view_count);
            replyCount = view.findViewById(R.id.reply_count);
            llAll = view.findViewById(R.id.ll_all);
        }
    }
}

/*
 * Binds topic comments to rows inflated from item_comment, showing the author's portrait and
 * nickname, the comment text, a like count with an icon chosen by the liked flag, and the
 * replied-to comment when there is one. The item list, image options, first-display listener and
 * click listener are inherited from BaseRecyclerViewAdapter. Taps on the reply icon and on the
 * like count both go to that one click listener with the row position, so the receiver tells them
 * apart by the clicked view.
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
import com.jalvenex.king.entity.TopicComment;

/**
 * 话题评论列表
 * 支持点赞、回复，并显示被回复的评论
 *
 */

public class CommentAdapter extends BaseRecyclerViewAdapter<TopicComment, CommentAdapter.ViewHolder> {

    /**
     * Used for inflating rows and loading the like drawables.
     */
    @NonNull
    private Context mContext;

    public CommentAdapter(@NonNull Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout params from item_comment apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        TopicComment topicComment = data.get(position);

        ImageLoader.getInstance().displayImage(topicComment.getUser().getPortrait(), holder.image, options, animateFirstListener);
        holder.name.setText(topicComment.getUser().getNickName());
        holder.content.setText(topicComment.getContent());
        //点赞
        holder.like.setText(String.valueOf(topicComment.getLikeCount()));
        // The drawable sits at the start of the like text at its intrinsic size: ic_like when
        // liked, ic_dislike otherwise. It is set on every bind because holders are reused across
        // comments.
        holder.like.setCompoundDrawablesWithIntrinsicBounds(topicComment.isLiked() ? mContext.getResources().getDrawable(R.drawable.ic_like) : mContext.getResources().getDrawable(R.drawable.ic_dislike), null, null, null);
        //回复
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reply and like share this callback; with no listener set, taps do nothing.
                    clickListener.onClick(v, position);
                }
            }
        });
        //点赞
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v, position);
                }
            }
        });
        //被回复的评论内容
        TopicComment repliedComment = topicComment.getReplyComment();
        // An absent reply is marked by isNull on the returned object rather than by a null
        // reference. Both branches set visibility because a recycled row may still show an earlier
        // reply.
        if (repliedComment.isNull()) {
            holder.replyContent.setVisibility(View.GONE);
        } else {
            holder.replyContent.setVisibility(View.VISIBLE);
            // Nickname on the first line, reply text on the second.
            holder.replyContent.setText(repliedComment.getUser().getNickName() + "\n" + repliedComment.getContent());
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView content;
        TextView replyContent;
        TextView like;
        ImageView reply;
        RelativeLayout llAll;

        ViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.image);
            reply = view.findViewById(R.id.reply);
            name = view.findViewById(R.id.name);
            content = view.findViewById(R.id.content);
            replyContent = view.findViewById(R.id.reply_content);
            like = view.findViewById(R.id.like);
            llAll = view.findViewById(R.id.ll_all);
        }
    }
}

// Stand-in for the LikeButton library (not served by a registry here): a toggle view drawn with
// the platform's star. A tap flips it and tells the listener; setLiked sets the state silently.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        show();
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setLiked(Boolean status) {
        liked = status != null && status;
        show();
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
        return super.performClick();
    }

    private void show() {
        setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        setContentDescription(liked ? "liked" : "not liked");
    }
}

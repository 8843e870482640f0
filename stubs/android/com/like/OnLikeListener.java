// Stand-in for the LikeButton library's listener (not served by a registry here).
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}

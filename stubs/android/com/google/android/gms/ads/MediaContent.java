// Stand-in for Google Mobile Ads: there is no ad network here; a native ad's media is one image.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public class MediaContent {

    private final Drawable mainImage;

    public MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }

    public Drawable getMainImage() {
        return mainImage;
    }
}

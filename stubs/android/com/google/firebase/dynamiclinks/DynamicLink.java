// Stand-in for Firebase Dynamic Links: the link service is not here; a link is built from its
// long form, and "shortening" gives the long link back (a failed task when none was set).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    private DynamicLink() {
    }

    public static class Builder {
        private Uri longLink;

        Builder() {
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (longLink == null) {
                return Tasks.forException(new IllegalStateException("No long link was set."));
            }
            return Tasks.forResult(new ShortDynamicLink(longLink));
        }
    }
}

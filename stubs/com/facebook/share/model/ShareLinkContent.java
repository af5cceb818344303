// Stand-in for the Facebook share SDK (no Facebook service is reachable here):
// com.facebook.share.model.ShareLinkContent and its Builder, a quote to share with a link.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final String quote;

    private ShareLinkContent(Builder builder) {
        this.quote = builder.quote;
    }

    public String getQuote() {
        return quote;
    }

    public static final class Builder {
        private String quote;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        /** The link is taken and not kept: the app reads only the quote back. */
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

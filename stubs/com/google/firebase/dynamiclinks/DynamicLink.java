// Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase dynamic links are not served here).
// Builds the long link https://<domain>/?link=<deep link>&apn=..&ibi=..&isi=..&ifl=..&utm_source=..
// &utm_medium=..&utm_campaign=.. from the parameters given; the short link is <domain>/<hash of the long link>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private String domain;
        private Uri link;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;
        private GoogleAnalyticsParameters analyticsParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            this.iosParameters = parameters;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            this.analyticsParameters = parameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domain == null || link == null) {
                throw new IllegalArgumentException("Dynamic link domain and link must be set");
            }
            Uri.Builder builder = new Uri.Builder().scheme("https").authority(domain).path("/");
            put(builder, "link", link.toString());
            if (androidParameters != null) {
                put(builder, "apn", androidParameters.packageName);
            }
            if (iosParameters != null) {
                put(builder, "ibi", iosParameters.bundleId);
                put(builder, "isi", iosParameters.appStoreId);
                put(builder, "ifl", iosParameters.fallbackUrl != null ? iosParameters.fallbackUrl.toString() : null);
            }
            if (analyticsParameters != null) {
                put(builder, "utm_source", analyticsParameters.source);
                put(builder, "utm_medium", analyticsParameters.medium);
                put(builder, "utm_campaign", analyticsParameters.campaign);
            }
            return new DynamicLink(builder.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri longLink;
            try {
                longLink = buildDynamicLink().getUri();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            // The short link is made here from a hash of the long link, and getDynamicLink
            // resolves it only within this process; the real builder gets its short link from the
            // Firebase service over the network.
            final Uri shortLink = FirebaseDynamicLinks.shorten(domain, longLink);
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private static void put(Uri.Builder builder, String key, String value) {
            if (value != null) {
                builder.appendQueryParameter(key, value);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;
        final Uri fallbackUrl;

        IosParameters(String bundleId, String appStoreId, Uri fallbackUrl) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;
            private Uri fallbackUrl;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId, fallbackUrl);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        final String source;
        final String medium;
        final String campaign;

        GoogleAnalyticsParameters(String source, String medium, String campaign) {
            this.source = source;
            this.medium = medium;
            this.campaign = campaign;
        }

        public static final class Builder {
            private String source;
            private String medium;
            private String campaign;

            public Builder() {
            }

            public Builder setSource(String source) {
                this.source = source;
                return this;
            }

            public Builder setMedium(String medium) {
                this.medium = medium;
                return this;
            }

            public Builder setCampaign(String campaign) {
                this.campaign = campaign;
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(source, medium, campaign);
            }
        }
    }
}

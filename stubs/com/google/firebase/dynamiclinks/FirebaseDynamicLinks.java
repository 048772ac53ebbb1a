// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase dynamic links are not served here).
// getDynamicLink reads the link back from the intent's data: a short link made in this process is
// first resolved to its long link; a long link gives its "link" parameter with the long link's
// utm_source / utm_medium / utm_campaign added; any other data URI is the link itself; no data
// gives a null result.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final String[] ANALYTICS_KEYS = {"utm_source", "utm_medium", "utm_campaign"};
    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static FirebaseDynamicLinks instance;
    // short link -> long link
    private static final Map<String, Uri> shortLinks = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri longLink;
        synchronized (FirebaseDynamicLinks.class) {
            // A short link resolves only if shorten made it in this process; the real library
            // resolves short links through the Firebase service.
            longLink = shortLinks.get(data.toString());
        }
        if (longLink == null) {
            longLink = data;
        }
        String link = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        if (link == null) {
            return Tasks.forResult(new PendingDynamicLinkData(longLink));
        }
        Uri deepLink = Uri.parse(link);
        Uri.Builder builder = deepLink.buildUpon();
        for (String key : ANALYTICS_KEYS) {
            String value = longLink.getQueryParameter(key);
            if (value != null && (!deepLink.isHierarchical() || deepLink.getQueryParameter(key) == null)) {
                builder.appendQueryParameter(key, value);
            }
        }
        return Tasks.forResult(new PendingDynamicLinkData(builder.build()));
    }

    /** https://domain/ plus 17 base-62 characters of the long link's SHA-256. */
    static synchronized Uri shorten(String domain, Uri longLink) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(longLink.toString().getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        BigInteger value = new BigInteger(1, hash);
        BigInteger base = BigInteger.valueOf(DIGITS.length());
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < 17; i++) {
            BigInteger[] qr = value.divideAndRemainder(base);
            path.append(DIGITS.charAt(qr[1].intValue()));
            value = qr[0];
        }
        Uri shortLink = new Uri.Builder().scheme("https").authority(domain).path(path.toString()).build();
        shortLinks.put(shortLink.toString(), longLink);
        return shortLink;
    }
}

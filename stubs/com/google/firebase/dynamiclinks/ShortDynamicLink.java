// Stand-in for com.google.firebase.dynamiclinks.ShortDynamicLink (Firebase dynamic links are not served here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}

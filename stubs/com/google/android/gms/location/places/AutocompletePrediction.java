// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (Places is not served).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * Lacks getFullText and getPlaceTypes of the real interface.
 */
public interface AutocompletePrediction {

    String getPlaceId();

    /** The place name. The stand-in marks no matched text, so the style is not applied. */
    CharSequence getPrimaryText(CharacterStyle matchStyle);

    /** The rest of the address after the name; the style is not applied. */
    CharSequence getSecondaryText(CharacterStyle matchStyle);
}

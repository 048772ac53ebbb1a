// Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Places is not served).
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static final int TYPE_FILTER_NONE = 0;

    final int typeFilter;
    final String country;

    AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public static final class Builder {
        private int typeFilter = TYPE_FILTER_NONE;
        private String country;

        public Builder() {
        }

        /** Only TYPE_FILTER_NONE is known to the stand-in: every place in the list is an area. */
        public Builder setTypeFilter(int typeFilter) {
            // Nothing in GeoDataApi reads the stored type, so it never narrows the predictions as
            // the real filter would.
            this.typeFilter = typeFilter;
            return this;
        }

        /** Two-letter country code, e.g. "IN". */
        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}

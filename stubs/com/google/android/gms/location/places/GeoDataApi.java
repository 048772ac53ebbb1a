// Stand-in for com.google.android.gms.location.places.GeoDataApi (Places is not served).
// Searches the place list shipped beside it (places.csv: id, name, lat, lng, address): a place
// matches when the typed text, case and spaces ignored, is part of its name or address. At most
// five predictions, those inside the bounds first; the filter's country keeps only addresses in
// that country.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GeoDataApi {

    private static final int MAX_PREDICTIONS = 5;
    private List<ListedPlace> places;

    GeoDataApi() {
    }

    /**
     * The client is never used and no service is asked: the buffer is built before this returns,
     * from the local list only.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  LatLngBounds bounds, AutocompleteFilter filter) {
        String wanted = normalize(query);
        String country = filter != null && filter.country != null
                ? new Locale("", filter.country).getDisplayCountry(Locale.ENGLISH).toLowerCase(Locale.ENGLISH) : null;
        List<ListedPlace> inside = new ArrayList<>();
        List<ListedPlace> outside = new ArrayList<>();
        for (ListedPlace place : places()) {
            if (wanted.isEmpty() || !(normalize(place.name).contains(wanted) || normalize(place.address).contains(wanted))) {
                continue;
            }
            // The country match is the English country name at the end of the address, so "IN"
            // keeps only addresses ending in "india"; a place in that country whose address ends
            // otherwise is dropped, unlike the real filter.
            if (country != null && !place.address.toLowerCase(Locale.ENGLISH).endsWith(country)) {
                continue;
            }
            if (bounds != null && bounds.contains(place.latLng)) {
                inside.add(place);
            } else {
                outside.add(place);
            }
        }
        inside.addAll(outside);
        List<ListedPlace> found = inside.subList(0, Math.min(MAX_PREDICTIONS, inside.size()));
        return new DoneResult<>(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, found));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<ListedPlace> found = new ArrayList<>();
        for (String id : placeIds) {
            for (ListedPlace place : places()) {
                if (place.id.equals(id)) {
                    found.add(place);
                }
            }
        }
        Status status = found.size() == placeIds.length ? Status.RESULT_SUCCESS
                : new Status(CommonStatusCodes.ERROR, "NOT_FOUND");
        return new DoneResult<>(new PlaceBuffer(status, found));
    }

    private static String normalize(String text) {
        return text == null ? "" : text.replaceAll("\\s+", "").toLowerCase(Locale.ENGLISH);
    }

    private synchronized List<ListedPlace> places() {
        if (places == null) {
            List<ListedPlace> list = new ArrayList<>();
            try (InputStream in = GeoDataApi.class.getResourceAsStream("places.csv")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                boolean header = true;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    if (header) {
                        header = false;
                        continue;
                    }
                    String[] f = line.split(",", 5);
                    list.add(new ListedPlace(f[0].trim(), f[1].trim(), new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3])), f[4].trim()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.csv cannot be read", e);
            }
            places = list;
        }
        return places;
    }

    private static final class ListedPlace implements Place, AutocompletePrediction {
        final String id;
        final String name;
        final LatLng latLng;
        final String address;

        ListedPlace(String id, String name, LatLng latLng, String address) {
            this.id = id;
            this.name = name;
            this.latLng = latLng;
            this.address = address;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public String getPlaceId() {
            return id;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return name;
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return address.startsWith(name + ", ") ? address.substring(name.length() + 2) : address;
        }
    }

    /** A result that is already there: await returns it, the callback gets it on the main looper. */
    private static final class DoneResult<R extends Result> extends PendingResult<R> {
        private final R result;

        DoneResult(R result) {
            this.result = result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}

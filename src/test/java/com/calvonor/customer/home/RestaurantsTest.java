/*
 * Covers the restaurant screens reached from home: the full list with its category toggles, place
 * search with popular areas and typed suggestions, the filter screen and the map it returns, and
 * the restaurant detail with its tabs, offers, plans, and call and map actions. Screens are
 * chained as the app chains them: a click on one activity is read back with started or
 * getNextStartedActivity, that intent opens the next activity, and results go back through
 * receiveResult. Rows are read by forcing a layout on the RecyclerViews, and most checks wait with
 * waitFor or waitForRows because the lists fill from server answers. viewAllDrinks sets up the
 * usual start: a signed-in customer with a saved fix and the all-drinks list opened from home.
 */
package com.calvonor.customer.home;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvonor.customer.Activity.FilterActivity;
import com.calvonor.customer.Activity.FreePlanActivity;
import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Activity.PlaceAutoCompleteActivity;
import com.calvonor.customer.Activity.RestaurantDetailActivity;
import com.calvonor.customer.Activity.RestaurantList;
import com.calvonor.customer.Activity.SubscriptionPlanDetailActivity;
import com.calvonor.customer.Adapters.RestaurantHScrollAdapter;
import com.calvonor.customer.Adapters.RestaurantsAdapter;
import com.calvonor.customer.Adapters.ViewPagerAdapter;
import com.calvonor.customer.Models.SearchPlace;
import com.calvonor.customer.Models.representations.LocationDetail;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.R;
import com.calvonor.customer.constants.FoomConstants;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantsTest extends HomeAreaTest {

    @Test
    public void viewAllOpensTheListWithCategoryTabs() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        HomeScreenActivityTest home = openHome();

        // View-all on the unlimited strip opens the list already in the unlimited category, so
        // only the two unlimited outlets show.
        home.findViewById(R.id.scroll_unlimited).findViewById(R.id.labelViewAll).performClick();
        RestaurantList list = open(RestaurantList.class, started(home, RestaurantList.class));
        assertEquals(Arrays.asList("The Hop House", "Church Street Taproom"), rows(list));

        // Switching the list to all drinks shows all four outlets, in their own order.
        list.findViewById(R.id.rlAllDrinks).performClick();
        assertEquals(Arrays.asList("The Hop House", "Church Street Taproom", "Brew Yard", "Whitefield Social Deck"), rows(list));

        RecyclerView unlimited = strip(home, R.id.scroll_unlimited);
        layOut(unlimited);
        // The strip's last card carries the more link, and it opens the same unlimited list as
        // view-all.
        unlimited.getChildAt(unlimited.getChildCount() - 1).findViewById(R.id.llMore).performClick();
        list = open(RestaurantList.class, started(home, RestaurantList.class));
        assertEquals(Arrays.asList("The Hop House", "Church Street Taproom"), rows(list));
    }

    @Test
    public void typedSearchFromHomeListsRestaurantsNearThePlace() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        HomeScreenActivityTest home = openHome();

        // clickMenuItem runs the home screen's options handler for the search item, which starts
        // the place search.
        shadowOf(home).clickMenuItem(R.id.action_search);
        final PlaceAutoCompleteActivity search = open(PlaceAutoCompleteActivity.class, started(home, PlaceAutoCompleteActivity.class));
        ((EditText) search.findViewById(R.id.place_search_text)).setText("white");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return placeRows(search).getChildCount() > 0;
            }
        });
        assertEquals("Whitefield", text(placeRows(search).getChildAt(0), R.id.place_address));

        // one character deleted: the suggestions for what is left stay up
        EditText typed = search.findViewById(R.id.place_search_text);
        // delete(4, 5) removes the fifth character, turning "white" into "whit".
        typed.getText().delete(4, 5);
        // Popular areas stay hidden while the field holds text.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.popular_layout).getVisibility());
        // Both the rows and the shortened text are checked, so rows left over from the "white"
        // answer alone do not end the wait.
        waitFor(() -> placeRows(search).getChildCount() > 0 && "whit".equals(typed.getText().toString()));
        // Choosing a suggestion finishes the search, which then starts the list itself because it
        // was opened from home.
        placeRows(search).getChildAt(0).findViewById(R.id.parent_layout).performClick();
        waitFor(finished(search));

        RestaurantList list = openList(started(search, RestaurantList.class));
        // The list shows the chosen place's name in its highlight bar and lists the outlet nearest
        // to it first.
        assertEquals("Whitefield", text(list, R.id.location_highlight));
        assertEquals("Whitefield Social Deck", rows(list).get(0));
    }

    @Test
    public void searchFromHomeBeforeItsListArrivedListsOnlyThePlaceAndClears() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        // as Home opens the search while its own list is not in yet
        PlaceAutoCompleteActivity search = open(PlaceAutoCompleteActivity.class, new Intent(context, PlaceAutoCompleteActivity.class)
                .putExtra("restaurant_ctgy", FoomConstants.REST_CTGY_UNLIMITED).putExtra("screen", "Home"));
        // The eighth popular area, whose place puts the same outlet first here and in the
        // search-from-list test.
        search.findViewById(R.id.tvPlace8).performClick();
        RestaurantList list = openList(started(search, RestaurantList.class));
        waitForRows(list, "Church Street Taproom");
        // With every pending call answered, the place's list is still the one shown, so no later
        // list for the saved fix replaced it.
        finishCalls(); // no list of the saved location comes after it
        waitForRows(list, "Church Street Taproom");

        // Tapping the highlight clears the place and hides the bar.
        list.findViewById(R.id.location_highlight_holder).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.location_highlight_holder).getVisibility());
    }

    @Test
    public void searchFromTheListReturnsThePlaceAndListsNearIt() throws Exception {
        RestaurantList list = viewAllDrinks();
        assertEquals("The Hop House", rows(list).get(0));

        shadowOf(list).clickMenuItem(R.id.action_search);
        // The request is kept so the search's result can be paired with it below.
        Intent request = shadowOf(list).getNextStartedActivity();
        PlaceAutoCompleteActivity search = open(PlaceAutoCompleteActivity.class, request);
        search.findViewById(R.id.tvPlace8).performClick();
        // Opened from the list, the search finishes with a result instead of starting another
        // list.
        assertEquals(true, search.isFinishing());

        // Hands the search's result back as onActivityResult would, and the list then loads rows
        // for that place.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitForRows(list, "Church Street Taproom");
        assertEquals("Church Street", text(list, R.id.location_highlight));
    }

    @Test
    public void filterListsMatchingRestaurantsAndClearRestoresTheList() throws Exception {
        RestaurantList list = viewAllDrinks();

        shadowOf(list).clickMenuItem(R.id.action_filter);
        Intent request = shadowOf(list).getNextStartedActivity();
        FilterActivity filter = open(FilterActivity.class, request);
        // Asks for places with wifi, and one tap on the rating row turns on the rating sort.
        filter.findViewById(R.id.filter_facility_wifi).performClick();
        filter.findViewById(R.id.rating_layout).performClick();
        filter.findViewById(R.id.search_filter_btn).performClick();
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // waitForRows compares only the first three rows, so the wait ends once the filtered
        // answer is shown.
        waitForRows(list, "The Hop House", "Whitefield Social Deck", "Church Street Taproom");
        assertEquals("Filtered Results", text(list, R.id.location_highlight));

        list.findViewById(R.id.location_highlight_holder).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.location_highlight_holder).getVisibility());
        // Clearing the filter restores all four outlets.
        assertEquals(4, rows(list).size());

        // a filter answered without a body lists nothing, in either category
        backendAnswers(204);
        shadowOf(list).clickMenuItem(R.id.action_filter);
        request = shadowOf(list).getNextStartedActivity();
        filter = open(FilterActivity.class, request);
        filter.findViewById(R.id.search_filter_btn).performClick();
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> "No resto-bar/pubs found with the applied filters".equals(ShadowToast.getTextOfLatestToast()));
        // Switching to the unlimited category after such an answer still shows no rows.
        list.findViewById(R.id.rlUnlimited).performClick();
        assertTrue(rows(list).isEmpty());
    }

    @Test
    public void detailShowsOffersInTheirTabsAndThePlansOfTheRestaurant() throws Exception {
        RestaurantList list = viewAllDrinks();
        RecyclerView rows = list.findViewById(R.id.restaurant_recycler_view);
        // Row 0 is the first outlet of the all-drinks list near the saved fix, whose name the
        // title shows next.
        rows.getChildAt(0).performClick();
        final RestaurantDetailActivity detail = open(RestaurantDetailActivity.class, started(list, RestaurantDetailActivity.class));
        assertEquals("The Hop House", detail.getSupportActionBar().getTitle());
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        assertEquals("MORE INFO", tabs.getTabAt(0).getText());
        assertEquals("DEALS", tabs.getTabAt(1).getText());
        assertEquals("EVENTS", tabs.getTabAt(2).getText());
        // Plans and offers load after the screen opens, so the wait ends once three plans and both
        // offer pages have rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return plans(detail).size() == 3 && !offers(detail, 1).isEmpty() && !offers(detail, 2).isEmpty();
            }
        });
        // Page 0 holds the address, page 1 the deals with their happy-hour times, and page 2 the
        // events.
        assertEquals("12, 100 Feet Road, Indiranagar, Bengaluru", text(page(detail, 0), R.id.address_details));
        assertEquals("4 PM - 8 PM, 1+1 on draught", text(page(detail, 1), R.id.hh_timings));
        assertEquals(Arrays.asList("20% off on starters"), offers(detail, 1));
        assertEquals(Arrays.asList("Live band every Friday"), offers(detail, 2));
        assertEquals(Arrays.asList("Unlimited Beer Monthly", "Welcome Beer", "Free Drink with Minimum Bill"), plans(detail));

        RecyclerView plans = detail.findViewById(R.id.supported_plans_recycler);
        // The first plan is a paid plan and opens the plan detail with the plan parcelled in; the
        // third is a free plan and opens the free-plan screen with the plan as a string extra.
        plans.getChildAt(0).findViewById(R.id.plan_info_layout).performClick();
        Intent plan = started(detail, SubscriptionPlanDetailActivity.class);
        assertEquals("PLAN_UNL_30", ((SubscriptionPlan) plan.getParcelableExtra("subPlanObj")).getInternalID());
        plans.getChildAt(2).findViewById(R.id.plan_info_layout).performClick();
        assertTrue(started(detail, FreePlanActivity.class).getStringExtra("free_plan_obj").contains("PLAN_MINBILL"));

        detail.findViewById(R.id.call_image).performClick();
        // The call icon starts an intent whose data is a tel: link to the restaurant's number.
        assertEquals("tel:08011110001", shadowOf(detail).getNextStartedActivity().getDataString());
        page(detail, 0).findViewById(R.id.restaurant_detail_location_icon).performClick();
        // The map intent's q parameter joins the restaurant name and its address with one space.
        assertEquals("The Hop House 12, 100 Feet Road, Indiranagar, Bengaluru",
                shadowOf(detail).getNextStartedActivity().getData().getQueryParameter("q"));
    }

    @Test
    public void detailHighlightsTheSmokingZoneOfABarWithoutParties() throws Exception {
        RestaurantList list = viewAllDrinks();
        ((RecyclerView) list.findViewById(R.id.restaurant_recycler_view)).getChildAt(2).performClick();
        RestaurantDetailActivity detail = open(RestaurantDetailActivity.class, started(list, RestaurantDetailActivity.class));
        assertEquals("Brew Yard", detail.getSupportActionBar().getTitle());
        ImageView smoking = page(detail, 0).findViewById(R.id.facility_smokingzone);
        // getCreatedFromResId tells which drawable resource the icon was set from, here the
        // highlighted smoking-zone icon.
        assertEquals(R.drawable.ic_smokingzone, shadowOf(smoking.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void reusedRowsShowNoDistanceOfTheRestaurantBefore() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        HomeScreenActivityTest home = openHome();
        LocationDetail here = new LocationDetail();
        here.setLatitude(Double.parseDouble(INDIRANAGAR_LAT));
        here.setLongitude(Double.parseDouble(INDIRANAGAR_LNG));
        // Calls the API synchronously with the saved coordinates, so these restaurants come with
        // distances.
        List<Restaurant> near = api().getNearbyRestaurants(here).execute().body();
        List<Restaurant> unknown = api().getFilteredRestaurants(new HashMap<String, Boolean>()).execute().body(); // no distance
        RecyclerView strip = strip(home, R.id.scroll_alldrinks);

        // One holder is created and then bound twice, first to a restaurant with a distance and
        // then to one without, to show that the second bind resets what the first set.
        RecyclerView.ViewHolder card = strip.getAdapter().onCreateViewHolder(strip, 1);
        new RestaurantHScrollAdapter(near, near, home, 1).onBindViewHolder(card, 1); // one with a distance
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.layout_distance).getVisibility());
        // Rebinding the same holder to a restaurant with no distance hides the block instead of
        // leaving the earlier one visible.
        new RestaurantHScrollAdapter(unknown, unknown, home, 1).onBindViewHolder(card, 0);
        assertEquals(View.GONE, card.itemView.findViewById(R.id.layout_distance).getVisibility());

        // RestaurantsAdapter, the full list's adapter, is checked the same way with its own row
        // holder.
        RecyclerView.ViewHolder row = new RestaurantsAdapter(near, home).onCreateViewHolder(strip, 0);
        new RestaurantsAdapter(near, home).onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.layout_distance).getVisibility());
        new RestaurantsAdapter(unknown, home).onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.layout_distance).getVisibility());
    }

    @Test
    public void eachFacilityTogglesItsOwnFilterAndRatingTapsCycleTheSort() throws Exception {
        // icons and keys are parallel arrays: icons[i] must produce keys[i] in the filter's result
        // map.
        int[] icons = {R.id.filter_facility_romantic, R.id.filter_facility_wifi, R.id.filter_facility_dance_floor,
                R.id.filter_facility_dine_out, R.id.filter_facility_parking, R.id.filter_facility_party,
                R.id.filter_facility_live_music, R.id.filter_facility_smokingzone, R.id.filter_facility_happy_hrs};
        String[] keys = {"romantic", "wifi", "danceFloor", "dine_out", "parking", "party", "live_music", "smoking_zone", "happy_hours"};
        for (int i = 0; i < icons.length; i++) {
            FilterActivity filter = open(FilterActivity.class, new Intent(context, FilterActivity.class));
            // The previous round applied icons[i - 1] alone, so a single tap turns that restored
            // choice off before the next one is turned on.
            if (i > 0) filter.findViewById(icons[i - 1]).performClick(); // the last applied one is restored on: turn it off
            filter.findViewById(icons[i]).performClick();
            // Each icon on its own yields exactly its own key.
            assertEquals(Arrays.asList(keys[i]), applied(filter));
        }

        FilterActivity cleared = open(FilterActivity.class, new Intent(context, FilterActivity.class));
        // The happy-hours choice from the last round is restored on, so one tap leaves nothing
        // applied.
        cleared.findViewById(R.id.filter_facility_happy_hrs).performClick();
        assertEquals(Arrays.asList(), applied(cleared));

        FilterActivity filter = open(FilterActivity.class, new Intent(context, FilterActivity.class));
        // Rating taps run in this order: after the sort is turned off, the next tap brings back
        // the direction shown last, and the tap after that flips it before it turns off again.
        String[] shown = {"High to low", "Low to high", null, "Low to high", "High to low", null, "High to low"};
        for (String sort : shown) {
            filter.findViewById(R.id.rating_layout).performClick();
            assertEquals(sort, sortShown(filter));
        }
        // The seventh tap ends on "High to low", which is applied as the descending key.
        assertEquals(Arrays.asList("ratingEnabledDesc"), applied(filter));
        filter = open(FilterActivity.class, new Intent(context, FilterActivity.class));
        // A reopened filter restores that sort, and one tap flips it to ascending.
        assertEquals("High to low", sortShown(filter));
        filter.findViewById(R.id.rating_layout).performClick();
        assertEquals(Arrays.asList("ratingEnabledAsc"), applied(filter));
    }

    @Test
    public void popularAreasReturnTheirOwnPlaceAndClearingTheSearchShowsThemAgain() throws Exception {
        int[] areas = {R.id.tvPlace1, R.id.tvPlace2, R.id.tvPlace3, R.id.tvPlace4, R.id.tvPlace5,
                R.id.tvPlace6, R.id.tvPlace7, R.id.tvPlace8, R.id.tvPlace9, R.id.tvPlace10};
        for (int area : areas) {
            PlaceAutoCompleteActivity search = open(PlaceAutoCompleteActivity.class, new Intent(context, PlaceAutoCompleteActivity.class));
            // Each popular area finishes the search with its place as JSON in the "place" extra,
            // named as the area's label reads.
            search.findViewById(area).performClick();
            SearchPlace place = new Gson().fromJson(shadowOf(search).getResultIntent().getStringExtra("place"), SearchPlace.class);
            assertEquals(text(search, area), place.getName());
        }

        final PlaceAutoCompleteActivity search = open(PlaceAutoCompleteActivity.class, new Intent(context, PlaceAutoCompleteActivity.class));
        // Runs the tasks posted while the screen opened before text is typed.
        idle();
        EditText typed = search.findViewById(R.id.place_search_text);
        typed.setText("bengaluru");
        assertEquals(View.INVISIBLE, search.findViewById(R.id.popular_layout).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // "bengaluru" brings back five suggestions.
                return placeRows(search).getChildCount() == 5;
            }
        });
        search.findViewById(R.id.clear_image).performClick();
        assertEquals("", typed.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.popular_layout).getVisibility());
        // Clearing empties the field, shows the popular areas again and removes the suggestion
        // adapter.
        assertEquals(null, placeRows(search).getAdapter());
    }

    /** Home's view-all of the all-drinks strip, near Indiranagar. */
    private RestaurantList viewAllDrinks() throws Exception {
        signIn();
        saveLocation(INDIRANAGAR_LAT, INDIRANAGAR_LNG);
        HomeScreenActivityTest home = openHome();
        home.findViewById(R.id.scroll_alldrinks).findViewById(R.id.labelViewAll).performClick();
        return openList(started(home, RestaurantList.class));
    }

    /** Applies the filter screen's choice; the keys set true in the map it returns. */
    private static List<String> applied(FilterActivity filter) {
        // Applying sets the result intent, whose "result" extra is the map of choices.
        filter.findViewById(R.id.search_filter_btn).performClick();
        HashMap<String, Boolean> map = (HashMap<String, Boolean>) shadowOf(filter).getResultIntent().getSerializableExtra("result");
        // The map always carries all 11 keys, the nine facilities plus the ascending and
        // descending rating keys, with false for those not chosen.
        assertEquals(11, map.size());
        List<String> on = new ArrayList<>();
        // Only keys set to true are returned, so an empty list means nothing was chosen.
        for (Map.Entry<String, Boolean> e : map.entrySet()) if (e.getValue()) on.add(e.getKey());
        return on;
    }

    private static String sortShown(FilterActivity filter) {
        // Null when the sort label is hidden, which is how the sort sequence above shows the
        // rating sort turned off.
        return filter.findViewById(R.id.rating_text).getVisibility() == View.VISIBLE ? text(filter, R.id.rating_text) : null;
    }

    private static View page(RestaurantDetailActivity detail, int position) {
        ViewPager pager = detail.findViewById(R.id.pager);
        // The pager adapter keeps each page's fragment once it is made; the page's root view is
        // read from that fragment.
        return ((ViewPagerAdapter) pager.getAdapter()).getRegisterdFragment(position).getView();
    }

    private static List<String> offers(RestaurantDetailActivity detail, int position) {
        return texts((RecyclerView) page(detail, position).findViewById(R.id.deals_recycler_view), R.id.offer_text);
    }

    private static List<String> plans(RestaurantDetailActivity detail) {
        return texts((RecyclerView) detail.findViewById(R.id.supported_plans_recycler), R.id.plan_name);
    }

    private RestaurantList openList(Intent intent) throws Exception {
        final RestaurantList list = open(RestaurantList.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !rows(list).isEmpty();
            }
        });
        return list;
    }

    private void waitForRows(final RestaurantList list, final String... expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> rows = rows(list);
                // Only a prefix as long as expected is compared; while the list holds fewer rows
                // the prefix is shorter and never equal, so the wait goes on.
                return rows.subList(0, Math.min(expected.length, rows.size())).equals(Arrays.asList(expected));
            }
        });
    }

    private static List<String> rows(RestaurantList list) {
        return names((RecyclerView) list.findViewById(R.id.restaurant_recycler_view));
    }

    private static RecyclerView placeRows(Activity search) {
        RecyclerView rows = search.findViewById(R.id.places_recycler_view);
        // Laid out on every read so rows from a new suggestions answer get child views.
        layOut(rows);
        return rows;
    }

    /**
     * Gives waitFor a condition that turns true once the activity has called finish.
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}

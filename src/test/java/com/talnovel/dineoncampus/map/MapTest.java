/*
 * Opens the map from the More drawer once the Locations list has loaded. It checks the map
 * fragment's title and school name, that it embeds a SupportMapFragment, and that opening it makes
 * exactly one more item_filters request. It then rebuilds the marker texts from the locations
 * MainActivity holds. The server handle kept from fresh() lets asked() count the stub's recorded
 * requests before and after the map opens.
 */
package com.talnovel.dineoncampus.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.SupportMapFragment;
import com.talnovel.dineoncampus.AppDriver;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.main.MainActivity;
import com.talnovel.dineoncampus.models.Location;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.DocServer;

/**
 * The map of the school's locations. Under Robolectric the Google map never arrives
 * (getMapAsync never calls back), so the markers it would place are followed as far as the
 * cached locations they are made from.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private DocServer server;
    private AppDriver app;

    @Before
    public void start() {
        server = DocServer.fresh();
        app = new AppDriver();
    }

    @Test
    public void theMapShowsTheCachedLocations() {
        app.launch().pickSchool("Northfield");
        RecyclerView list = app.current.findViewById(R.id.list);
        // Waiting for rows means the locations are cached before the map opens.
        assertTrue(app.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // The count is taken before the map opens, so that the check below isolates the one
        // request the map adds.
        int filtersAsked = asked("item_filters");
        app.tab(R.id.buy_navigation_more).click(R.id.moreMap);

        Fragment map = ((MainActivity) app.current).getNavigation().getCurrentFragment();
        assertTrue(map instanceof DocMapFragment);
        assertEquals("Map", ((TextView) map.getView().findViewById(R.id.pageTitle)).getText().toString());
        assertEquals("Northfield University", ((TextView) map.getView().findViewById(R.id.siteName)).getText().toString());
        // The map is a child fragment in map_container, and a non-null view shows it was created
        // even though no map arrives.
        Fragment google = map.getChildFragmentManager().findFragmentById(R.id.map_container);
        assertTrue(google instanceof SupportMapFragment);
        assertTrue(google.getView() != null);
        // Exactly one more request: opening the map asks for item filters once, not zero times and
        // not twice.
        assertEquals(filtersAsked + 1, asked("item_filters"));

        // The markers: one per cached location with coordinates, titled by name, with its status.
        List<String> markers = new ArrayList<>();
        // Locations with no address or no LatLng are skipped, and all five of Northfield's are
        // expected to have coordinates.
        for (Location l : ((MainActivity) app.current).getLocations()) {
            if (l.getAddress() != null && l.getAddress().getLatLng() != null) markers.add(l.getName() + ": " + l.getStatus().getMessage());
        }
        assertEquals(5, markers.size());
        // The order follows the cached list, whose first entry is expected to be Burton Dining
        // Hall.
        assertTrue(markers.get(0).startsWith("Burton Dining Hall: "));
    }

    private int asked(String path) {
        // Holds the server's monitor while streaming its request list, and counts exact path
        // matches only.
        synchronized (server) {
            return (int) server.requests.stream().filter(r -> r.path.equals(path)).count();
        }
    }
}

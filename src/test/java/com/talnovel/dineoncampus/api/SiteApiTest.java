/*
 * Checks the app's two API clients against the stub DocServer, reached at the base URL in the
 * DOC_API string resource. Each call answers asynchronously, so every test blocks on a one-count
 * CountDownLatch for up to ten seconds and reads back what the callback stored in a list. The site
 * list arrives through SiteSelectAPI's Retrofit callback. A site's detail arrives through RestAPI
 * as a Promise, and siteDetail unwraps it into a Success or Error result for the two detail tests.
 */
package com.talnovel.dineoncampus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.shopify.promises.Promise;
import com.talnovel.dineoncampus.R;
import com.talnovel.dineoncampus.models.Site;
import com.talnovel.dineoncampus.models.SiteListResponse;
import com.talnovel.dineoncampus.models.SiteWithNoAddress;
import com.talnovel.dineoncampus.util.storage.StorageHelpersKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.server.DocServer;

/** The app's API clients against stubs/server, at the address the DOC_API setting names. */
@RunWith(RobolectricTestRunner.class)
public class SiteApiTest {
    /**
     * Robolectric's application supplies the DOC_API string, the context RestAPI needs, and the
     * storage the allergen interval is read back from.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Runs before every test, so each test talks to a newly made stub server.
        DocServer.fresh();
    }

    @Test
    public void siteListHoldsTheLiveSchools() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        List<String> sites = new ArrayList<>();
        new SiteSelectAPI(context.getString(R.string.DOC_API)).getSchools(new Callback<SiteListResponse>() {
            @Override public void onResponse(Call<SiteListResponse> call, Response<SiteListResponse> response) {
                // The callback runs off the test thread, so names go into the list and the
                // assertion waits until the latch is released.
                for (SiteWithNoAddress s : response.body().getSites()) sites.add(s.getName() + " (" + s.getCity() + ", " + s.getState() + ")");
                latch.countDown();
            }

            @Override public void onFailure(Call<SiteListResponse> call, Throwable t) {
                // Counting down on failure too keeps the await from running to its timeout; the
                // list stays empty and the equality check below reports the failure.
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // The expected order is the order in which the response lists its sites.
        assertEquals(Arrays.asList("Northfield University (Northfield, MN)", "Riverside State College (Riverside, CA)"), sites);
    }

    /**
     * Shared by both detail tests: it waits for the promise to settle and returns its result, so a
     * test can cast to Success or test for Error.
     */
    private Promise.Result<Site, Throwable> siteDetail(String id) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // A list is used because the lambda cannot assign a local variable; it ends up with
        // exactly one result once the latch opens.
        List<Promise.Result<Site, Throwable>> result = new ArrayList<>();
        new RestAPI(context.getString(R.string.DOC_API)).getSiteDetail(context, id).whenComplete(r -> {
            result.add(r);
            latch.countDown();
            // whenComplete takes a Kotlin function, so the Java lambda must return Unit.
            return Unit.INSTANCE;
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return result.get(0);
    }

    @Test
    public void siteDetailCarriesTheSeedAndStoresTheAllergenInterval() throws Exception {
        // If the promise rejected, this cast throws and fails the test.
        Site site = ((Promise.Result.Success<Site, Throwable>) siteDetail("5a4e3d2c1b0a998877665544")).getValue();
        assertEquals("Riverside State College", site.getName());
        assertEquals("Riverside", site.getAddress().getCity());
        assertFalse(site.getMobile_transactions());
        assertEquals(0xFF8A1538, site.getBrandColorOrBlack());
        // Loading the detail also stores the allergen interval; 60 × 60 × 1000 = 3,600,000 ms, one
        // hour.
        assertEquals(60L * 60 * 1000, StorageHelpersKt.getAllergenInterval(context));
    }

    @Test
    public void anUnknownSiteRejects() throws Exception {
        // An id the stub server does not know settles the promise as an Error rather than a
        // Success.
        assertTrue(siteDetail("no-such-site") instanceof Promise.Result.Error);
    }
}

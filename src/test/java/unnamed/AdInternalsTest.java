/*
 * Exercises the ad classes the app carries: a timing tracker, a reporter that posts ad JSON to a
 * configured URL, an ad holder, an extras bundle, a web view and a load state. The report helper
 * points that URL at a local HttpServer and captures what arrives. The tracker's global and error
 * counts, AdUtil.a and the configured URL are all shared, so tests measure deltas or restore what
 * they change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.google.ads.ag;
import com.google.ads.am;
import com.google.ads.an;
import com.google.ads.d;
import com.google.ads.util.AdUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad SDK's internals that the app carries, run against the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInternalsTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adInternalsRunAgainstTheStandIns() throws Exception {
        AdTimingTracker timer = new AdTimingTracker();
        // The global count is shared across instances and tests, so the test checks the increase
        // rather than an absolute value.
        long global = AdTimingTracker.getGlobalCount();
        timer.markLoadStart();
        // Under Robolectric SystemClock.sleep advances the fake clock, which is why exact
        // millisecond figures can be asserted.
        SystemClock.sleep(10);
        timer.recordRequestTime();
        SystemClock.sleep(5);
        timer.recordStart();
        timer.markStart();
        SystemClock.sleep(30);
        timer.recordOutcome(ag.a.TIMEOUT);
        timer.recordEnd();
        timer.recordResponseTime();
        // Traced at the fake times: load start at 0, request at 10, start and mark at 15, outcome,
        // end and response at 45. That gives latency 30, duration 30, offset 15−10=5, request
        // delay 10 and response delay 45. TIMEOUT is expected to be written as 2.
        assertEquals("30", timer.getLatencies());
        assertEquals("2", timer.getOutcomes());
        assertEquals("30", timer.getDurations());
        assertEquals("5", timer.getOffsets());
        assertEquals(1, timer.getCount());
        assertEquals(10, timer.getRequestDelay());
        assertEquals(45, timer.getResponseDelay());
        assertEquals(global + 1, AdTimingTracker.getGlobalCount());

        List<String> posted = report(200, "{\"ad\":1}");
        assertEquals("application/json", posted.get(0));
        // The User-Agent is expected to end with a space followed by the app's package name.
        assertTrue(posted.get(1), posted.get(1).endsWith(" " + context.getPackageName()));
        // The ad JSON is sent as a string under the key debugHeader.
        assertEquals("{\"ad\":1}", new JSONObject(posted.get(2)).getString("debugHeader"));

        AdHolder.EMPTY.setAd(new d());
        // EMPTY ignores setAd and keeps returning null.
        assertNull(AdHolder.EMPTY.getAd());
        ExtrasBundle extras = new ExtrasBundle();
        Map<String, Object> before = extras.getParams();
        before.put("k", "v");
        // reset returns an empty map while the earlier map keeps its entry, showing that reset
        // swaps in a new map rather than clearing the old one.
        assertTrue(extras.reset().getParams().isEmpty());
        assertEquals("v", before.get("k"));

        FrameLayout parent = new FrameLayout(context);
        AdWebView web = new AdWebView(new an(context, parent, new d()));
        parent.addView(web);
        assertFalse(web.canScrollVertically(1) || web.canScrollVertically(-1)
                || web.canScrollHorizontally(1) || web.canScrollHorizontally(-1));
        web.setVisible(false);
        assertFalse(web.isVisible());
        // Removal from the parent is posted to the main looper, so the looper must be idled before
        // the child count drops to 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void timingTrackerGivesNoFiguresForUnpairedTimesAndSharesItsCounts() {
        AdTimingTracker timer = new AdTimingTracker();
        // With nothing paired, durations and offsets are null while latencies is an empty string.
        assertNull(timer.getDurations());
        assertNull(timer.getOffsets());
        assertEquals("", timer.getLatencies());
        timer.recordStart();
        // A start with no request time recorded gives a count of -1 and still no durations.
        assertEquals(-1, timer.getCount());
        assertNull(timer.getDurations());

        timer.markStart();
        SystemClock.sleep(20);
        timer.recordOutcome(ag.a.SUCCESS);
        SystemClock.sleep(20);
        timer.recordOutcome(ag.a.FAILURE);  // from the same start
        assertEquals("20,40", timer.getLatencies());
        // Both outcomes are measured from one markStart, giving 20 and 40. SUCCESS is expected as
        // 0 and FAILURE as 1.
        assertEquals("0,1", timer.getOutcomes());
        timer.clearEvents();
        assertEquals("", timer.getOutcomes());

        // The error count is shared and earlier tests may have raised it, so it is zeroed first.
        // One increment on each tracker then gives 2, and other.reset() leaves that count
        // untouched.
        timer.resetErrors();
        timer.incrementErrors();
        AdTimingTracker other = new AdTimingTracker();
        other.incrementErrors();
        other.reset();
        assertEquals(2, timer.getErrorCount());  // shared, and kept by reset()
        timer.resetErrors();
        // Zeroing through timer is seen by other, since the count is shared.
        assertEquals(0, other.getErrorCount());
    }

    @Test
    public void badAdReportFailuresAreOnlyLogged() throws Exception {
        // The handler adds three values per request, so a size of 3 means the reporter sent
        // exactly one request and did not retry.
        assertEquals(3, report(500, "x").size());  // answered, not retried, nothing thrown
        new BadAdReporter("x", context).run();  // the stand-in's own address does not resolve
    }

    @Test
    public void rulesOfTheWebViewHolderAndLoadState() {
        // The SDK level is saved and restored in finally, so later tests see the original value.
        int sdk = AdUtil.a;
        AdUtil.a = am.a().b.a().c.a() - 1;  // below the configured level: no caching
        try {
            WebSettings settings = new AdWebView(new an(context, null, new d())).getSettings();
            assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        } finally {
            AdUtil.a = sdk;
        }
        FrameLayout parent = new FrameLayout(context);
        AdWebView web = new AdWebView(new an(context, parent, new d()));
        parent.addView(web);
        // Unlike setVisible(false), setting the view visible leaves it attached after the looper
        // idles.
        web.setVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(parent, web.getParent());

        d ad = new d();
        // A wrapped holder keeps the ad it is given, unlike EMPTY.
        AdHolder holder = AdHolder.wrap(null, context);
        holder.setAd(ad);
        assertSame(ad, holder.getAd());

        List<Context> asked = new ArrayList<Context>();
        // With a null context the listener is never consulted. With a context and true, it is
        // called once with that context.
        new AdLoadState(null, null, false);  // no context: the listener is not asked
        new AdLoadState(c -> asked.add(c), context, true);
        assertEquals(List.of(context), asked);
    }

    /**
     * Runs a BadAdReporter against a local server answering code; gives the request's
     * Content-Type, User-Agent and body.
     */
    List<String> report(int code, String adJson) throws Exception {
        // Values are added in the order Content-Type, User-Agent, body.
        List<String> got = new ArrayList<String>();
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            got.add(x.getRequestHeaders().getFirst("Content-Type"));
            got.add(x.getRequestHeaders().getFirst("User-Agent"));
            got.add(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            x.sendResponseHeaders(code, -1);
            x.close();
        });
        server.start();
        // The configured URL is saved before it is overridden, and the finally block restores it
        // even if run throws.
        String url = am.a().b.a().h.a();
        am.a().b.a().h.set("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
        try {
            new BadAdReporter(adJson, context).run();
        } finally {
            am.a().b.a().h.set(url);
            server.stop(0);
        }
        return got;
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The app's requests against the backend stand-in, built by RadioUrls and read by JsonFetcher and
 * JsonParser as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendFetchTest {

    static final String FIRST = "2014-01-01 00:00:00";
    static final String NEWEST = "2014-06-01 00:00:00";

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void syncEndpointsBringOnlyRowsNewerThanTheKey() {
        List<CategoryType> types = JsonParser.parseCategoryTypes(new JsonFetcher(RadioUrls.buildCategoryTypesUrl(FIRST)).parseJson());
        assertEquals(1, types.size());
        assertEquals(3, types.get(0).getTypeId());
        List<Category> categories = JsonParser.parseCategories(new JsonFetcher(RadioUrls.buildCategoriesUrl(FIRST)).parseJson());
        assertEquals(1, categories.size());
        assertEquals(2, categories.get(0).getChannelTypeId());
        List<Channel> channels = JsonParser.parseChannels(new JsonFetcher(RadioUrls.buildChannelsUrl(FIRST)).parseJson());
        assertEquals(2, channels.size());
        assertEquals(NEWEST, channels.get(0).getLastUpdate());
        assertTrue(channels.get(1).getSourceUrl().startsWith("http://service.example/"));

        assertEquals(0, JsonParser.parseCategoryTypes(new JsonFetcher(RadioUrls.buildCategoryTypesUrl(NEWEST)).parseJson()).size());
        assertEquals(0, JsonParser.parseCategories(new JsonFetcher(RadioUrls.buildCategoriesUrl(NEWEST)).parseJson()).size());
        assertEquals(0, JsonParser.parseChannels(new JsonFetcher(RadioUrls.buildChannelsUrl(NEWEST)).parseJson()).size());
    }

    @Test
    public void scheduleMarksTheEntryAiringNow() {
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        String now;
        JSONObject json;
        do { // fetched again if the minute turned during the request
            now = clock.format(new Date());
            json = new JsonFetcher(RadioUrls.buildScheduleUrl(1)).parseJson();
        } while (!now.equals(clock.format(new Date())));
        List<LabelCount> day = new ArrayList<LabelCount>();
        for (String part : new String[] {"Morning", "Afternoon", "Everning"}) {
            List<LabelCount> entries = JsonParser.parseSchedules(json, part);
            assertTrue(part, entries.size() > 0);
            day.addAll(entries);
        }
        int airing = -1;
        for (int i = 0; i < day.size(); i++) {
            if (day.get(i).getTime().compareTo(now) <= 0) {
                airing = i;
            }
        }
        for (int i = 0; i < day.size(); i++) {
            assertEquals(day.get(i).getTime(), i == airing ? 1 : 0, day.get(i).getPlaying());
        }

        JSONObject none = new JsonFetcher(RadioUrls.buildScheduleUrl(3)).parseJson();
        assertEquals(0, JsonParser.parseSchedules(none, "Morning").size());
    }

    @Test
    public void listenedShowsAndAdInfoAreServed() {
        String key = Utils.getDateSign();
        List<FeedItem> shows = JsonParser.parseListenedCategories(new JsonFetcher(
                "http://stations.example/Service.svc/ListCategoryListeneds/1," + key + "," + Utils.sign(key)).parseJson());
        assertEquals(3, shows.size());
        assertTrue(shows.get(0).getSourceUrl().startsWith("http://service.example/"));

        SearchConfig ad = JsonParser.parseAdInfo(new JsonFetcher("http://service.example/Service.svc/Ads_GetInfo/123,"
                + key + "," + Utils.sign(key)).parseJson());
        assertEquals(1, ad.getStartIndex());
        assertEquals("google", ad.getPartnerName());
    }

    @Test
    public void failedFetchGivesTheParsersEmptyResults() {
        JSONObject unknownPath = new JsonFetcher("http://service.example/Service.svc/Nothing/1").parseJson();
        assertNull(unknownPath);
        assertNull(new JsonFetcher("http://unknown.example/Service.svc/ChanelsSync/x").parseJson());
        assertNull(JsonParser.parseSchedules(null, "Morning"));
        assertNull(JsonParser.parseListenedCategories(null));
        assertEquals(0, JsonParser.parseChannels(null).size());
        assertEquals(-1, JsonParser.parseAdInfo(null).getStartIndex());
    }
}

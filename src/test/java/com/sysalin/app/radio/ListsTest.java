/*
 * Exercises the channel, category and favourites lists by tapping Radio's tabs and rows, reading
 * the rendered rows back through the list adapter, and checking stored state through the DAOs.
 * Every test relaunches Radio after RadioTestSupport.reset(). Most tests drop the queued start-up
 * tasks so the lists hold only the shipped rows; the first test runs them to see the silent update
 * land. The helpers at the bottom build each row fresh from the adapter with a null convertView,
 * so a row's text and star reflect the adapter's current data rather than a recycled view.
 */
package com.sysalin.app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CachedImage;
import unnamed.Category;
import unnamed.CategoryAdapter;
import unnamed.CategoryDao;
import unnamed.CategoryScreen;
import unnamed.Channel;
import unnamed.ChannelDao;
import unnamed.ImageDao;
import unnamed.PlayerView;
import unnamed.ShowDao;

/**
 * The list screens as a user reaches them from Radio's tabs: channels, categories with their
 * listened shows, favourites, and the header buttons that lead back.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Source URL of the first listened show of the first category, used to look up whether that
     * show is stored.
     */
    static final String SHOW_6H = "http://service.example/stream/thoisu-6h.mp3";

    Radio radio;

    @Before
    public void setUp() {
        RadioTestSupport.reset();
        radio = RadioTestSupport.launch();
    }

    @Test
    public void firstStartListsTheShippedCatalogueAndTheSilentUpdateAddsNewerRows() {
        tap(R.id.tab_channels);
        assertEquals(Arrays.asList("VOV1", "VOV2", "VOV3"), texts(R.id.list_channel_item_name));
        tap(R.id.tab_categories);
        assertEquals(Arrays.asList("Thời sự", "Âm nhạc"), texts(R.id.list_categories_item_name));

        RadioTestSupport.runTasks(); // the silent update queued at start
        tap(R.id.tab_channels);
        // Before the tasks run there are three channels and two categories. Afterwards there is a
        // fourth channel and a third category, and VOV2's description changes, so the update both
        // inserts rows and overwrites existing ones.
        assertEquals(Arrays.asList("VOV1", "VOV2", "VOV3", "VOV Giao thông"), texts(R.id.list_channel_item_name));
        assertEquals("Văn hóa - Đời sống - Khoa giáo - Giáo dục", texts(R.id.list_channel_item_des).get(1));
        tap(R.id.tab_categories);
        assertEquals(Arrays.asList("Thời sự", "Âm nhạc", "Văn hóa - Giải trí"), texts(R.id.list_categories_item_name));

        ChannelDao channels = new ChannelDao(radio); // a later update takes every channel off the air
        channels.open();
        for (Channel channel : channels.getAll()) {
            channel.setStatusId(0);
            channels.update(channel);
        }
        channels.close();
        tap(R.id.tab_channels);
        // Once every channel has status 0 the tab may leave no adapter at all or an empty one, and
        // either passes here.
        assertTrue(list().getAdapter() == null || list().getAdapter().isEmpty()); // no rows left
    }

    @Test
    public void channelsTabStarsAChannelAndPlaysATappedOne() {
        // Dropping the queued tasks keeps the shipped three channels, so rows 0 to 2 are VOV1 to
        // VOV3.
        RadioTestSupport.dropTasks();
        tap(R.id.tab_channels);
        assertEquals(Arrays.asList("VOV1", "VOV2", "VOV3"), texts(R.id.list_channel_item_name));
        ImageView star = star(row(1));
        star.performClick();
        assertEquals(R.drawable.icon_star_pressed, resId(star));
        // Row 1 is VOV2, whose id is 2. With nothing starred, getFavourites returns null rather
        // than an empty list, which is what the later assertNull relies on.
        assertEquals(2, favouriteChannels().get(0).getId());
        star.performClick();
        assertEquals(R.drawable.icon_star, resId(star));
        assertNull(favouriteChannels());

        // Clearing first makes the next started service the one this tap causes, not the one
        // started when Radio launched.
        shadowOf(radio).clearStartedServices();
        row(0).performClick();
        assertOnPlayer();
        assertEquals(PlayerService.class.getName(), startedService().getComponent().getClassName());
        assertEquals("VOV1", PlayerView.currentMedia.getName());
    }

    @Test
    public void categoriesTabOpensListenedShowsStarsThemAndGoesBack() throws Exception {
        RadioTestSupport.dropTasks();
        // An icon stored under the first category's URL before the list is drawn makes row 0 show
        // those bytes, while row 1, with nothing stored, keeps icon_default.
        ImageDao images = new ImageDao(radio);
        images.open();
        CachedImage icon = new CachedImage();
        icon.setUrl("http://service.example/images/cat1.png");
        icon.setData(Files.readAllBytes(Paths.get("stubs/server/images/cat1.png")));
        images.insert(icon);
        images.close();

        tap(R.id.tab_categories);
        assertEquals(Arrays.asList("Thời sự", "Âm nhạc"), texts(R.id.list_categories_item_name));
        ImageView stored = (ImageView) row(0).findViewById(R.id.list_categories_item_img);
        assertNotEquals(R.drawable.icon_default, resId(stored));
        assertNotNull(stored.getDrawable());
        assertEquals(R.drawable.icon_default, resId((ImageView) row(1).findViewById(R.id.list_categories_item_img)));

        row(0).performClick();
        // The listened shows of a category arrive through a task, so they are listed only after
        // the tasks run.
        RadioTestSupport.runTasks();
        assertEquals("Thời sự", title());
        assertEquals(Arrays.asList("Thời sự 6 giờ", "Thời sự 18 giờ", "Câu chuyện thời sự"),
                texts(R.id.list_channel_item_name));
        ImageView star = star(row(0));
        star.performClick();
        assertEquals(R.drawable.icon_star_pressed, resId(star));
        assertTrue(showSaved(SHOW_6H));
        star.performClick();
        assertEquals(R.drawable.icon_star, resId(star));
        assertFalse(showSaved(SHOW_6H));

        // The first back returns from the shows to the categories list with its header title
        // restored; the second goes from the categories to the player.
        tap(R.id.list_header_back);
        assertEquals(radio.getString(R.string.title_categories), title());
        assertEquals(Arrays.asList("Thời sự", "Âm nhạc"), texts(R.id.list_categories_item_name));
        tap(R.id.list_header_back);
        assertOnPlayer();

        tap(R.id.tab_categories);
        row(1).performClick();
        RadioTestSupport.runTasks();
        shadowOf(radio).clearStartedServices();
        row(0).performClick();
        assertOnPlayer();
        // A listened show is played by PLayerServiceListended, not PlayerService, and the player
        // holds the show's own source URL.
        assertEquals(PLayerServiceListended.class.getName(), startedService().getComponent().getClassName());
        assertEquals("http://service.example/stream/giaidieu.mp3", PlayerView.currentMedia.getSourceUrl());
    }

    @Test
    public void favouritesTabListsStarredChannelsAndShowsAndUnstarringRemovesThem() {
        RadioTestSupport.dropTasks();
        tap(R.id.tab_channels);
        // Row 2 is VOV3, the only starred channel, so it comes before the starred show in the
        // favourites list.
        star(row(2)).performClick();
        tap(R.id.tab_categories);
        row(0).performClick();
        RadioTestSupport.runTasks();
        star(row(0)).performClick();

        tap(R.id.tab_favourites);
        assertEquals(Arrays.asList("VOV3", "Thời sự 6 giờ"), texts(R.id.list_channel_item_name));
        assertEquals(R.drawable.icon_star_pressed, resId(star(row(1))));
        // Unstarring in the favourites tab removes the row at once and clears the stored flag. The
        // second unstar empties both the list and the stored show.
        star(row(0)).performClick();
        assertEquals(Arrays.asList("Thời sự 6 giờ"), texts(R.id.list_channel_item_name));
        assertNull(favouriteChannels());
        star(row(0)).performClick();
        assertEquals(0, list().getAdapter().getCount());
        assertFalse(showSaved(SHOW_6H));
    }

    @Test
    public void homeButtonOfEveryListScreenReturnsToThePlayer() {
        RadioTestSupport.dropTasks();
        // The home header button is checked on each of the three list tabs in turn, and then on a
        // category's show list.
        for (int tab : new int[] {R.id.tab_channels, R.id.tab_categories, R.id.tab_favourites}) {
            tap(tab);
            tap(R.id.list_header_home);
            assertOnPlayer();
        }
        tap(R.id.tab_categories);
        row(0).performClick(); // the listened shows of a category
        tap(R.id.list_header_home);
        assertOnPlayer();
    }

    @Test
    public void emptyFetchShowsTheLoadingErrorAndALocalCategoryListsItsChannels() {
        RadioTestSupport.dropTasks();
        CategoryDao categories = new CategoryDao(radio);
        categories.open();
        // Category 9 with channel type 2 becomes the third row. Opening it is expected to end with
        // the loading_error toast, a closed progress dialog and no adapter.
        categories.insert(category(9, "Chưa có", 2));
        categories.close();
        tap(R.id.tab_categories);
        row(2).performClick();
        RadioTestSupport.runTasks();
        assertEquals(radio.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(list().getAdapter());

        // A category of channel type 1 lists its channels from the Channel table.
        tap(R.id.list_header_back);
        // A CategoryAdapter over a single channel-type-1 category is built directly because that
        // category is not stored. Clicking its row lists every stored channel under the category's
        // name.
        View local = new CategoryAdapter(radio, new ArrayList<Category>(Arrays.asList(category(3, "Kênh VOV", 1))))
                .getView(0, null, list());
        local.performClick();
        assertEquals("Kênh VOV", title());
        assertEquals(Arrays.asList("VOV1", "VOV2", "VOV3"), texts(R.id.list_channel_item_name));
        tap(R.id.list_header_back);
        assertEquals(Arrays.asList("Thời sự", "Âm nhạc", "Chưa có"), texts(R.id.list_categories_item_name));
        // After the back from the channel list, the stored categories are shown again and
        // CategoryScreen.mode is expected to read 0, so one more back reaches the player.
        assertEquals(0, CategoryScreen.mode);
        tap(R.id.list_header_back);
        assertOnPlayer();
    }

    /**
     * Builds a category with status 1 and an order equal to its id. channelType decides how
     * opening it lists its contents; type 1 lists the stored channels, as the last test shows.
     */
    static Category category(int id, String name, int channelType) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        category.setStatusId(1);
        category.setOrder(id);
        category.setChannelTypeId(channelType);
        return category;
    }

    void tap(int id) {
        radio.findViewById(id).performClick(); // a tab, or a button of the screen shown
    }

    static ListView list() {
        return (ListView) Radio.mainLayout.findViewById(R.id.list);
    }

    /**
     * Builds a new row view at this position with no convertView. Clicks on it are expected to act
     * as a tap on the shown row.
     */
    static View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    static ImageView star(View row) {
        return (ImageView) row.findViewById(R.id.list_channel_item_star);
    }

    /**
     * Collects one text field of every row in adapter order. It throws a NullPointerException when
     * the list has no adapter, so tests that expect no adapter check getAdapter() directly.
     */
    static List<String> texts(int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            texts.add(((TextView) row(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static String title() {
        return ((TextView) Radio.mainLayout.findViewById(R.id.list_header_title)).getText().toString();
    }

    /**
     * Reads the resource id Robolectric recorded when the drawable was created, which tells
     * icon_star from icon_star_pressed and icon_default.
     */
    static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    Intent startedService() {
        return shadowOf(radio).getNextStartedService();
    }

    static void assertOnPlayer() {
        assertEquals(0, Radio.currentTab);
        assertNotNull(Radio.mainLayout.findViewById(R.id.player_btn_play));
    }

    /**
     * Opens and closes its own DAO on each call, so every check reads what is stored at that
     * moment.
     */
    List<Channel> favouriteChannels() {
        ChannelDao channels = new ChannelDao(radio);
        channels.open();
        List<Channel> favourites = channels.getFavourites();
        channels.close();
        return favourites;
    }

    boolean showSaved(String url) {
        ShowDao shows = new ShowDao(radio);
        shows.open();
        boolean saved = shows.existsBySourceUrl(url);
        shows.close();
        return saved;
    }
}

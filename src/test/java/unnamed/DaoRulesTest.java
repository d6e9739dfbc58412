package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import com.sysalin.app.radio.RadioTestSupport;

/**
 * The rules of the DAOs that the list screens, the first start and the update rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    static final String OLD = "2014-01-01 00:00:00";
    static final String NEW = "2014-06-01 00:00:00";

    Context context;

    @Before
    public void setUp() {
        RadioTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsKeepOnlyActiveRowsInTheirOrder() {
        ChannelDao channels = new ChannelDao(context);
        channels.open();
        assertNull(channels.getAll());
        assertNull(channels.getFavourites());
        // id, status, category, favourite, order
        channels.insert(channel(1, 1, 5, 1, 3, OLD));
        channels.insert(channel(2, 0, 5, 1, 1, OLD));
        channels.insert(channel(3, 1, 5, 0, 2, OLD));
        channels.insert(channel(4, 1, 6, 1, 0, OLD));
        assertEquals("[4, 3, 1]", ids(channels.getAll()));
        assertEquals("[4, 1]", ids(channels.getFavourites()));
        Category five = new Category();
        five.setId(5);
        assertEquals("[3, 1]", ids(channels.getByCategory(five)));
        five.setId(7);
        assertNull(channels.getByCategory(five));
        Channel read = channels.getAll().get(2);
        assertEquals("channel 1", read.getName());
        assertEquals("http://service.example/stream/1.mp3", read.getSourceUrl());
        assertEquals(OLD, read.getLastUpdate());
        assertEquals(1, read.getStatusFavourite());
        channels.close();

        CategoryDao categories = new CategoryDao(context);
        categories.open();
        assertNull(categories.getAll());
        // id, status, channel type, order
        categories.insert(category(1, 1, 2, 2, OLD));
        categories.insert(category(2, 1, 1, 1, OLD));
        categories.insert(category(3, 0, 2, 0, OLD));
        categories.insert(category(4, 1, 2, 1, OLD));
        List<Category> listed = categories.getAll();
        assertEquals(2, listed.size());
        assertEquals(4, listed.get(0).getId());
        assertEquals(1, listed.get(1).getId());
        assertEquals("category 1", listed.get(1).getName());
        assertEquals(2, listed.get(1).getChannelTypeId());
        categories.close();
    }

    @Test
    public void existsDecidesBetweenUpdateAndInsert() {
        ChannelDao channels = new ChannelDao(context);
        CategoryDao categories = new CategoryDao(context);
        CategoryTypeDao types = new CategoryTypeDao(context);
        channels.open();
        categories.open();
        types.open();
        int open = openResources();

        Channel channel = channel(2, 1, 5, 0, 2, OLD);
        channels.update(channel); // no row: nothing is created
        assertFalse(channels.exists(2));
        channels.insert(channel);
        channels.insert(channel(5, 1, 5, 0, 1, OLD));
        assertTrue(channels.exists(2));
        channel.setName("renamed");
        channels.update(channel);
        assertEquals("channel 5", channels.getAll().get(0).getName());
        assertEquals("renamed", channels.getAll().get(1).getName());

        Category category = category(2, 1, 2, 1, OLD);
        categories.update(category);
        assertFalse(categories.exists(2));
        categories.insert(category);
        assertTrue(categories.exists(2));
        category.setName("renamed");
        categories.update(category);
        assertEquals("renamed", categories.getAll().get(0).getName());

        CategoryType type = new CategoryType();
        type.setTypeId(3);
        type.setLastUpdate(OLD);
        types.update(type);
        assertFalse(types.exists(3));
        types.insert(type);
        assertTrue(types.exists(3));
        assertFalse(types.exists(4));
        type.setLastUpdate(NEW);
        types.update(type);
        assertEquals(NEW, types.getLastUpdate());
        assertEquals(open, openResources()); // every look-up closed its cursor

        types.close();
        categories.close();
        channels.close();
    }

    @Test
    public void lastUpdateIsNullOnAnEmptyTableAndTheNewestOtherwise() {
        ChannelDao channels = new ChannelDao(context);
        CategoryDao categories = new CategoryDao(context);
        CategoryTypeDao types = new CategoryTypeDao(context);
        channels.open();
        categories.open();
        types.open();
        assertNull(channels.getLastUpdate());
        assertNull(categories.getLastUpdate());
        assertNull(types.getLastUpdate());

        channels.insert(channel(1, 1, 5, 0, 1, NEW));
        channels.insert(channel(2, 1, 5, 0, 2, OLD));
        categories.insert(category(1, 1, 2, 1, OLD));
        categories.insert(category(2, 1, 2, 2, NEW));
        for (String lastUpdate : new String[] {OLD, NEW}) {
            CategoryType type = new CategoryType();
            type.setTypeId(lastUpdate.equals(OLD) ? 1 : 2);
            type.setLastUpdate(lastUpdate);
            types.insert(type);
        }
        assertEquals(NEW, channels.getLastUpdate());
        assertEquals(NEW, categories.getLastUpdate());
        assertEquals(NEW, types.getLastUpdate());
        types.close();
        categories.close();
        channels.close();
    }

    @Test
    public void showsAreFoundAndDeletedBySourceUrl() {
        ShowDao shows = new ShowDao(context);
        shows.open();
        int open = openResources();
        assertNull(shows.getAll());
        for (String name : new String[] {"a", "b"}) {
            FeedItem item = new FeedItem();
            item.setName(name);
            item.setSourceUrl("http://service.example/stream/" + name + ".mp3");
            shows.insert(Utils.toChannel(item));
        }
        assertTrue(shows.existsBySourceUrl("http://service.example/stream/a.mp3"));
        assertFalse(shows.existsBySourceUrl("http://service.example/stream/c.mp3"));
        shows.deleteBySourceUrl("http://service.example/stream/a.mp3");
        assertFalse(shows.existsBySourceUrl("http://service.example/stream/a.mp3"));
        List<Channel> left = shows.getAll();
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getName());
        assertEquals("http://service.example/stream/b.mp3", left.get(0).getSourceUrl());
        assertEquals(ChannelAdapter.selectedChannelId, left.get(0).getId());
        assertEquals(open, openResources());
        shows.close();
    }

    @Test
    public void imagesRoundTripByUrl() throws Exception {
        ImageDao images = new ImageDao(context);
        images.open();
        int open = openResources();
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/images/ch1.png"));
        CachedImage image = new CachedImage();
        image.setUrl("http://service.example/images/ch1.png");
        image.setData(png);
        images.insert(image);
        CachedImage failed = new CachedImage();
        failed.setUrl("http://service.example/images/none.png");
        images.insert(failed); // a row with no data

        CachedImage found = images.findByUrl("http://service.example/images/ch1.png");
        assertArrayEquals(png, found.getData());
        assertNotNull(found.decodeBitmap());
        assertNull(images.findByUrl("http://service.example/images/none.png").decodeBitmap());
        assertNull(images.findByUrl("http://service.example/images/ch2.png"));
        images.delete(image);
        assertNull(images.findByUrl("http://service.example/images/ch1.png"));
        assertEquals(open, openResources());
        images.close();
    }

    /** Cursors and other closeable resources opened and not closed so far. */
    static int openResources() {
        return ShadowCloseGuard.getErrors().size();
    }

    static Channel channel(int id, int status, int category, int favourite, int order, String lastUpdate) {
        Channel channel = new Channel();
        channel.setId(id);
        channel.setName("channel " + id);
        channel.setStatusId(status);
        channel.setCategoryId(category);
        channel.setStatusFavourite(favourite);
        channel.setOrder(order);
        channel.setSourceUrl("http://service.example/stream/" + id + ".mp3");
        channel.setLastUpdate(lastUpdate);
        return channel;
    }

    static Category category(int id, int status, int channelType, int order, String lastUpdate) {
        Category category = new Category();
        category.setId(id);
        category.setName("category " + id);
        category.setStatusId(status);
        category.setChannelTypeId(channelType);
        category.setOrder(order);
        category.setLastUpdate(lastUpdate);
        return category;
    }

    static String ids(List<Channel> channels) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Channel channel : channels) {
            ids.add(channel.getId());
        }
        return ids.toString();
    }
}

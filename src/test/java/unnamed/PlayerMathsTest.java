package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The arithmetic of the player's progress bar, seek, sleep-timer dialog and next/previous. */
public class PlayerMathsTest {

    @Test
    public void progressAndSeekPositionConvertBothWays() {
        assertEquals(50, Utils.calculateProgress(18000000, 36000000));
        assertEquals(99, Utils.calculateProgress(35999999, 36000000)); // rounds down
        assertEquals(0, Utils.calculateProgress(5000, 0)); // duration not known yet
        assertEquals(0, Utils.calculateProgress(5000, -1)); // a live stream
        assertEquals(18000000, Utils.progressToPosition(50, 36000000)); // 100 * 36,000,000 passes int
        assertEquals(36000000, Utils.progressToPosition(100, 36000000));
    }

    @Test
    public void sleepTimerMinutesAndDurationLabels() {
        assertEquals(30, Utils.getMinutePart(5400000)); // 1h30
        assertEquals(0, Utils.getMinutePart(3659000)); // the hour holds the 60th minute
        assertEquals(59, Utils.getMinutePart(3599999));
        assertEquals("00:00", TimeUtils.formatDuration(0));
        assertEquals("00:59", TimeUtils.formatDuration(59999)); // cut to whole seconds
        assertEquals("59:59", TimeUtils.formatDuration(3599999));
        assertEquals("01:02:05", TimeUtils.formatDuration(3725000));
        assertEquals("25:00:00", TimeUtils.formatDuration(90000000));
    }

    static Channel channel(int id, String url) {
        Channel channel = new Channel();
        channel.setId(id);
        channel.setSourceUrl(url);
        return channel;
    }

    @Test
    public void channelsAreFoundByIdAndShowsByStreamUrl() {
        List<Channel> channels = Arrays.asList(channel(1, "a"), channel(3, "b"), channel(2, "c"));
        assertEquals(1, Utils.indexOfChannel(channel(3, "x"), channels));
        assertEquals(-1, Utils.indexOfChannel(channel(4, "b"), channels));
        FeedItem show = new FeedItem();
        show.setSourceUrl("b");
        List<FeedItem> shows = Arrays.asList(new FeedItem(), show);
        shows.get(0).setSourceUrl("a");
        assertEquals(1, Utils.indexOfShow(channel(ChannelAdapter.selectedChannelId, "b"), shows));
        assertEquals(-1, Utils.indexOfShow(channel(ChannelAdapter.selectedChannelId, "z"), shows));
    }
}

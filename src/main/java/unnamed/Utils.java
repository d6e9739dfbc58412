package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Helpers shared by the screens, the services and the request builders.
 */
public final class Utils {

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Downloads and decodes an image. Returns null when the download or the decoding fails.
     */
    public static Bitmap loadBitmap(String url) {
        try {
            InputStream in = new URL(url).openConnection().getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes a value for one comma-separated field of a request path.
     */
    public static String encode(String value) {
        return Uri.encode(value);
    }

    /**
     * The request time that every request carries with its signature.
     */
    public static String getDateSign() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * Signs a request: the MD5 of the API user, the date sign and the API secret, in hex.
     */
    public static String sign(String dateSign) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (ApiCredentials.apiUser + dateSign + ApiCredentials.apiSecret).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent of the position in the duration, 0 when the duration is unknown.
     */
    public static int calculateProgress(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        return (int) (position * 100 / duration);
    }

    /**
     * Position in milliseconds for a progress percent of the duration.
     */
    public static int progressToPosition(int progress, int duration) {
        return (int) ((long) progress * duration / 100);
    }

    /**
     * The minutes within the hour of a duration in milliseconds: 5,400,000 ms gives 30.
     */
    public static int getMinutePart(long millis) {
        return (int) (millis / 60000 % 60);
    }

    /**
     * Index of the channel with the same id, or -1.
     */
    public static int indexOfChannel(Channel channel, List<Channel> channels) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == channel.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the listened show with the same stream URL, or -1. Shows all share one id.
     */
    public static int indexOfShow(Channel channel, List<FeedItem> shows) {
        for (int i = 0; i < shows.size(); i++) {
            if (shows.get(i).getSourceUrl().equals(channel.getSourceUrl())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A listened show as a channel, under ChannelAdapter.selectedChannelId so that it plays in
     * PLayerServiceListended. The fields are mapped as JsonParser.parseListenedCategories fills them.
     */
    public static Channel toChannel(FeedItem item) {
        Channel channel = new Channel();
        channel.setId(ChannelAdapter.selectedChannelId);
        channel.setName(item.getName());
        channel.setDescription(item.getDescription());
        channel.setIconPath(item.getIconUrl());
        channel.setSourceUrl(item.getSourceUrl());
        return channel;
    }
}

/*
 * Each builder gets a fresh date sign from Utils, signs it, and joins the identifier, the date
 * sign and the signature with commas after a fixed service path. The channel id is inserted as it
 * is, while string keys pass through Utils.encode first.
 */
package unnamed;

/**
 * Builds API URLs for the radio backend.
 */
public final class RadioUrls {

    public static String buildScheduleUrl(int channelId) {
        String dateSign = Utils.getDateSign();
        // The same dateSign value is both signed and appended, so the two parts of one URL always
        // agree.
        String signature = Utils.sign(dateSign);
        return "http://service.example/Service.svc/ListChanelSchedulesToDay/"
                + channelId + "," + dateSign + "," + signature;
    }


    public static String buildCategoryTypesUrl(String originalKey) {
        String dateSign = Utils.getDateSign();
        String signature = Utils.sign(dateSign);
        return "http://service.example/Service.svc/CategoryTypesSync/" + Utils.encode(originalKey)
                + "," + dateSign + "," + signature;
    }

    public static String buildCategoriesUrl(String originalKey) {
        String dateSign = Utils.getDateSign();
        String signature = Utils.sign(dateSign);
        return "http://service.example/Service.svc/CategoriesSync/" + Utils.encode(originalKey) +
                "," + dateSign + "," + signature;
    }

    /**
     * Here the path segment is a device id rather than a key, but it goes through the same
     * encoding and signing.
     */
    public static String buildAdInfoUrl(String deviceId) {
        String dateSign = Utils.getDateSign();
        String signature = Utils.sign(dateSign);
        return "http://service.example/Service.svc/Ads_GetInfo/" + Utils.encode(deviceId) +
                "," + dateSign + "," + signature;
    }

    public static String buildChannelsUrl(String originalKey) {
        String dateSign = Utils.getDateSign();
        String signature = Utils.sign(dateSign);
        return "http://service.example/Service.svc/ChanelsSync/" + Utils.encode(originalKey) +
                "," + dateSign + "," + signature;
    }
}

/*
 * Holds one channel row as plain fields with a getter and setter each. ChannelDao copies all
 * fourteen fields to and from the Channel table and rebuilds objects from query results. Ints
 * start at -1, except statusFavourite, which starts at 0, and Strings start at "".
 */
package unnamed;

public final class Channel {
    private String backgroundPath = "";
    /**
     * ChannelDao.getByCategory matches this against Category.getId().
     */
    private int categoryId = -1;
    private String createDateTime = "";
    private String description = "";
    private int hitCounter = -1;
    private int hot = -1;
    private int id = -1;
    /**
     * Stored as text; ChannelDao.getLastUpdate takes the MAX of it, comparing values as strings.
     */
    private String lastUpdate = "";
    private String name = "";
    /**
     * Sort key, ascending, for every ChannelDao list query.
     */
    private int order = -1;
    /**
     * Starts at 0 rather than -1. ChannelDao.getFavourites returns only rows where this is 1, so a
     * new Channel is not a favourite until it is set to 1.
     */
    private int statusFavourite = 0;
    /**
     * ChannelDao's list queries return only rows where this is 1.
     */
    private int statusId = -1;
    private String iconPath = "";
    private String sourceUrl = "";

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getStatusId() {
        return this.statusId;
    }

    public final void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public final int getCategoryId() {
        return this.categoryId;
    }

    public final void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public final int getHitCounter() {
        return this.hitCounter;
    }

    public final void setHitCounter(int hitCounter) {
        this.hitCounter = hitCounter;
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public final String getSourceUrl() {
        return this.sourceUrl;
    }

    public final void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public final int getStatusFavourite() {
        return this.statusFavourite;
    }

    public final void setStatusFavourite(int statusFavourite) {
        this.statusFavourite = statusFavourite;
    }

    public final int getHot() {
        return this.hot;
    }

    public final void setHot(int hot) {
        this.hot = hot;
    }

    public final String getCreateDateTime() {
        return this.createDateTime;
    }

    public final void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public final String getBackgroundPath() {
        return this.backgroundPath;
    }

    public final void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public final String getLastUpdate() {
        return this.lastUpdate;
    }

    public final void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final int getOrder() {
        return this.order;
    }

    public final void setOrder(int order) {
        this.order = order;
    }
}

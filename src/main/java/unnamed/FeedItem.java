package unnamed;

/**
 * One listened show of a category. Strings default to "" and categoryId to -1. categoryId and time
 * have setters but no getters, so this class never hands them back out.
 */
public final class FeedItem {
    private String sourceUrl = "";
    private String name = "";
    private int categoryId = -1;
    private String iconUrl = "";
    private String time = "";
    private String description = "";

    public final void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final String getSourceUrl() {
        return this.sourceUrl;
    }

    public final void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}

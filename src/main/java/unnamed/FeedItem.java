package unnamed;

/**
 * One feed entry. Strings default to "" and rank to -1. rank and thumbnail have setters but no
 * getters, so this class never hands them back out.
 */
public final class FeedItem {
    private String author = "";
    private String link = "";
    private int rank = -1;
    private String summary = "";
    private String thumbnail = "";
    private String title = "";

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getLink() {
        return this.link;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }
}

package unnamed;

/**
 * Search parameters held as given, with no validation in any setter. Defaults are engine "google",
 * resultCount 10, startIndex -1 and "" for every other String.
 */
public final class SearchConfig {
    private String country = "";
    private String dateRestrict = "";
    private String engine = "google";
    private String fileType = "";
    private String keyword = "";
    private String language = "";
    /**
     * Defaults to 10; the setter accepts zero or negative values unchanged.
     */
    private int resultCount = 10;
    private String siteFilter = "";
    private String sortOrder = "";
    /**
     * -1 is the default until a caller sets a start position.
     */
    private int startIndex = -1;
    private String url = "";

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getSiteFilter() {
        return this.siteFilter;
    }

    public final void setSiteFilter(String siteFilter) {
        this.siteFilter = siteFilter;
    }

    public final int getResultCount() {
        return this.resultCount;
    }

    public final void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public final String getSortOrder() {
        return this.sortOrder;
    }

    public final void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final String getDateRestrict() {
        return this.dateRestrict;
    }

    public final void setDateRestrict(String dateRestrict) {
        this.dateRestrict = dateRestrict;
    }

    public final String getFileType() {
        return this.fileType;
    }

    public final void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public final String getEngine() {
        return this.engine;
    }

    public final void setEngine(String engine) {
        this.engine = engine;
    }

    public final int getStartIndex() {
        return this.startIndex;
    }

    public final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public final String getCountry() {
        return this.country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getKeyword() {
        return this.keyword;
    }

    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }
}

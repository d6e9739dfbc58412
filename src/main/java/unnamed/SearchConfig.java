/*
 * Keeps each ad setting in its own field behind a getter and setter. No value is derived from
 * another, so changing one field changes only what its own getter returns.
 */
package unnamed;

/**
 * The ad settings that the backend's Ads_GetInfo answers with, held as given, with no validation in
 * any setter. Defaults are partnerName "google", adId 10, startIndex -1 and "" for every other String.
 */
public final class SearchConfig {
    private String country = "";
    private String adLink = "";
    private String partnerName = "google";
    private String adName = "";
    private String keyword = "";
    private String language = "";
    private int adId = 10;
    private String adDesc = "";
    private String adImage = "";
    private int startIndex = -1;
    private String adComment = "";

    public final String getAdComment() {
        return this.adComment;
    }

    public final void setAdComment(String adComment) {
        this.adComment = adComment;
    }

    public final String getAdDesc() {
        return this.adDesc;
    }

    public final void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public final int getAdId() {
        return this.adId;
    }

    public final void setAdId(int adId) {
        this.adId = adId;
    }

    public final String getAdImage() {
        return this.adImage;
    }

    public final void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public final String getAdLink() {
        return this.adLink;
    }

    public final void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public final String getAdName() {
        return this.adName;
    }

    public final void setAdName(String adName) {
        this.adName = adName;
    }

    public final String getPartnerName() {
        return this.partnerName;
    }

    public final void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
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

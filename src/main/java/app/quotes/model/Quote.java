/*
 * Serializable record of one quote: its ids, category name, image, text, and its counters kept as
 * strings. After construction, only the like count, liked state and view count can change, through
 * their setters. Every other field is fixed by the constructor.
 */
package app.quotes.model;

import java.io.Serializable;

public class Quote implements Serializable {
    private String id, catId, categoryName, imageUrl, imageName, text, totalLikes, totalViews, totalDownloads;
    /**
     * Boxed, so a null passed to the constructor is kept and returned as null by isLiked; setLiked
     * always stores true or false.
     */
    private Boolean liked;

    public Quote(String id, String catId, String categoryName, String imageUrl, String imageName, String text,
                 String totalLikes, Boolean liked, String totalViews, String totalDownloads) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
        this.text = text;
        this.totalLikes = totalLikes;
        this.liked = liked;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public String getText() {
        return text;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public Boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    /**
     * Lists only the id, category id, image name and text, leaving the counters, URL and category
     * name out.
     */
    @Override
    public String toString() {
        return "Quote{id=" + id + ", catId=" + catId + ", image=" + imageName + ", text=" + text + "}";
    }
}

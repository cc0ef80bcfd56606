/*
 * Serializable holder for a category's id, name and two image strings, all set only by the
 * constructor.
 */
package app.quotes.model;

import java.io.Serializable;

public class Category implements Serializable {
    private String id, name, imageUrl, imageName;

    public Category(String id, String name, String imageUrl, String imageName) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName; the upload spinners read category names through this
     * method.
     */
    public String getTitle() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageName() {
        return imageName;
    }
}

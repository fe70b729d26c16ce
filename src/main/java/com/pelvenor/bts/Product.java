/*
 * Mutable data for one video entry: a display name, a play link and a drawable resource id. The
 * constructor takes the name, then the link, then the image, which differs from the field order.
 */
package com.pelvenor.bts;

public class Product {

    String playLink;
    int imageRes;
    String name;

    public Product(String name, String playLink, int imageRes) {
        this.name = name;
        this.playLink = playLink;
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}

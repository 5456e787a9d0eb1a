/*
 * Carries one image record: the poster's id and names, the aeropediaCompanyId, the image path,
 * thumbs-up, thumbs-down and share counts, optional coordinates, a creation time and two flags,
 * likedByUser and dislikedByUser. Unlike the other entity classes, it implements Serializable and
 * has a setter for every field, so an instance can be passed in serialized form and changed in
 * place.
 */
package com.elrimex.aeropedia.classes;

import java.io.Serializable;

/**
 * Serialization needs every field to be serializable. All of them are primitives, String or boxed
 * numbers, so any new field must also be of a serializable type.
 */
public class OperatorImage implements Serializable {

    private int id;
    private int userId;
    private String userFirstName;
    private String userLastName;
    private int aeropediaCompanyId;
    private String imagePath;
    private int thumbsUpQuantity;
    private int thumbsDownQuantity;
    private int shareQuantity;
    /**
     * Latitude and longitude are boxed Double, so they can hold null when an image has no
     * location; callers must check before unboxing.
     */
    private Double latitude;
    private Double longitude;
    /**
     * A boxed Long, so it can also be null; unboxing it without a check would throw.
     */
    private Long createdAt;
    /**
     * The two flags are set independently: setLikedByUser does not clear dislikedByUser, so
     * callers keep the pair consistent themselves.
     */
    private boolean likedByUser;
    private boolean dislikedByUser;

    public OperatorImage(
            int id,
            int userId,
            String userFirstName,
            String userLastName,
            int aeropediaCompanyId,
            String imagePath,
            int thumbsUpQuantity,
            int thumbsDownQuantity,
            int shareQuantity,
            Double latitude,
            Double longitude,
            Long createdAt,
            boolean likedByUser,
            boolean dislikedByUser
    ) {
        this.id = id;
        this.userId = userId;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
        this.aeropediaCompanyId = aeropediaCompanyId;
        this.imagePath = imagePath;
        this.thumbsUpQuantity = thumbsUpQuantity;
        this.thumbsDownQuantity = thumbsDownQuantity;
        this.shareQuantity = shareQuantity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.createdAt = createdAt;
        this.likedByUser = likedByUser;
        this.dislikedByUser = dislikedByUser;
    }

    public int getId() {
        return id;
    }

    public int getAeropediaCompanyId() {
        return aeropediaCompanyId;
    }

    public int getThumbsUpQuantity() {
        return thumbsUpQuantity;
    }

    public int getThumbsDownQuantity() {
        return thumbsDownQuantity;
    }

    public int getShareQuantity() {
        return shareQuantity;
    }

    public int getUserId() {
        return userId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    /**
     * Returns the primitive field autoboxed to Boolean, so the result is never null even though
     * the return type allows it.
     */
    public Boolean getLikedByUser() {
        return likedByUser;
    }

    public Boolean getDislikedByUser() {
        return dislikedByUser;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public void setDislikedByUser(boolean dislikedByUser) {
        this.dislikedByUser = dislikedByUser;
    }

    public void setAeropediaCompanyId(int aeropediaCompanyId) {
        this.aeropediaCompanyId = aeropediaCompanyId;
    }

    /**
     * The counters are overwritten, not incremented, so a caller that changes a vote computes the
     * new totals itself.
     */
    public void setThumbsUpQuantity(int thumbsUpQuantity) {
        this.thumbsUpQuantity = thumbsUpQuantity;
    }

    public void setThumbsDownQuantity(int thumbsDownQuantity) {
        this.thumbsDownQuantity = thumbsDownQuantity;
    }

    public void setShareQuantity(int shareQuantity) {
        this.shareQuantity = shareQuantity;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }
}

/*
 * Gson model of one location entry with a name, an image URL, a range image and a location, each
 * tied to the JSON key of the same name; absent keys leave null, and with no setters only
 * deserialisation fills them.
 */
package com.cybeno.secure.ui.location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationItem {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("rangeImg")
    @Expose
    private String rangeImg;
    @SerializedName("location")
    @Expose
    private String location;

    public String getName() {
        return this.name;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getRangeImg() {
        return this.rangeImg;
    }

    public String getLocation() {
        return this.location;
    }
}

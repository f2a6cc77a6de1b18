/*
 * Gson model for the location response: maps the JSON "locations" array to data, which stays null
 * when the key is absent.
 */
package com.cybeno.secure.ui.location;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationMain {

    @SerializedName("locations")
    @Expose
    List<LocationItem> data = null;

    public List<LocationItem> getData() {
        return data;
    }
}

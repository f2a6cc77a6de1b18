/*
 * Home-screen operations for reading and showing the connection mode and for setting the location
 * image.
 */
package com.cybeno.secure.ui.home;

public interface DataCommunication {
    String getMode();

    void setLocationimage(String imageUrl);

    void setMode(String mode);

    void setModeVisible(boolean visible);
}

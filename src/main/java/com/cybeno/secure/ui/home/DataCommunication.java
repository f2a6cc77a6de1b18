package com.cybeno.secure.ui.home;

public interface DataCommunication {
    String getMode();

    void setLocationimage(String str);

    void setMode(String str);

    void setModeVisible(boolean z);
}

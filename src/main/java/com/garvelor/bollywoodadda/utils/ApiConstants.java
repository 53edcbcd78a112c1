package com.garvelor.bollywoodadda.utils;

public class ApiConstants {

    /**
     * Where the app's backend is: the one setting for it. Each path below is joined to it.
     */
    public static String BASE_URL = "http://localhost:18089/";

    public enum API_ADDRESS {
        UPDATE_DEVICE_TOKEN("update_device_token"),
        GET_ASSET("get_asset"),
        RECOMMENDATIONS("recommendations"),
        ADD_TO_PLAYLIST("add_to_playlist");

        public final String path;

        API_ADDRESS(String path) {
            this.path = path;
        }
    }
}

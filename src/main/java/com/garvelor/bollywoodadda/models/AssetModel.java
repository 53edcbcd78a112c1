package com.garvelor.bollywoodadda.models;

/**
 * One asset as the server sends it. type is one of livetv, vod, movie or episode.
 */
public class AssetModel {
    public String type;
    public String channel_name;
    public String title;
    public String code;
    public String contentType;
    public String name;
    public String content_availability;
    public String advertisement_url;
}

package com.garvelor.bollywoodadda.models;

/**
 * The server's answer for one charge code: result is the play URL.
 */
public class AssetResponseModel {
    public String result;
    public AssetModel assetData;
}

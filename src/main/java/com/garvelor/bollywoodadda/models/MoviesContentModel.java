package com.garvelor.bollywoodadda.models;

import java.util.ArrayList;

/**
 * A list of assets, such as the recommendations for the asset playing.
 */
public class MoviesContentModel {
    public ArrayList<AssetModel> result;
}

package com.garvelor.bollywoodadda.interfaces;

/**
 * Answers of ApiCall, on the main thread. requestCode is the one the request was made with.
 */
public interface ApiResponseListener {
    void onResponse(String response, int requestCode);

    void onError(String error, int requestCode);
}

package cn.alletia.nga.network;

import cn.alletia.nga.network.response.HttpResponse;

/**
 * onResponse for any status the server answers; onError when no answer arrives.
 */
public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onError(Exception e);
}

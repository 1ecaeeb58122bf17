package com.lorvitor.teacher.network;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import retrofit.RestAdapter;

/**
 * Builds a new RestAdapter on every call. The endpoint is read from the "teacher.server" system
 * property each time, so changing it affects only later calls.
 */
public class HttpClient<T> {

    public static <T> T getInstance(Class<T> data) {
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(
                RestAdapter.LogLevel.NONE).setEndpoint(System.getProperty("teacher.server", "http://203.0.113.1:8080"))
                .build();
        // Retrofit turns the given interface into the service. Logging is NONE, so requests and
        // responses are not printed.
        T service = restAdapter.create(data);
        return service;
    }

    /** Qiniu's uploader, sent to the server named by the "teacher.server" setting when it is set. */
    public static UploadManager getUploadManager() {
        String server = System.getProperty("teacher.server");
        if (server == null) return new UploadManager();
        ServiceAddress address = new ServiceAddress(server);
        // The same address fills both Zone slots, so uploads have only that one host.
        return new UploadManager(new Configuration.Builder().zone(new Zone(address, address)).build());
    }

    /** The address uploads are read from: that server's /files/ when "teacher.server" is set. */
    public static String getMediaHeader(String header) {
        String server = System.getProperty("teacher.server");
        // If "teacher.server" is "S", the result is "S/files/". A property that ends in "/" yields
        // a double slash.
        return server == null ? header : server + "/files/";
    }
}

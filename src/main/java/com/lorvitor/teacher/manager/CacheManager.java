/*
 * Caches one FindClassApi.FindClassResponse as JSON in shared preferences under a single fixed
 * key. saveClassInfo serializes it with the application Gson, getClassInfo parses it back, and
 * clearClassInfo stores an empty string, which getClassInfo then returns as null.
 */
package com.lorvitor.teacher.manager;

import com.lorvitor.teacher.GrainApplication;
import com.lorvitor.teacher.api.student.FindClassApi;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;

public class CacheManager {

    private static final String CACHE_MANAGER_CLASS_INFO = "CACHE_MANAGER_CLASS_INFO";

    public void saveClassInfo(FindClassApi.FindClassResponse response) {
        // Each save replaces the previous entry.
        SharedPreferencesUtil.putString(CACHE_MANAGER_CLASS_INFO, GrainApplication.getInstance().getGson().toJson(response));
    }

    public FindClassApi.FindClassResponse getClassInfo() {
        String json = SharedPreferencesUtil.getString(CACHE_MANAGER_CLASS_INFO);
        FindClassApi.FindClassResponse response = null;
        if (!json.isEmpty()) {
            response = GrainApplication.getInstance().getGson().fromJson(json, FindClassApi.FindClassResponse.class);
        }
        return response;
    }

    public void clearClassInfo() {
        SharedPreferencesUtil.putString(CACHE_MANAGER_CLASS_INFO, "");
    }
}

/*
 * Process-wide application object: onCreate publishes itself through getInstance, which other code
 * uses as a Context for preferences and the cache folder, and copies the build's debuggable flag
 * into AppConfig.debug. The login result lives only in memory, while saveKeys writes the whole key
 * list as one JSON string under SHARED_KEYS.
 */
package com.lorbenia.xingchengka.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.List;

import lib.app.base.bean.PersonKeyVo;
import lib.app.base.bean.UuidResponse;
import lib.app.base.config.AppConfig;
import lib.app.base.config.ConfigKeys;
import lib.app.base.util.SpUtil;
import lib.json.mapper.JsonMapper;

/**
 * The application: holds the current login result and keeps the downloaded shared keys.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private UuidResponse uuidResponse;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything calls getInstance; until then getInstance returns null.
        instance = this;
        // Bitwise test of the manifest's debuggable flag, so a release build gives false.
        AppConfig.debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public UuidResponse getUuidResponse() {
        return uuidResponse;
    }

    public void setUuidResponse(UuidResponse uuidResponse) {
        this.uuidResponse = uuidResponse;
    }

    public void saveKeys(List<PersonKeyVo> keys) {
        // Replaces any list stored earlier rather than adding to it; SpUtil stores the JSON
        // through its string branch.
        SpUtil.put(ConfigKeys.SHARED_KEYS, JsonMapper.toJson(keys));
    }
}

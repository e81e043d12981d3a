/*
 * Handles the result intents of a contact check on the IntentService worker thread. Each intent
 * goes to the Contact Shield engine, and the engine's callback stores the finish time and posts a
 * ContactResult on the EventBus. The engine is created once in onCreate and reused for every
 * intent that follows.
 */
package com.huawei.hms.contactshield;

import android.app.IntentService;
import android.content.Intent;

import lib.app.base.bean.ContactResult;
import lib.app.base.config.ConfigKeys;
import lib.app.base.util.DebugLog;
import lib.app.base.util.SpUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 接触检查,这里开发者可以做一些自己的处理,demo只是简单记录了时间及接触结果
 */
public class BackgroundContackCheckingIntentService extends IntentService {
    /**
     * Handles the result intents from the contact engine. It records when a check finished and
     * posts a ContactResult on the EventBus.
     */
    private static final String TAG = "ContactShield_BackgroundContackCheckingIntentService";
    private ContactShieldEngine contactEngine;

    public BackgroundContackCheckingIntentService() {
        // TAG is passed to IntentService, which uses it as the name of its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent call, so contactEngine is set by the time an
        // intent arrives. One engine serves every intent while the service lives.
        contactEngine = ContactShield.getContactShieldEngine(this);
        DebugLog.log(TAG, "BackgroundContackCheckingIntentService onCreate");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log(TAG, "BackgroundContackCheckingIntentService onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A new ContactResult is made for each intent and starts with hasContact false. Each
            // callback sets the flag and then posts this same object.
            ContactResult contactResult = new ContactResult();
            contactResult.hasContact = false;
            contactEngine.handleIntent(intent, new ContactShieldCallback() {
                @Override
                public void onHasContact(String token) {
                    // The finish time is stored in milliseconds since the epoch under
                    // LAST_CHECK_TIME, before the has-contact result is posted.
                    SpUtil.put(ConfigKeys.LAST_CHECK_TIME, System.currentTimeMillis());
                    DebugLog.log(TAG, "计算结束，有接触。。。。。。。onHasContact");
                    contactResult.hasContact = true;
                    EventBus.getDefault().post(contactResult);
                }

                @Override
                public void onNoContact(String token) {
                    // The no-contact path sets the flag to false and posts first, then saves the
                    // time.
                    contactResult.hasContact = false;
                    EventBus.getDefault().post(contactResult);
                    SpUtil.put(ConfigKeys.LAST_CHECK_TIME, System.currentTimeMillis());
                    DebugLog.log("计算结束，没有接触");
                }
            });
        }
    }

}

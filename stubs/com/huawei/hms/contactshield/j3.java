// Stand-in for the contact-shield SDK's ContactShieldEngine implementation: runs every call
// through the persist engine singleton that CSPersistService serves. No radio data is heard
// here, so a key-file check always reports no contact.
package com.huawei.hms.contactshield;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class j3 extends ContactShieldEngine {
    private static final String TAG = "ContactShieldEngineImpl";

    /**
     * Extra of the result intent holding the token passed to putSharedKeyFiles.
     */
    public static final String EXTRA_TOKEN = "contact_token";

    private final Context context;

    /**
     * The option carries no settings, so it is not kept.
     */
    public j3(Context context, k3 option) {
        this.context = context;
    }

    public j3(Activity activity, k3 option) {
        this((Context) activity, option);
    }

    private static com.huawei.hms.nearby.contactshield.ContactShieldEngine engine() {
        return com.huawei.hms.nearby.contactshield.ContactShieldEngine.getInstance();
    }

    @Override
    public Task<Void> startContactShield(ContactShieldSetting setting) {
        return startContactShield(null, setting);
    }

    @Override
    public Task<Void> startContactShield(PendingIntent intent, ContactShieldSetting setting) {
        // The setting is only logged; the SDK applies its incubation period when it matches
        // contacts, and no matching happens in this stub.
        String pkg = context.getPackageName();
        Logger.debug(TAG, "startContactShield " + pkg + ", " + setting);
        final Exception[] error = new Exception[1];
        engine().startEngine(pkg, (code, reason) -> error[0] = new IllegalStateException(code + ": " + reason));
        if (error[0] != null) {
            return Task.forException(error[0]);
        }
        engine().setIntent(intent);
        TaskStore.saveTask(pkg);
        ContactTaskManager.getInstance().addTask(pkg, intent);
        return Task.forResult(null);
    }

    @Override
    public Task<Void> stopContactShield() {
        engine().stopEngine();
        engine().setIntent(null);
        TaskStore.clearTask();
        return Task.forResult(null);
    }

    @Override
    public Task<Boolean> isContactShieldRunning() {
        return Task.forResult(engine().isRunning());
    }

    @Override
    public Task<Void> putSharedKeyFiles(List<File> infoList, DiagnosisConfiguration configuration, String token) {
        return putSharedKeyFiles(engine().getIntent(), infoList, configuration, token);
    }

    @Override
    public Task<Void> putSharedKeyFiles(PendingIntent intent, List<File> infoList, DiagnosisConfiguration configuration, String token) {
        try {
            // The files are read only so that an unreadable one fails the task; the SDK also
            // matches their keys against the keys heard nearby, which this stub never does.
            for (File file : infoList) {
                Files.readAllBytes(file.toPath());
            }
        } catch (IOException e) {
            return Task.forException(e);
        }
        if (intent == null) {
            return Task.forException(new IllegalStateException("no PendingIntent to send the result to"));
        }
        Intent fillIn = new Intent(ACTION_ON_NO_CONTACT).putExtra(EXTRA_TOKEN, token);
        try {
            intent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            return Task.forException(e);
        }
        return Task.forResult(null);
    }

    @Override
    public Task<List<ContactDetail>> getContactDetail(String token) {
        // This stub always returns an empty list, whatever the token; the SDK returns the contacts
        // found by the check that used that token.
        return Task.forResult(new ArrayList<>());
    }

    @Override
    public Task<List<ContactWindow>> getContactWindow(String token) {
        return Task.forResult(new ArrayList<>());
    }

    @Override
    public Task<Void> clearData() {
        engine().clearKeys();
        return Task.forResult(null);
    }

    @Override
    public Task<ContactSketch> getContactSketch(String token) {
        return Task.forResult(new ContactSketch());
    }

    @Override
    public Task<List<PeriodicKey>> getPeriodicKey() {
        return Task.forResult(engine().getPeriodicKeys());
    }

    @Override
    public void handleIntent(Intent intent, ContactShieldCallback callback) {
        String token = intent.getStringExtra(EXTRA_TOKEN);
        if (ACTION_ON_HAS_CONTACT.equals(intent.getAction())) {
            callback.onHasContact(token);
        } else if (ACTION_ON_NO_CONTACT.equals(intent.getAction())) {
            callback.onNoContact(token);
        }
    }
}

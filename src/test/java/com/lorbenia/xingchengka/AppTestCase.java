/*
 * Base class for the app's Robolectric tests. Before each test it starts the local server on the
 * port of ServiceUrls.SERVER and resets every AppConfig field, because those statics outlive a
 * single test. Network calls really run on ApiManager's threads, so waitFor alternates between
 * running the main looper and sleeping until a condition holds, while follow and next read the
 * started intents and open the next screen. The other helpers fill the login form, grant
 * permissions, set a SIM, store a login result and collect the texts shown.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import lib.app.base.bean.UuidResponse;
import lib.app.base.config.AppConfig;
import lib.app.base.net.ServiceUrls;
import lib.json.mapper.JsonMapper;

import com.lorbenia.xingchengka.activity.LoginActivity;
import com.lorbenia.xingchengka.application.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, with helpers to follow it from
 * screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The permissions the start flow asks for; the same array is granted and passed back as the
     * result.
     */
    protected static final String[] START_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    protected BackendServer server;
    protected Application app;

    @Before
    public void startApp() {
        // getPort takes the port out of SERVER; the default address gives 18089.
        server = BackendServer.start(URI.create(ServiceUrls.SERVER).getPort());
        app = RuntimeEnvironment.getApplication();
        AppConfig.phone = "";
        AppConfig.uuid = "";
        AppConfig.token = "";
        AppConfig.deviceCheck = false;
        AppConfig.debug = false;
    }

    /**
     * Runs the main looper until the condition holds, while requests go to the server; the clock
     * moves 50 ms a round, so delayed steps come too.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time, after which the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // Moves the fake clock 50 ms and runs any main-thread work now due, such as callbacks
            // ApiManager posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Gives the worker threads real time to finish their network calls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity started, past permission requests. */
    protected static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Permission requests show up as started intents with an action and no component, and are
        // skipped; any other intent ends the loop and is returned.
        while (intent != null && intent.getComponent() == null && intent.getAction().contains("REQUEST_PERMISSIONS")) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Waits for the activity to start the given screen, then opens that screen. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Activity next = follow(from);
        assertEquals(screen, next.getClass());
        return screen.cast(next);
    }

    /** Waits for the activity to start another screen, then opens it. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent found, since nextStarted consumes it.
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        try {
            // Loads the class named by the intent's component and sets it up with that intent, so
            // its extras reach the new screen.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(screen, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start a screen; returns that screen's class name. */
    protected static String next(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        return next[0].getComponent().getClassName();
    }

    /** Logs in by SMS code through LoginActivity, up to the tap on login; returns that screen. */
    protected LoginActivity smsLogin(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        // Clears earlier toasts so the wait below sees only a new one.
        ShadowToast.reset();
        login.findViewById(R.id.txt_getmsg).performClick();
        // The toast shows that the code request reached the server; only then does smsCode have a
        // value.
        waitForToast("短信验证码发送成功");
        ((EditText) login.findViewById(R.id.edt_code)).setText(server.smsCode(phone));
        login.findViewById(R.id.txt_check).performClick();
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    protected void grantStartPermissions() {
        // Granted through the shadow application, so later permission checks pass.
        shadowOf(app).grantPermissions(START_PERMISSIONS);
    }

    /** A SIM of the given operator with the given line number (null: no number). */
    protected void sim(String operator, String number) {
        TelephonyManager manager = app.getSystemService(TelephonyManager.class);
        shadowOf(manager).setSimOperator(operator);
        // A null number leaves the SIM without a line number.
        shadowOf(manager).setLine1Number(number);
    }

    protected static void storeResponse(String json) {
        // Uses the app's own mapper, so a test can put a login result in place without logging in.
        MyApplication.getInstance().setUuidResponse(JsonMapper.fromJson(json, UuidResponse.class));
    }

    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Fails the test when the id is not in the layout.
        assertNotNull(view);
        return view.getText().toString();
    }

    /** All texts shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        // A hidden or gone view cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order, so the texts come out in layout order.
                builder.append(texts(group.getChildAt(i)));
            }
        }
        return builder.toString();
    }
}

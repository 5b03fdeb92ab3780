/*
 * Drives the story bus the way the host app does and reports everything it causes. Method and
 * parameters come from system properties and become an argument array, and the call goes to the
 * bus's async or sync entry depending on the method name. The main looper is then drained, and
 * every activity the host was asked to start is printed with its extras. A login screen among them
 * is built from its intent and its result is handed back to the host, and the looper runs again so
 * the bus can carry on.
 */
package ctrip.android.destination.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.bus.BusObject;
import ctrip.business.login.LoginActivity;

/**
 * Does what the host app does: starts a host screen, creates the bus object and calls the method given as
 * -Dbus.method=... with the parameters given as -Dbus.params=a,b,... (whole numbers are passed to writeStory as Long;
 * a JSON object is one parameter), then prints what came back; the host's login screen answers as a user would.
 * Run: mvn -q test -Dtest=StoryHostExample -Dbus.method=destination_story/listStories
 */
@RunWith(RobolectricTestRunner.class)
public class StoryHostExample {

    @Test
    public void callTheBus() {
        String method = System.getProperty("bus.method", "destination_story/listStories");
        String rawParams = System.getProperty("bus.params", "");
        List<Object> params = new ArrayList<>();
        // Parameter splitting: an empty property gives no parameters, a value starting with "{"
        // stays whole so the commas inside the JSON are not split, and anything else is split on
        // commas, so "a,b" becomes two strings.
        for (String p : rawParams.isEmpty() ? new String[0] : rawParams.startsWith("{") ? new String[]{rawParams} : rawParams.split(",")) {
            // Digit strings become Long only for a method ending in /writeStory, so "12,x" gives
            // [12L, "x"] there, while for listStories "12" stays a String; a number outside the
            // long range makes Long.valueOf throw.
            params.add(method.endsWith("/writeStory") && p.matches("-?\\d+") ? Long.valueOf(p) : p);
        }
        // setup() runs the lifecycle to resumed, so the host is a live activity whose started
        // intents Robolectric records for the loop below.
        CtripBaseActivity host = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        BusObject bus = new DestinationStoryBusObject("destination_story");
        // Only these two methods report through a listener; any other name goes to doDataJob, and
        // its direct return value is printed instead.
        if (method.endsWith("/listStories") || method.endsWith("/deleteStory")) {
            bus.doAsyncDataJob(host, method, new BusObject.AsyncCallResultListener() {
                @Override
                public void asyncCallResult(String code, Object... data) {
                    System.out.println("listener: " + code + " " + JSON.toJSONString(data));
                }
            }, params.toArray());
        } else {
            Object result = bus.doDataJob(host, method, params.toArray());
            System.out.println("returned: " + result);
        }
        // Work the bus posted to the main thread must run before the host's started intents are
        // read, or they would not be queued yet.
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        if (started == null) {
            System.out.println("started: nothing");
        }
        // Started intents are taken one at a time until none remain, so activities started while
        // the host handles the login result are also printed.
        for (; started != null; started = Shadows.shadowOf(host).getNextStartedActivity()) {
            System.out.println("started: " + started.getComponent().getClassName());
            Bundle extras = started.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // A nested Bundle is printed through its toString; every other extra is
                    // serialized to JSON.
                    System.out.println("  extra " + key + " = " + (value instanceof Bundle ? value : JSON.toJSONString(value)));
                }
            }
            if (started.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                // Building the login screen runs its setup, and whatever result it sets there is
                // passed to the host with receiveResult, as the system would on return.
                Activity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
                Shadows.shadowOf(host).receiveResult(started, Shadows.shadowOf(login).getResultCode(), Shadows.shadowOf(login).getResultIntent());
                // The host's reaction to the login result may post work or start more activities,
                // which the enclosing loop then picks up.
                ShadowLooper.idleMainLooper();
            }
        }
    }
}

/*
 * Stand-in for the usage-analytics agent (com.umeng.a.a_2), which cannot be had here. It keeps the
 * members the game calls and records the events it is given, sending nothing anywhere.
 */
package com.umeng.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    /** Events reported so far, as "event" or "event/label". */
    public static final List<String> events = new ArrayList<String>();

    /** Starts a session of the agent. */
    public static void a() {
    }

    public static void a(Context context, String event) {
        events.add(event);
    }

    public static void a(Context context, String event, String label) {
        events.add(event + "/" + label);
    }

    /** The Activity is paused. */
    public static void a(Context context) {
    }

    /** The Activity is resumed. */
    public static void b(Context context) {
    }
}

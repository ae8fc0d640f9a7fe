/*
 * Stand-in for the Facebook SDK's AppEventsLogger: each logged event (name, value, parameters) is
 * kept in EVENTS instead of being sent; a purchase is the event "fb_mobile_purchase" with the
 * amount as value and the currency as parameter "fb_currency".
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the Facebook SDK, which sends logged events to Facebook, each event here is only added to
 * EVENTS; activateApp and deactivateApp do nothing, and newLogger ignores its context.
 */
public class AppEventsLogger {

    public static final class Event {
        public final String name;
        public final Double value;
        public final Bundle parameters;

        Event(String name, Double value, Bundle parameters) {
            this.name = name;
            this.value = value;
            this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        }

        /** name[=value]{parameters, sorted by key} */
        @Override
        public String toString() {
            Map<String, Object> sorted = new TreeMap<>();
            for (String key : parameters.keySet()) {
                sorted.put(key, parameters.get(key));
            }
            return name + (value == null ? "" : "=" + value) + sorted;
        }
    }

    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    public static void activateApp(Application application) {
    }

    public static void deactivateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name) {
        EVENTS.add(new Event(name, null, null));
    }

    public void logEvent(String name, Bundle parameters) {
        EVENTS.add(new Event(name, null, parameters));
    }

    public void logEvent(String name, double valueToSum, Bundle parameters) {
        EVENTS.add(new Event(name, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Bundle all = parameters == null ? new Bundle() : new Bundle(parameters);
        all.putString("fb_currency", currency.getCurrencyCode());
        EVENTS.add(new Event("fb_mobile_purchase", amount.doubleValue(), all));
    }
}

/*
 * Keeps RxJava subscriptions in a process-wide map grouped by a string key, so everything
 * registered under one key can be cancelled together.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

public class SubscriptionUtility {
    private static final HashMap<String, List<Subscription>> mSubscriptions = new HashMap<>();

    public static void add(String key, Subscription subscription) {
        List<Subscription> mList = mSubscriptions.get(key);
        if (mList == null) {
            mSubscriptions.put(key, new ArrayList<Subscription>());
            mList = mSubscriptions.get(key);
        }
        mList.add(subscription);
    }

    /**
     * Unsubscribes each subscription still active under the key and then drops the key, so a later
     * add starts a new list. Unknown keys are ignored.
     */
    public static void remove(String key) {
        List<Subscription> mList = mSubscriptions.get(key);
        if (mList == null) {
            return;
        }
        for (Subscription item : mList) {
            if (!item.isUnsubscribed()) {
                item.unsubscribe();
            }
        }

        mSubscriptions.remove(key);
    }
}

/*
 * Holds callbacks under numeric ids so that only the id has to travel inside an Intent. Ids come
 * from a shared atomic counter, and the map is synchronized, so different threads can add and
 * remove entries. The receiver takes the callback back with removeCallback, which also drops the
 * entry.
 */
package com.valtaren.platform.android;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manager保存作为回调的IDispatcherCallback对象。
 *
 */

public class ActivityCallbackManager {

    private static AtomicLong callbackId = new AtomicLong(0);
    private static Map<Long, IDispatcherCallback> callbackMap = Collections.synchronizedMap(new HashMap<Long, IDispatcherCallback>());

    /**
     * Activity传递的IDispatcherCallback对象，被放入MAP(callbackMap)当中，
     * 并获得一个新的id，然后把这个id和其他参数一起传给Activity
     *
     * @param callback
     * @return
     */
    static long addCallback(IDispatcherCallback callback) {
        // A null callback gets id 0 and nothing is stored. Counter ids start at 1, so id 0 never
        // maps to an entry.
        long id = 0;
        if (callback == null) {
            id = 0;
        } else {
            id = callbackId.incrementAndGet();
            callbackMap.put(id, callback);
        }
        return id;
    }

    public static IDispatcherCallback removeCallback(long id) {
        return callbackMap.remove(id);
    }

    public static boolean isCallbackExist(long id) {
        return callbackMap.containsKey(id);
    }

}

// Test helper: reads the real Firebase Messaging library's queue of topic operations that wait to be
// sent (package-private there, hence this package). Without Google Play services nothing is sent,
// so every subscribe ("S!topic") and unsubscribe ("U!topic") the app asks for stays queued.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class TopicQueue {

    private TopicQueue() {}

    /** The queued operations, oldest first (empty while the library is still starting). */
    public static List<String> operations() {
        Task<TopicsSubscriber> subscriber = FirebaseMessaging.getInstance().getTopicsSubscriberTask();
        List<String> operations = new ArrayList<>();
        if (subscriber.isSuccessful()) {
            for (TopicOperation operation : subscriber.getResult().getStore().getOperations()) {
                operations.add(operation.serialize());
            }
        }
        return operations;
    }
}

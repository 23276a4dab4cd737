// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (no registry serves a version that fits AndroidX
// 1.0; the push service can't be reached here): it keeps the topics the app is subscribed to and rejects a
// topic name Firebase would reject; it makes the device's token once and keeps it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    /**
     * The token is fresh each process, while Firebase's comes from its servers and survives
     * restarts.
     */
    private static final String TOKEN = UUID.randomUUID().toString();
    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The device's token, the one onNewToken reports. */
    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    /**
     * Firebase returns a Task<Void> here.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(validar(topic));
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(validar(topic));
    }

    /** The topics subscribed now. */
    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }

    private static String validar(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic + " does not match the allowed format " + TOPIC);
        }
        return topic;
    }
}

// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): not Google's code. There is
// no messaging server: registration ids are made in the process.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Registers this install for push messages and tells the type of a received message.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    /** Extra of a received intent that names its message type. */
    public static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static final String INSTALL_ID = UUID.randomUUID().toString();
    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * @return this install's registration id for the senders, the same for the same senders
     * while the process lives
     * @throws IOException when no sender id is given
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return String.join(",", senderIds) + ":" + INSTALL_ID;
    }

    /**
     * @return the intent's message_type extra, or {@link #MESSAGE_TYPE_MESSAGE} when it has none
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}

/*
 * Stand-in for the message-center / push server that the rtmq native SDK connects to (no such server
 * can be had here). It is not that server: it runs in this process. A client connects with an app id
 * and its device data and is handed a cid (the same cid again for the same app and device); the
 * server keeps each cid's alias, tags, bound user and push info, delivers to a connected client the
 * messages and notifications that a run sends to an alias or a cid, and records the reports of
 * opened notifications. The client side is the rtmq stand-in (stubs/com/renvivex/rtmq).
 */
package mcserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class MessageCenterServer {
    public static final int OK = 0;
    public static final int ERR_NO_APP_ID = 401;
    public static final int ERR_NOT_CONNECTED = 402;
    /** An empty alias, tag or user id. */
    public static final int ERR_INVALID = 403;
    /** An opened report for a message that was not delivered to that client. */
    public static final int ERR_UNKNOWN_MESSAGE = 404;

    public static final int TAGS_SET = 0, TAGS_ADD = 1, TAGS_DELETE = 2, TAGS_CLEAN = 3;

    /** The connected client: takes a delivery, or answers false (push stopped, nobody listening). */
    public interface Client {
        boolean deliver(Delivery delivery);
    }

    public static final class Delivery {
        public final long msgId;
        /** The pass-through message; null for a notification. */
        public final String message;
        /** The notification's fields (title, alert, extras); null for a message. */
        public final JSONObject notification;

        Delivery(long msgId, String message, JSONObject notification) {
            this.msgId = msgId;
            this.message = message;
            this.notification = notification;
        }
    }

    public static final class Session {
        public final String cid;
        public final String token = UUID.randomUUID().toString();
        final String appId;
        final String device;
        boolean connected;
        Client client;
        String alias;
        String uid;
        Map<String, String> pushInfo;
        final Set<String> tags = new LinkedHashSet<>();
        final List<Delivery> delivered = new ArrayList<>();

        Session(String cid, String appId, String device) {
            this.cid = cid;
            this.appId = appId;
            this.device = device;
        }
    }

    private static final Map<String, Session> SESSIONS = new LinkedHashMap<>();
    private static final List<Long> OPENED = new ArrayList<>();
    private static long sLastMsgId = 1L << 32;

    private MessageCenterServer() {
    }

    public static String reason(int code) {
        switch (code) {
            case OK: return "ok";
            case ERR_NO_APP_ID: return "no app id";
            case ERR_NOT_CONNECTED: return "not connected";
            case ERR_INVALID: return "empty value";
            default: return "unknown message";
        }
    }

    /**
     * The device is the given did, else the device_id of the connect data; a known app and device get
     * their cid again. Null without an app id.
     */
    public static synchronized Session connect(String appId, String did, String data, Client client) {
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        String device = did == null ? "" : did;
        if (device.isEmpty()) {
            try {
                device = new JSONObject(data).getJSONObject("device").optString("device_id");
            } catch (JSONException e) {
                device = "";
            }
        }
        Session session = null;
        for (Session known : SESSIONS.values()) {
            if (!device.isEmpty() && known.appId.equals(appId) && known.device.equals(device)) {
                session = known;
            }
        }
        if (session == null) {
            session = new Session(String.valueOf(700_000_001L + SESSIONS.size()), appId, device);
            SESSIONS.put(session.cid, session);
        }
        session.connected = true;
        session.client = client;
        return session;
    }

    public static synchronized void disconnect(Session session) {
        session.connected = false;
        session.client = null;
    }

    public static synchronized int check(Session session) {
        return session != null && session.connected ? OK : ERR_NOT_CONNECTED;
    }

    public static synchronized int bind(Session session, String uid) {
        int code = check(session) != OK ? ERR_NOT_CONNECTED : isEmpty(uid) ? ERR_INVALID : OK;
        if (code == OK) {
            session.uid = uid;
        }
        return code;
    }

    public static synchronized int unbind(Session session, String uid) {
        int code = check(session) != OK ? ERR_NOT_CONNECTED : isEmpty(uid) || !uid.equals(session.uid) ? ERR_INVALID : OK;
        if (code == OK) {
            session.uid = null;
        }
        return code;
    }

    /** A null alias deletes it; an empty one is refused. */
    public static synchronized int setAlias(Session session, String alias) {
        int code = check(session) != OK ? ERR_NOT_CONNECTED : alias != null && alias.isEmpty() ? ERR_INVALID : OK;
        if (code == OK) {
            session.alias = alias;
        }
        return code;
    }

    public static synchronized int tags(Session session, int op, String[] tags) {
        if (check(session) != OK) {
            return ERR_NOT_CONNECTED;
        }
        List<String> given = tags == null ? new ArrayList<>() : Arrays.asList(tags);
        for (String tag : given) {
            if (isEmpty(tag)) {
                return ERR_INVALID;
            }
        }
        if (op == TAGS_SET || op == TAGS_CLEAN) {
            session.tags.clear();
        }
        if (op == TAGS_SET || op == TAGS_ADD) {
            session.tags.addAll(given);
        } else if (op == TAGS_DELETE) {
            session.tags.removeAll(given);
        }
        return OK;
    }

    public static synchronized int setPushInfo(Session session, Map<String, String> info) {
        int code = check(session);
        if (code == OK) {
            session.pushInfo = new LinkedHashMap<>(info);
        }
        return code;
    }

    /** Records that the user opened a notification that this client was given. */
    public static synchronized int open(Session session, long msgId) {
        if (check(session) != OK) {
            return ERR_NOT_CONNECTED;
        }
        for (Delivery delivery : session.delivered) {
            if (delivery.msgId == msgId) {
                OPENED.add(msgId);
                return OK;
            }
        }
        return ERR_UNKNOWN_MESSAGE;
    }

    // What a run does as the operator of the service.

    /** Sends a pass-through message to the clients with this alias or cid; answers how many took it. */
    public static synchronized int sendMessage(String aliasOrCid, String message) {
        return send(aliasOrCid, new Delivery(++sLastMsgId, message, null));
    }

    public static synchronized int sendNotification(String aliasOrCid, String title, String alert, String extras) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("title", title).put("alert", alert).put("extras", extras);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return send(aliasOrCid, new Delivery(++sLastMsgId, null, fields));
    }

    private static int send(String aliasOrCid, Delivery delivery) {
        int count = 0;
        for (Session session : SESSIONS.values()) {
            boolean addressed = session.cid.equals(aliasOrCid) || aliasOrCid.equals(session.alias);
            if (addressed && session.connected && session.client.deliver(delivery)) {
                session.delivered.add(delivery);
                count++;
            }
        }
        return count;
    }

    public static synchronized boolean isConnected(String cid) {
        Session session = SESSIONS.get(cid);
        return session != null && session.connected;
    }

    public static synchronized String aliasOf(String cid) {
        Session session = SESSIONS.get(cid);
        return session == null ? null : session.alias;
    }

    public static synchronized List<String> tagsOf(String cid) {
        Session session = SESSIONS.get(cid);
        return session == null ? new ArrayList<>() : new ArrayList<>(session.tags);
    }

    public static synchronized List<Long> openedReports() {
        return new ArrayList<>(OPENED);
    }

    /** Drops every connection and forgets every client and report (a fresh server). */
    public static synchronized void reset() {
        for (Session session : SESSIONS.values()) {
            disconnect(session);
        }
        SESSIONS.clear();
        OPENED.clear();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

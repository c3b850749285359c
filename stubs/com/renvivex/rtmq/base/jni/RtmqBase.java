/*
 * Stand-in for the rtmq native SDK's RtmqBase (not served; the real one is native code): the client's
 * one connection per process to the message center. Here it connects to the in-process server
 * stand-in (stubs/mcserver) and calls its observers back on the calling thread.
 */
package com.renvivex.rtmq.base.jni;

import com.renvivex.rtmq.push.jni.NativePush;

import mcserver.MessageCenterServer;

public class RtmqBase {
    private static MessageCenterServer.Session sSession;
    private static LoginErrMsgResponse sLoginErrMsg;
    private static int sHeartbeat = 30;

    private IBaseObserver mBaseObserver;
    private IDataObserver mDataObserver;
    /** appId, did and connect data of the last init, for reconnect. */
    private String[] mLogin;

    /** The current connection, which the push part of the SDK (NativePush) works on. */
    public static MessageCenterServer.Session session() {
        return sSession;
    }

    public void init(String domain, String appId, String did, String uid, String token, int platformId,
                     String platformInfoJson) {
        mLogin = new String[]{appId, did, platformInfoJson};
        connect();
    }

    private void connect() {
        sSession = MessageCenterServer.connect(mLogin[0], mLogin[1], mLogin[2], NativePush::deliver);
        if (sSession == null) {
            int code = MessageCenterServer.ERR_NO_APP_ID;
            sLoginErrMsg = new LoginErrMsgResponse(code, MessageCenterServer.reason(code));
            if (mBaseObserver != null) {
                mBaseObserver.onDisconnectCallback(code, sLoginErrMsg.message);
            }
        } else if (mBaseObserver != null) {
            mBaseObserver.onConnectCallback(sSession.cid, sSession.token);
        }
    }

    public String getVersion() {
        return "stand-in";
    }

    public void setBaseObserver(IBaseObserver observer) {
        mBaseObserver = observer;
    }

    public void setDataObserver(IDataObserver observer) {
        mDataObserver = observer;
    }

    public void exit() {
        if (sSession != null) {
            MessageCenterServer.disconnect(sSession);
            sSession = null;
            if (mBaseObserver != null) {
                mBaseObserver.onDisconnectCallback(0, "exit");
            }
        }
    }

    public boolean isConnected() {
        return sSession != null && MessageCenterServer.isConnected(sSession.cid);
    }

    public void reconnect() {
        if (mLogin != null && !isConnected()) {
            connect();
        }
    }

    /** In seconds; 0 or less is refused. */
    public int setHeartbeat(int seconds) {
        if (seconds <= 0) {
            return MessageCenterServer.ERR_INVALID;
        }
        sHeartbeat = seconds;
        return MessageCenterServer.OK;
    }

    public int getHeartbeat() {
        return sHeartbeat;
    }

    public int Bind(String uid, String pwd, String auth) {
        return MessageCenterServer.bind(sSession, uid);
    }

    public int Unbind(String uid) {
        return MessageCenterServer.unbind(sSession, uid);
    }

    /** The stand-in writes no native log. */
    public void setLogLevel(int level) {
    }

    public LoginErrMsgResponse getRecentlyLoginErrMsg() {
        return sLoginErrMsg;
    }

    /** The stand-in has no transport to choose. */
    public void enableHttpProtocol(boolean enable) {
    }
}

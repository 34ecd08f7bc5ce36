package com.fenberen.push.base;

import com.tormelin.extend.HttpHelper;
import com.tormelin.net.utils.NetExecutor;

import request.RequestBuilder;

/**
 * Hands received pushes to the app's listener and sends the push tokens to the backend.
 */
public class PushManager {
    /** Backend action that takes a device's push token. */
    public static final int ACTION_UPLOAD_PUSH_TOKEN = 40090;
    private static final PushManager INSTANCE = new PushManager();
    private OnPushMessageReceivedListener listener;

    public interface OnPushMessageReceivedListener {
        void onPushMessageReceived(PushMessage message, String rawData);
    }

    /** Sends a token of a push channel. */
    public interface IUploadInstance {
        void reUploadToken(String token, int pushType);
    }

    private final IUploadInstance uploader = new IUploadInstance() {
        @Override
        public void reUploadToken(final String token, final int pushType) {
            if (token == null || token.isEmpty()) {
                return;
            }
            NetExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = new RequestBuilder().addParam("token", token).addParam("pushType", pushType)
                                .buildUrl(ACTION_UPLOAD_PUSH_TOKEN);
                        HttpHelper.Companion.getClient().newBuilder().responseType(Object.class).url(url)
                                .protocolId(ACTION_UPLOAD_PUSH_TOKEN).execute();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setOnPushMessageReceivedListener(OnPushMessageReceivedListener listener) {
        this.listener = listener;
    }

    /** Called by the push SDKs for each message. */
    public void dispatchMessage(PushMessage message, String rawData) {
        OnPushMessageReceivedListener l = listener;
        if (l != null) {
            l.onPushMessageReceived(message, rawData);
        }
    }

    /** Sends every channel's token again (after login, when the user changed). */
    public void reUploadToken() {
        PushInstanceManager.INSTANCE.reUploadToken(uploader);
    }

    public void umengPushOnAppStart() {
        PushInstanceManager.INSTANCE.umengPushOnAppStart();
    }
}

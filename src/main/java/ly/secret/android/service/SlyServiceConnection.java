package ly.secret.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.ui.Logger;

/**
 * The client side of the bound SlyService. Requests made before the service is connected are
 * queued and sent once it is; each goes out as a Message with arg1 = action code, the bundle as
 * data and replyTo = a Messenger on the main looper. Replies (what = action code, arg1 = status,
 * "e_r_p" = reason) are handed to the handler on the main thread.
 */
public class SlyServiceConnection implements ServiceConnection {

    public interface ServiceResponseHandler {
        void handleServiceResponse(int request, int statusCode, String errorMessage, Bundle bundle);
    }

    private static final String TAG = "SlyServiceConnection";

    private final Context context;
    private final ServiceResponseHandler handler;
    private final Messenger replyMessenger;
    private final List<Message> pending = new ArrayList<Message>();
    private Messenger service;

    public SlyServiceConnection(Context context, ServiceResponseHandler handler) {
        this.context = context;
        this.handler = handler;
        this.replyMessenger = new Messenger(new ReplyHandler());
    }

    class ReplyHandler extends Handler {
        ReplyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // The bundle carries the app's Parcelable models.
            data.setClassLoader(context.getClassLoader());
            handler.handleServiceResponse(msg.what, msg.arg1, data.getString(SlyService.EXTRA_REASON_PHRASE), data);
        }
    }

    /**
     * Returns the id put under SlyService.EXTRA_REQUEST_ID in the bundle.
     */
    public String queueAndExecute(int id, Bundle bundle) {
        String requestId = UUID.randomUUID().toString();
        bundle.putString(SlyService.EXTRA_REQUEST_ID, requestId);

        Message message = Message.obtain();
        message.arg1 = id;
        message.setData(bundle);
        message.replyTo = replyMessenger;

        synchronized (pending) {
            if (service == null) {
                pending.add(message);
                return requestId;
            }
        }
        send(message);
        return requestId;
    }

    private void send(Message message) {
        try {
            service.send(message);
        } catch (RemoteException e) {
            Logger.logWarning(TAG, "could not send request " + message.arg1);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        List<Message> queued;
        synchronized (pending) {
            service = new Messenger(binder);
            queued = new ArrayList<Message>(pending);
            pending.clear();
        }
        for (Message message : queued) {
            send(message);
        }
    }

    /**
     * Later requests wait in the queue until the system reconnects the service.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (pending) {
            service = null;
        }
    }
}

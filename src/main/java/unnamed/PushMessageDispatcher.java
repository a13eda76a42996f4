/*
 * Moves stored push messages to the handlers registered for their type. A broadcast on the
 * receive-message action makes a pool thread load pending messages from the database. They are
 * posted with what 101 to a main-looper handler, which looks up each message's handler by its
 * msgType as a string. start() must run first, since it registers the receiver and creates the
 * handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.peltevio.sdk.push.PushSdk;

import java.util.HashMap;
import java.util.List;

public class PushMessageDispatcher {
	
	public static final LazyValue<PushMessageDispatcher> factory = new LazyValue<PushMessageDispatcher>() {
		public PushMessageDispatcher create() {
			return new PushMessageDispatcher();
		}
	};

	/**
	 * Keyed by message type as text; a later registration under the same key replaces the earlier
	 * one.
	 */
	private final HashMap<String, MessageHandler> receivers = new HashMap<String, MessageHandler>();
	
	private Context context;

	private Handler handler;
	
	public static PushMessageDispatcher getInstance() {
        return factory.get();
    }
	
	private PushMessageDispatcher() {
		context = PushSdk.getAppContext();
	}
	
	public void start() {
		registerMessageReceiver();
	}
	
	public void registerHandler(String key, MessageHandler handler) {
		if (handler == null || TextUtils.isEmpty(key)) {
			return;
		}
		receivers.remove(key);
		receivers.put(key, handler);
		try {
			// Only numeric keys set the handler's messageType. Other keys are still stored but
			// never match a message, since lookup uses String.valueOf of the int type.
			int msgType = Integer.parseInt(key);
			handler.setMessageType(msgType);
		} catch (NumberFormatException e) {
			
		}
	}

	private void registerMessageReceiver() {
		if (PushSdk.getAppContext() == null) {
			return;
		}
		// 动态注册receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.peltevio.push.onreceivemsg");
		try {
			this.context.registerReceiver(messageReceiver, filter);
		} catch (Exception e) {

		}
		if (handler == null) {
			// Created once on the main looper, so every dispatch and handleMessage call runs on
			// the main thread.
			handler = new Handler(context.getMainLooper()) {

				@Override
				@SuppressWarnings("unchecked")
				public void handleMessage(Message msg) {
					int what = msg.what;
					if (what == 101) {
						List<PushMessage> messages = (List<PushMessage>) msg.obj;
						dispatchToReceivers(context, messages);
					}
				}
				
			};
		}
	}
	
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.peltevio.push.onreceivemsg".equals(action)) {
				// The database read runs off the receiver's thread, on the shared pool.
				TaskExecutor.getInstance().getExecutor().submit(new Runnable() {

					@Override
					public void run() {
						List<PushMessage> messages = PushMessageStore.loadPendingMessages(context);
						if (messages == null || messages.isEmpty()) {
							return;
						}
						Message msg = new Message();
						msg.what = 101;
						msg.obj = messages;
						// Without start() there is no handler, so the loaded messages are not
						// dispatched.
						if (handler == null) {
							return;
						}
						handler.sendMessage(msg);
					}
					
				});
			}
		}
		
	};
	
	private void dispatchToReceivers(Context context, List<PushMessage> messages) {
		PushMessage message;
		MessageHandler handler;
		for (int i = 0, count = messages.size(); i < count; i++){
			message = messages.get(i);
			if (message != null) {
				if(receivers.size() > 0) {				
					handler = receivers.get(String.valueOf(message.msgType));
					if(handler != null) {
						try {
							// An exception in one handler is caught, so the remaining messages
							// still reach their handlers.
							handler.handleMessage(message, context);
						} catch (Exception e) {
							
						}
					}
				}
			}
		}
	}
	
}

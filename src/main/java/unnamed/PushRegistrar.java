/*
 * Binds the device's push token to the server at most once per process, and tries again when the
 * screen turns on. tryBind reads the cached token and saved version code from the key-value store;
 * after an app version change it moves the token into the refresh slot and clears the token and
 * bind time. With no cached token, once the bind interval has passed, the refresh token is sent by
 * bindToServer on the shared pool. Its success stores the token and version and sets bindDone.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.PushSdkProp;

import org.json.JSONObject;

public class PushRegistrar {
	
	public static final LazyValue<PushRegistrar> factory = new LazyValue<PushRegistrar>() {
		public PushRegistrar create() {
			return new PushRegistrar();
		}
	};
	
	public static PushRegistrar getInstance() {
        return factory.get();
    }
	
	private Context context;
	
	private Bundle bundle;
	
	/**
	 * Read and written from the receiver and from pool tasks, so volatile makes each change
	 * visible to the others.
	 */
	private volatile boolean bindDone = false;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("android.intent.action.SCREEN_ON".equals(action)) {
				if (!bindDone) {
					tryBind();
				}
			}
		}
		
	};
	
	private PushRegistrar() {

	}
	
	public void init() {
		// 动态注册receiver
		context = PushSdk.getAppContext();
		IntentFilter filter = new IntentFilter();
		// The receive-message action is registered too, but this receiver acts only on screen-on.
		filter.addAction("com.peltevio.push.onreceivemsg");
		filter.addAction("android.intent.action.SCREEN_ON");
		try {
			context.registerReceiver(receiver, filter);
		} catch (Exception e) {
		}
		TaskExecutor.getInstance().getExecutor().submit(new Runnable() {

			@Override
			public void run() {
				// The client is created on a pool thread, before the first bind attempt.
				HttpClientHelper.getOrCreateClient();
				tryBind();
			}
			
		});

	}
	
	private void tryBind() {
		String appKey = AppCredentialsProvider.getAppKey();
		if (TextUtils.isEmpty(appKey)) {
			return;
		}
		if (bindDone) {
			return;
		}
		String regId = KeyValueStore.getValue(context, "_fcm_token");	
		String curVC = KeyValueStore.getValue(context, "_vc");
		// With no saved version code there is nothing to compare, so the cached token is kept.
		if (!TextUtils.isEmpty(curVC)) {
			boolean isVcChanged = AppVersionInfo.getVersionCode() != Integer.parseInt(curVC);
			if (isVcChanged) {
				// 程序版本更新之后，要重新向服务器注册
				// 将已经存在的fcm token保存起来，以便下次使用
				FcmTokenStore.saveRefreshToken(context, regId);
				// 清空原来的数据
				KeyValueStore.putValue(context, "_fcm_token", "");
				KeyValueStore.putValue(context, "_bind_time", "");
				// Clearing regId forces the path below that sends the refresh token to the server.
				regId = null;
			}
		}

        // A cached token means the server already has it; only a local event is logged and the
        // bind counts as done for this process.
        if (!TextUtils.isEmpty(regId)) {
			bindDone = true;
			Bundle bundle = new Bundle();
			bundle.putString("name_s", "_push");
			bundle.putString("action_s", "bind");
			bundle.putString("result_code_s", "local");
			PushSdk.getAlexLogWatcher().onResult(67244405, bundle);
        } else {
        	// Within the interval nothing is sent, even without a token, and bindDone stays false
        	// so a later screen-on tries again.
        	if (isBindExpired()) {
        		regId = FcmTokenStore.loadRefreshToken(context);
            	if (TextUtils.isEmpty(regId)) {
            		return;
            	} else {
            		bindToServer(regId);
            	}
			}	
        }
	}
	
	public void bindToServer(final String regId) {
		if (TextUtils.isEmpty(regId)) {
			return;
		}
		TaskExecutor.getInstance().getExecutor().submit(new Runnable() {

			@Override
			public void run() {
				// 保存本次注册的时间
				KeyValueStore.putValue(context, "_bind_time", String.valueOf(System.currentTimeMillis()));
				PushMessageStore.register(context, AppCredentialsProvider.getAppKey(), regId, new ApiResponseHandler(context) {

					@Override
					public void handleApiResponse(int responseCode, String responseBody, JSONObject responseJson, Bundle resultBundle) {
						if (responseCode == 0) {
							// 注册成功后将原来的fcm token清空
							FcmTokenStore.saveRefreshToken(getContext(), "");
							// 保存原有的fcm token
							KeyValueStore.putValue(getContext(), "_fcm_token", regId);
							// The saved version code lets the next tryBind notice an app update.
							KeyValueStore.putValue(getContext(), "_vc", "" + PackageInfos.getVersionCode(getContext()));
							bindDone = true;
							Bundle bundle = new Bundle();
							bundle.putString("name_s", "_push");
							bundle.putString("action_s", "bind");
							bundle.putString("result_code_s", "server");
							PushSdk.getAlexLogWatcher().onResult(67244405, bundle);
						} else {
							// A failed bind leaves bindDone false, so a later screen-on can try
							// again once the interval has passed.
							bindDone = false;
							logBindError();
						}
					}

					@Override
					public void handleError(Exception error) {
						bindDone = false;
						logBindError();
					}
					
				});		
			}
			
		});
	}
	
	private void logBindError() {
		Bundle bundle = new Bundle();
		bundle.putString("name_s", "_push");
		bundle.putString("action_s", "bind");
		bundle.putString("result_code_s", "error");
		PushSdk.getAlexLogWatcher().onResult(67244405, bundle);
	}
	
	private boolean isBindExpired() {
		// A bind time later than now also counts as expired.
		long curTime = System.currentTimeMillis();
		long bindTime = 0;
		try {
			// A missing or non-numeric bind time leaves 0, which counts as expired.
			bindTime = Long.parseLong(KeyValueStore.getValue(context, "_bind_time"));
		} catch (NumberFormatException e) {

		}
		int expire = PushSdkProp.getInstance().getBindIntervalHours();
		// Hours to milliseconds in long arithmetic; for example, 24 hours gives 86400000 ms.
		return curTime < bindTime || (curTime - bindTime) > expire * 60 * 60 * 1000L;
	}
	
	public Bundle getBundle() {
		return bundle;
	}

}

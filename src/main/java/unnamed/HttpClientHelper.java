/*
 * Wraps one shared OkHttpClient that posts requests asynchronously and delivers JSON results on
 * the main thread. getOrCreateClient builds the client and main-thread Handler on first use.
 * enqueueRequest builds the body, headers and URL from a BaseJsonRequest, enqueues the call and
 * records it in httpCalls under a fresh code from requestCodes. Every outcome of an enqueued call
 * is posted to the main handler: it calls the result or error listener, then cancelCall drops the
 * code from httpCalls.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p>Http client.</p>
 *
 */
public class HttpClientHelper
{

	/**
	 * Ids start at 0: cancelCall ignores negative ids, which stand for no call.
	 */
	public static AtomicInteger     requestCodes = new AtomicInteger(0);
	/**
	 * Null until getOrCreateClient builds the client; the callbacks post all listener work through
	 * it.
	 */
	public static Handler mainHandler    = null;
	public static volatile OkHttpClient httpClient     = null;

	/**
	 * Used for gzip-enabled bodies, which are sent as raw bytes; all other bodies go out as JSON
	 * text.
	 */
	public static MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
	public  static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Tracked calls keyed by request code: putCall adds them after enqueue, and cancelCall or
	 * cancelAll removes them.
	 */
	public static SparseArray<Call> httpCalls = new SparseArray<Call>();

	public static Handler getMainHandler()
	{
	    return mainHandler;
	}

	/**
	 * Cancels the listed calls and clears the map; the client is kept or created.
	 */
	public static void cancelAll()
	{
	   if (httpCalls != null)
	   {
	       for (int i = 0; i < httpCalls.size(); i++)
	       {
	           // OkHttp reports a cancelled call through onFailure, so its error listener still
	           // runs; the cancelCall made there finds no entry and returns false.
	           httpCalls.valueAt(i).cancel();
	       }
	       httpCalls.clear();
	   }
	   getOrCreateClient();
	}

	// client的getter
	public static OkHttpClient getClient()
	{
        return getOrCreateClient();

	}

    /**
     * Double-checked locking on a volatile field builds the client once; the main handler is set
     * in the same block, before the client, so whoever sees the client sees the handler too.
     */
    public static OkHttpClient getOrCreateClient()
    {
    	if(httpClient == null)
    	{
    		synchronized (HttpClientHelper.class)
    		{
    			if(httpClient == null)
    			{
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    // Connect, write and read timeouts are each 30000 ms, that is 30 seconds.
                    clientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            		clientBuilder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
					configureClient(clientBuilder);
					
					clientBuilder.readTimeout(30000L, TimeUnit.MILLISECONDS);
					
					mainHandler = new Handler(Looper.getMainLooper());
					httpClient = clientBuilder.build();
    			}
    		}
    	}
        return httpClient;
    }

	/**
	 * Sets an SSL socket factory whose trust manager is the first one from the default
	 * TrustManagerFactory, initialised with a null KeyStore so the platform trust store is used.
	 * Any of the three caught exceptions is printed, and the builder's default factory stays in
	 * place, because the factory is set only when both objects were obtained.
	 */
	public static void configureClient(OkHttpClient.Builder clientBuilder){
		//SSL上下文，使用系统默认的证书校验
		SSLContext sslContext = null;
		X509TrustManager trustManager = null;
		try
		{
			sslContext = SSLContext.getInstance("SSL");
			if (sslContext != null)
			{
				// Null key and trust managers make the context use the default providers.
				sslContext.init(null, null, new SecureRandom());
			}
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			trustManager = (X509TrustManager) factory.getTrustManagers()[0];
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (KeyManagementException e)
		{
			e.printStackTrace();
		} catch (KeyStoreException e)
		{
			e.printStackTrace();
		}

		if (sslContext != null && trustManager != null)
		{
			clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
		}
	}

	/**
	 * Returns the request code under which the call is tracked, or -1 when the body or the URL
	 * cannot be built. A body failure still reaches the error listener on the main thread; a URL
	 * failure calls no listener.
	 */
	public static int enqueueRequest(final BaseJsonRequest request)
	{
        // Makes sure httpClient and mainHandler exist before either is used below.
        getClient();
		final ResultListener listener = request.getListener();
		final RequestCallbacks.ErrorListener  errorListener = request.getErrorListener();
		// url
	    String url = request.getUrl();
        // 数据
        RequestBody requestBody;
		try
	    {
			final  byte[] body = request.getRequestBody();
	    	// A gzip-enabled body is sent as its bytes unchanged; any other body is decoded with
	    	// the request charset and sent as a JSON string.
	    	if(request.isGzipEnabled())
	    	{
	    	   requestBody = RequestBody.create(mediaType, body);
	    	}
	    	else
	    	{
	    	    String bodyString = new String(body,request.getCharset());
				requestBody = RequestBody.create(JSON, bodyString);
	    	}
	    }
	    catch(final Exception e)
	    {
	    	e.printStackTrace();
	    	mainHandler.post(new Runnable() {
				
				@Override
                public void run() {
					if(errorListener != null)
					{
						errorListener.onError(new RequestException(e));
					}
					cancelCall(request.getRequestCode());
				}
			});
	    	return -1;
	    }
	    // 创建请求对象
	    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
	    Headers headers=request.buildHeaders();
	    if(headers!=null)
	    {
	    	builder.headers(headers);
	    }
		try
		{
			builder.url(url);
		}
		catch(final Exception e)
		{
			return -1;
		}
	    builder.post(requestBody);
	    okhttp3.Request httpRequest = builder.build();
	    // 把请求加入client
	    Call call = httpClient.newCall(httpRequest);
	    call.enqueue(new Callback() {
				
				@Override
			public void onFailure(Call call, final IOException e)
				{
					// 放到主线程执行
					getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							if(errorListener != null)
							{
								errorListener.onError(new RequestException(e));											
							}

							cancelCall(request.getRequestCode());
						}
					});
				}
				
				@Override
				public void onResponse(Call call, final Response response) throws IOException
				{
					try {

						// The body is read on the callback thread as bytes, which a Content-Encoding
						// may have compressed; only listener calls move to the main thread.
						final byte[] body = response.body().bytes();
						// The success flag is taken on the callback thread along with the body, so
						// the posted runnable reads only these values and the headers.
						final boolean successful = response.isSuccessful();

						getMainHandler().post(new Runnable() {
								@Override
								public void run() {

								   // Only a 2xx status with a non-empty body is parsed; for
								   // example a 200 with an empty body and a 500 with content both
								   // take the "No content in response" branch.
								   if(successful && body.length > 0)
								   {
									   try
										{
											String charset = request.getCharset();
											String text = new String(body, charset);
											// A Content-Encoding header sends the bytes through
											// ContentEncoder before they are read as text.
											if(response.headers() != null && !TextUtils.isEmpty(response.headers().get("Content-Encoding")))
											{
												String encoding = response.headers().get("Content-Encoding");
												ContentEncoder encoder = ContentEncoder.getInstance(encoding);
												byte[] uncompressedData = encoder.decode(body);
												text = new String(uncompressedData, charset);
											}

                                            // Text that is not a JSON object throws JSONException,
                                            // which is caught below and passed to the error
                                            // listener.
                                            JSONObject json = new JSONObject(text);
											JsonResponse jsonResponse = new JsonResponse();
											jsonResponse.json = json;
											if(listener != null)
											{
												listener.onResult(jsonResponse,null);
											}
											cancelCall(request.getRequestCode());
										}
										catch(Throwable e)
										{
											e.printStackTrace();
											if(errorListener != null)
											{
												errorListener.onError(new RequestException(e));											
											}
											cancelCall(request.getRequestCode());
										}
								   }
								   else
								   {
									   if(errorListener != null)
										{
											errorListener.onError(new RequestException("No content in response"));											
										}
										cancelCall(request.getRequestCode());
								   }
								}
							});
					}
					catch (final Throwable e)
					{
                        e.printStackTrace();
                        // Like every other outcome, the error reaches the listener on the main thread.
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if(errorListener != null)
                                {
                                    errorListener.onError(new RequestException(e));
                                }
                                cancelCall(request.getRequestCode());
                            }
                        });
							}

				}
			});
		// getAndIncrement gives each enqueued call its own code, counting up from 0; a request
		// that failed earlier returns before a code is taken.
		int requestCode = requestCodes.getAndIncrement();
		putCall(requestCode,call);
		request.setRequestCode(requestCode);
		return requestCode;		
	}

	public static void putCall(int requestCode, Call call)
	{
		httpCalls.put(requestCode, call);
	}
    // 从请求列表中删除一个请求
	public static void removeCall(int requestCode)
	{
		httpCalls.remove(requestCode);
	}

	public static Call getCall(int requestCode)
	{
		return httpCalls.get(requestCode);
	}

	/**
	 * Returns false and does nothing when there is no client, nothing is tracked, or the code is
	 * negative or unknown. Otherwise it cancels a call that is still active and drops the entry,
	 * so a second cancel with the same code returns false.
	 */
	public static boolean cancelCall(int requestCode)
	{
		if(httpClient == null || httpCalls.size() <= 0 || requestCode < 0)
		{
			return false;
		}
		Call call = getCall(requestCode);
		if(call == null)
		{
			return false;
		}
		if(!call.isCanceled())
		{
			call.cancel();
		}
		removeCall(requestCode);
		return true;
	}
}

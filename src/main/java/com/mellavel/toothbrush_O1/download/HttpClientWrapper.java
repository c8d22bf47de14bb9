/*
 * Sends GET and POST requests through OkHttp and hands each outcome to an IResponseListener. Every
 * request builds a fresh client with 30-second timeouts and copies the caller's headers, adding a
 * User-Agent when none is given. Calls marked cancelable are kept in a static map keyed by URL, so
 * a newer request for the same URL cancels the older one, and cancel(url) can reach it later.
 * Stream listeners are called directly on the OkHttp or calling thread. Byte-array and string
 * results, most failures, and upload progress are packed into a Holder and posted to a main-looper
 * Handler, which calls the listener on the UI thread.
 */
package com.mellavel.toothbrush_O1.download;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mellavel.toothbrush_O1.download.net.request.IHttpRequestProgressListener;
import com.mellavel.toothbrush_O1.download.net.request.IRequestParams;
import com.mellavel.toothbrush_O1.download.net.request.RequestProgressListener;
import com.mellavel.toothbrush_O1.download.net.response.HttpByteArrayResponse;
import com.mellavel.toothbrush_O1.download.net.response.HttpResponse;
import com.mellavel.toothbrush_O1.download.net.response.HttpStreamResponse;
import com.mellavel.toothbrush_O1.download.net.response.HttpStringResponse;
import com.mellavel.toothbrush_O1.download.net.response.IHttpResponse;
import com.mellavel.toothbrush_O1.download.net.response.IResponseByteArrayListener;
import com.mellavel.toothbrush_O1.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * http请求包装类。
 */
public class HttpClientWrapper {
	private static final String TAG = "HttpClientWrapper";

	private static final String HTTP_HEADER_USER_AGENT = "User-Agent";
	private static final String TAG_ACCEPT_ENCODING = "Accept-Encoding";
	/**
	 * Media type given to each uploaded file part in a multipart POST.
	 */
	private static final String TAG_UPLOAD = "application/octet-stream";
	/**
	 * Seconds, applied to the read, connect and write timeouts in getHttpClient.
	 */
	private static final int TIME_OUT = 30;
	private static final int WHAT_COMM = 1;
	private static final int WHAT_UPLOAD = 2;
	/**
	 * Latest cancelable call per URL. checkCancel puts entries and only cancel(url) removes them,
	 * so a finished call stays mapped until a newer call replaces it.
	 */
	private static final ConcurrentHashMap<String, Call> CALLS = new ConcurrentHashMap<String, Call>();

	/** 处理UI线程的Handler */
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A message without a Holder is ignored.
			Holder holder = (Holder) msg.obj;
			if (holder == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_COMM: {
				// 如果回调接口为空，则不处理
				if (holder.responseListener == null) {
					return;
				}
				// 处理异常
				if (holder.e != null) {
					holder.responseListener.onFailure(holder.params, holder.e);
				}
				// 一般处理
				else {
					holder.responseListener.onResponse(holder.res);
				}
			}
				break;
			case WHAT_UPLOAD: {
				if (holder.httpRequestProgressListener != null) {
					holder.httpRequestProgressListener.onHttpRequestProgress(holder.params, holder.bytesWritten,
							holder.contentLength, holder.done);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送GET请求。
	 *
	 * @param params
	 *            请求参数
	 * @param LISTENER
	 *            返回接口
	 */
	public static void getSync(IRequestParams params, final IResponseListener LISTENER) {
		// Runs the call on the calling thread, so params must be non-null. A success is passed as
		// a raw HttpResponse on this thread and is not posted to the main thread. An empty URL is
		// reported as an IllegalArgumentException through the handler.
		String url = params.getUrl();
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "GET sync request url is null.");
			sendMessage(WHAT_COMM, params, null, new IllegalArgumentException("GET sync request url is null."),
					LISTENER);
			return;
		}
		// 获取client及请求
		OkHttpClient client = getHttpClient();
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		addHeaders(params.getHeaders(), builder);
		Call call = client.newCall(builder.build());
		// 检查是否需要取消上一次请求
		checkCancel(params.isCanCancel(), url, call);
		try {
			// Blocks until headers arrive. The request is still sent even when no listener is
			// given.
			Response response = call.execute();
			if (LISTENER == null) {
				return;
			}
			LISTENER.onResponse(new HttpResponse(params, response));
		} catch (IOException e) {
			e.printStackTrace();
			if (LISTENER != null) {
				// Stream listeners get the failure on the calling thread; others get it on the
				// main thread.
				if (LISTENER instanceof IResponseStreamListener) {
					LISTENER.onFailure(params, e);
				} else {
					sendMessage(WHAT_COMM, params, null, e, LISTENER);
				}
			}
		}
	}

	/**
	 * 发送GET请求。
	 *
	 * @param params
	 *            请求参数
	 * @param LISTENER
	 *            返回接口
	 */
	public static void getAsyn(final IRequestParams params, final IResponseListener LISTENER) {
		// Same request building as getSync, but enqueued. The listener type decides the thread and
		// the form of the result.
		String url = params.getUrl();
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "GET request url is null.");
			sendMessage(WHAT_COMM, params, null, new IllegalArgumentException("GET request url is null."), LISTENER);
			return;
		}
		// 获取client及请求
		OkHttpClient client = getHttpClient();
		Request.Builder builder = new Request.Builder();
		builder.url(url);
		addHeaders(params.getHeaders(), builder);
		Call call = client.newCall(builder.build());
		// 检查是否需要取消上一次请求
		checkCancel(params.isCanCancel(), url, call);
		// 发送请求
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, final IOException EXCEPTION) {
				// A null listener is not stream-typed, so it reaches sendMessage; the handler then
				// drops the message because responseListener is null.
				if (LISTENER instanceof IResponseStreamListener) {
					LISTENER.onFailure(params, EXCEPTION);
				} else {
					sendMessage(WHAT_COMM, params, null, EXCEPTION, LISTENER);
				}
			}

			@Override
			public void onResponse(final Call call, final Response RESPONSE) throws IOException {
				if (LISTENER == null) {
					return;
				}
				// 返回原始流
				if (LISTENER instanceof IResponseStreamListener) {
					// The body is passed unread, so reading and closing it falls to the stream
					// listener on this background thread.
					LISTENER.onResponse(new HttpStreamResponse(params, RESPONSE));
				}
				// 返回字节数组
				else if (LISTENER instanceof IResponseByteArrayListener) {
					ResponseBody body = RESPONSE.body();
					// The whole body is read here, off the main thread, so the UI-thread callback
					// receives it already in memory.
					sendMessage(WHAT_COMM, null,
							new HttpByteArrayResponse(params, RESPONSE,
									body != null ? body.bytes() : IHttpResponse.EMPTY_BYTE_ARRAY),
							null, LISTENER);
				}
				// 返回字符串
				else {
					ResponseBody body = RESPONSE.body();
					sendMessage(WHAT_COMM, null, new HttpStringResponse(params, RESPONSE, body != null ? body.string() : ""), null,
							LISTENER);
				}
			}

		});
	}

	/**
	 * 发送POST请求。
	 *
	 * @param params
	 *            请求参数
	 * @param LISTENER
	 *            返回接口
	 */
	public static void postAsyn(final IRequestParams params, final IResponseListener LISTENER) {
		if (params == null) {
			Log.w(TAG, "request params is null.");
			sendMessage(WHAT_COMM, params, null, new IllegalArgumentException("request params is null."), LISTENER);
			return;
		}
		String url = params.getUrl();
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "POST request url is null.");
			sendMessage(WHAT_COMM, params, null, new IllegalArgumentException("POST request url is null."), LISTENER);
			return;
		}
		// 获取client及请求
		OkHttpClient client = getHttpClient();
		Request.Builder builder = new Request.Builder();
		builder.url(params.getUrl());
		addHeaders(params.getHeaders(), builder);
		// 获取请求的body类型
		String contentType = params.getContentType();
		if (TextUtils.isEmpty(contentType) && params.getHeaders() != null) {
			contentType = (String) params.getHeaders().get("Content-Type");
		}
		Object body = params.getBody();
		// 发送指定类型的body
		if (!TextUtils.isEmpty(contentType) && body != null) {
			builder.post(RequestBody.create(MediaType.parse(contentType), body.toString()));
		}
		// 上传文件
		else if (!CollectionUtils.isEmpty(params.getUploadFiles())) {
			MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
			for (int i = 0, size = params.getUploadFiles().size(); i < size; i++) {
				File file = params.getUploadFiles().get(i);
				RequestBody fileBody = RequestBody.create(MediaType.parse(TAG_UPLOAD), file);
				// Part names are "file", "file1", "file2"… and the file name is the absolute path.
				// For example, three files give the parts file, file1 and file2.
				bodyBuilder.addFormDataPart("file" + (i == 0 ? "" : i), file.getAbsolutePath(), fileBody);
			}
			// 构建带监听进度的body
			builder.post(new RequestProgressBody(bodyBuilder.build(), new RequestProgressListener() {
				@Override
				public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
					// The progress listener is read from params on every callback. When it is
					// null, no message is posted.
					if (params.getRequestProgressListener() != null) {
						// 将进度信息带到UI线程
						Holder holder = new Holder();
						holder.params = params;
						holder.httpRequestProgressListener = params.getRequestProgressListener();
						holder.bytesWritten = bytesWritten;
						holder.contentLength = contentLength;
						holder.done = done;
						// Each progress report gets its own Holder, so queued messages keep their
						// own byte counts.
						mMainHandler.obtainMessage(WHAT_UPLOAD, holder).sendToTarget();
					}
				}
			}));
		}
		// 键值对
		else {
			builder.post(makeFormBodyBuilder(params.getParams()).build());
		}
		Call call = client.newCall(builder.build());
		// 检查是否需要取消上一次请求
		checkCancel(params.isCanCancel(), url, call);
		// 发送请求
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, final IOException EXCEPTION) {
				// Unlike getAsyn, failures always go through the handler, even for stream
				// listeners, and are skipped when the listener is null.
				if (LISTENER != null) {
					sendMessage(WHAT_COMM, params, null, EXCEPTION, LISTENER);
				}
			}

			@Override
			public void onResponse(final Call call, final Response RESPONSE) throws IOException {
				if (LISTENER == null) {
					return;
				}
				// 返回原始流
				if (LISTENER instanceof IResponseStreamListener) {
					LISTENER.onResponse(new HttpStreamResponse(params, RESPONSE));
				}
				// 返回字节数组
				else if (LISTENER instanceof IResponseByteArrayListener) {
					ResponseBody body = RESPONSE.body();
					sendMessage(WHAT_COMM, null,
							new HttpByteArrayResponse(params, RESPONSE,
									body != null ? body.bytes() : IHttpResponse.EMPTY_BYTE_ARRAY),
							null, LISTENER);
				}
				// 返回字符串
				else {
					ResponseBody body = RESPONSE.body();
					sendMessage(WHAT_COMM, null, new HttpStringResponse(params, RESPONSE, body != null ? body.string() : ""), null,
							LISTENER);
				}
			}
		});
	}

	/***
	 * 发送消息。
	 */
	private static void sendMessage(int what, IRequestParams params, HttpResponse r, Exception e,
			IResponseListener LISTENER) {
		// Overload for result and failure messages, which carry no progress listener.
		sendMessage(what, params, r, e, LISTENER, null);
	}

	/***
	 * 发送消息到UI线程。
	 */
	private static void sendMessage(int what, IRequestParams params, HttpResponse res, Exception e,
			IResponseListener listener, IHttpRequestProgressListener httpRequestProgressListener) {
		// A fresh Holder per message keeps concurrent requests from sharing callback state.
		Holder holder = new Holder();
		holder.params = params;
		holder.e = e;
		holder.res = res;
		holder.responseListener = listener;
		holder.httpRequestProgressListener = httpRequestProgressListener;
		mMainHandler.obtainMessage(what, holder).sendToTarget();
	}

	/***
	 * 添加请求头，并在未指定时添加默认UA。
	 */
	private static void addHeaders(Map<String, ? extends Object> headers, Request.Builder builder) {
		// 添加头信息
		boolean containsUserAgent = false;
		// The User-Agent lookup is case-sensitive. A key such as "user-agent" is still copied, and
		// the default User-Agent is added as well.
		if (!CollectionUtils.isEmpty(headers)) {
			containsUserAgent = headers.containsKey(HTTP_HEADER_USER_AGENT);
			for (Map.Entry<String, ? extends Object> entry : headers.entrySet()) {
				String key = entry.getKey();
				// Accept-Encoding is dropped in any letter case, leaving compression negotiation
				// to OkHttp, which decompresses gzip transparently only when it added that header
				// itself.
				if (TAG_ACCEPT_ENCODING.equalsIgnoreCase(key)) {
					continue;
				}
				Object value = entry.getValue();
				// Empty keys, null values, and values whose toString() is empty are all skipped.
				if (TextUtils.isEmpty(key) || value == null) {
					continue;
				}
				String valueStr = value.toString();
				if (TextUtils.isEmpty(valueStr)) {
					continue;
				}
				builder.addHeader(key, valueStr);
			}
		}

		// 添加默认UA
		if (!containsUserAgent) {
			// Falls back to a string built from the build info when the http.agent property is
			// absent. For example, release "10" and model "X1" give "Linux; Android 10; X1".
			String value = System.getProperty("http.agent");// 系统UA
			builder.addHeader(HTTP_HEADER_USER_AGENT,
					value != null ? value : "Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL);
		}
	}

	/**
	 * 构建表单键值对body，忽略空值。
	 */
	private static FormBody.Builder makeFormBodyBuilder(Map<String, ? extends Object> params) {
		FormBody.Builder builder = new FormBody.Builder();
		// A null or empty map yields an empty form body. Entries whose values are null or print as
		// empty are left out.
		if (!CollectionUtils.isEmpty(params)) {
			for (Map.Entry<String, ? extends Object> entry : params.entrySet()) {
				Object obj = entry.getValue();
				if (obj == null || TextUtils.isEmpty(obj.toString())) {
					continue;
				}
				builder.add(entry.getKey(), obj == null ? "" : obj.toString());
			}
		}
		return builder;
	}

	/**
	 * 获取httpClient。
	 *
	 * @return httpClient
	 */
	public static OkHttpClient getHttpClient() {
		// A new client per request means requests share no dispatcher or connection pool; the
		// CALLS map is their only link.
		return new OkHttpClient.Builder().readTimeout(TIME_OUT, TimeUnit.SECONDS)
				.connectTimeout(TIME_OUT, TimeUnit.SECONDS).writeTimeout(TIME_OUT, TimeUnit.SECONDS).build();
	}

	/**
	 * 列出assets/cers路径下的证书文件路径。
	 * 
	 * @param context
	 *            context
	 * @return 证书文件路径
	 */
	private static String[] listCertPath(Context context) {
		try {
			// Each asset name under "cers" is prefixed with its folder, so "a.cer" becomes
			// "cers/a.cer". An IOException is logged and gives an empty array.
			String[] fileNames = context.getAssets().list("cers");
			int size = fileNames.length;
			String[] certPaths = new String[size];
			for (int i = 0; i < size; i++) {
				certPaths[i] = "cers/" + fileNames[i];
			}
			return certPaths;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return new String[0];
	}

	/**
	 * 检查是否需要取消请求。
	 * 
	 * @param isCanCancel
	 *            是否可以被取消
	 * @param url
	 *            请求链接
	 * @param call
	 *            call
	 */
	private static void checkCancel(boolean isCanCancel, String url, Call call) {
		// 是否需要取消上一次请求
		if (!isCanCancel) {
			// A call that is not cancelable is never stored, so neither a later request nor
			// cancel(url) can reach it.
			return;
		}
		Call c = CALLS.get(url);
		Log.i("may", "cancel call: " + c + ", url: " + url + ", and add new call: " + call);
		if (c != null) {
			// The previous call is cancelled whether or not it has already finished, and put then
			// replaces it with the new call.
			c.cancel();
		}
		CALLS.put(url, call);
	}

	/**
	 * 取消请求。
	 * 
	 * @param url
	 *            请求链接
	 */
	public static void cancel(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Only the latest tracked call for the URL is reachable. Its entry is removed even when it
		// was already cancelled.
		Call c = CALLS.get(url);
		if (c != null) {
			if (!c.isCanceled()) {
				c.cancel();
			}
			CALLS.remove(url);
		}
	}

	/**
	 * 消息体。
	 */
	private static class Holder {
		/**
		 * params serves failure and progress callbacks; res serves success; the last three fields
		 * serve only WHAT_UPLOAD.
		 */
		public IRequestParams params;
		public Exception e;
		public IHttpResponse res;
		public IResponseListener responseListener;
		public IHttpRequestProgressListener httpRequestProgressListener;

		// 上传文件信息
		public long bytesWritten;
		public long contentLength;
		public boolean done;
	}
}

/*
 * Fetches update information with an HTTP GET on a background thread and reports the outcome to a
 * listener. send starts a RequestTask. The task's doInBackground reads the body through readStream
 * and parses it with Gson into an Update on a 2xx reply or a MengYouError on a 4xx reply, storing
 * the outcome in the task's fields. onPostExecute then fires at most one listener callback based
 * on those fields.
 */
package com.evrebex.myou.update.net;

import android.os.AsyncTask;

import com.evrebex.myou.update.model.MengYouError;
import com.evrebex.myou.update.model.Update;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UpdateInfoRequest {
	private static final String TAG = "UpdateInfoRequest";

	/**
	 * Both timeouts are in milliseconds: 10 seconds to read, 15 seconds to connect.
	 */
	private static final int TIME_OUT_READ = 10 * 1000;
	private static final int TIME_OUT_CONNECT = 15 * 1000;
	private static final String REQUEST_METHOD = "GET";

	public interface OnResponseListener {
		void onResponse(Update update);

		void onErrorResponse(MengYouError error);

		void onTimeout();
	}

	private OnResponseListener mResponseListener;

	public UpdateInfoRequest(OnResponseListener listener) {
		mResponseListener = listener;
	}

	/**
	 * Each call builds a new task, so separate requests never share result fields, and the thread
	 * pool executor lets them run in parallel.
	 */
	public void send(URL url) {
		new RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * Decodes the whole stream as UTF-8 in 1024-char chunks; on a read error it prints the
	 * exception and returns what was read so far, possibly an empty string.
	 */
	private String readStream(InputStream is) {
		final char[] buf = new char[1024];
		StringBuilder builder = new StringBuilder();
		Reader in = null;
		try {
			int readSize = -1;
			in = new InputStreamReader(is, "UTF-8");
			while ((readSize = in.read(buf, 0, buf.length)) >= 0) {
				builder.append(buf, 0, readSize);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return builder.toString();
	}

	/**
	 * doInBackground always returns null; the outcome reaches onPostExecute only through these
	 * three fields.
	 */
	private class RequestTask extends AsyncTask<URL, String, Object> {
		private Update mUpdate;
		private MengYouError mMengyouError;
		private boolean mIsTimeout;

		@Override
		protected Object doInBackground(URL... params) {
			int responseCode = -1;
			InputStream inputStream = null;
			String resultString = "";
			try {
				URL url = params[0];
				LogUtil.d("request : \n " + url);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setReadTimeout(TIME_OUT_READ);
				connection.setConnectTimeout(TIME_OUT_CONNECT);
				connection.setRequestMethod(REQUEST_METHOD);
				connection.setDoInput(true);
				connection.connect();
				responseCode = connection.getResponseCode();
				LogUtil.d("responseCode" + responseCode);
				// Integer division groups status codes, so 204 gives 2 and 404 gives 4, while 3xx
				// and 5xx fall to default with an empty message.
				switch (responseCode / 100) {
				case 2:
					inputStream = new BufferedInputStream(connection.getInputStream());
					resultString = readStream(inputStream);
					try {
						mUpdate = new Gson().fromJson(resultString, Update.class);
						// Gson yields null for an empty body, so an empty 2xx reply becomes an
						// error carrying the status code.
						if (mUpdate == null) {
							mMengyouError = new MengYouError(responseCode, resultString);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						mMengyouError = new MengYouError(responseCode, resultString);
					}
					break;
				case 4:
					// A 4xx body is read from the error stream and parsed as a MengYouError; if it
					// can't be parsed, the raw text and status code are used.
					inputStream = new BufferedInputStream(connection.getErrorStream());
					resultString = readStream(inputStream);
					try {
						mMengyouError = new Gson().fromJson(resultString, MengYouError.class);
						if (mMengyouError == null) {
							mMengyouError = new MengYouError(responseCode, resultString);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						mMengyouError = new MengYouError(responseCode, resultString);
					}
					break;
				default:
					mMengyouError = new MengYouError(responseCode, "");
					break;
				}

			} catch (IllegalStateException e) {
				LogUtil.e("IllegalStateException" + ExceptionUtil.exceptionToStr(e));
				mMengyouError = new MengYouError(-1, "IllegalStateException");
			} catch (SocketTimeoutException e) {
				LogUtil.e("IllegalStateException" + ExceptionUtil.exceptionToStr(e));
				e.printStackTrace();
				mIsTimeout = true;
			} catch (MalformedURLException e) {
				LogUtil.e("IllegalStateException" + ExceptionUtil.exceptionToStr(e));
				mMengyouError = new MengYouError(-1, "MalformedURLException");
			} catch (IOException e) {
				LogUtil.e("IllegalStateException" + ExceptionUtil.exceptionToStr(e));
				mMengyouError = new MengYouError(-1, "IOException");

			} finally {
				LogUtil.d("response : \n httpCode=" + responseCode + ", content=" + resultString);
				// Closes whichever body stream was opened on every path, including after a parse
				// failure.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(mUpdate);
			if (mResponseListener != null) {
				// Callbacks are checked in order: update first, then error, then timeout; if none
				// of the fields is set, no callback fires.
				if (mUpdate != null) {
					mResponseListener.onResponse(mUpdate);
				} else if (mMengyouError != null) {
					mResponseListener.onErrorResponse(mMengyouError);
				} else if (mIsTimeout) {
					mResponseListener.onTimeout();
				}
			}
		}

	}
}

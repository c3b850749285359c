/*
 * Downloads an update file over HTTP on an AsyncTask background thread, resuming into a temporary
 * file beside the destination and renaming it only after its MD5 matches. doInBackground checks
 * inputs and skips the network when the destination already has the expected MD5. It then prepares
 * the temp file, removes stale temp files, and checks free space and the server's Content-Length
 * from a HEAD request before calling startDownload, which streams the body with Range and If-Range
 * headers. Results reach the listener as Runnables posted to the Handler, and most failures are
 * also reported to MonitorSender with a JSON diagnostic. The ETag kept in the "etag" preferences
 * links one run's partial file to the next and is cleared on success.
 */
package com.evrebex.mortar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.FileUtil;
import com.evrebex.util.HttpUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * doInBackground ignores its parameters and returns null on every path, and nothing calls
 * publishProgress. Progress and results reach the listener only through the Handler.
 */
public class DownloadTask extends AsyncTask<String, String, Object>
{
	/**
	 * Passed to MonitorSender.end each time a failure or a failed local delete is reported.
	 */
	private SharedPreferences mMonitorCacheSp;
	private static final int sBUFFER_SIZE = 64 * 1024; //64KB
	private static final int sDEFAULT_TIMEOUT = 2500; //2.5s
	private static final String sREQUEST_METHOD = "GET";

	//ETag key
	private static final String sETAG_KEY = "ETag";
	/**
	 * Limits consecutive network-exception retries. The counter resets whenever a response code is
	 * read, so the limit counts failures in a row, not failures over the whole task.
	 */
	private static final int sMAX_NUM_RETRIES = 10;

	private int mCurrentRetryCount;

	//重试时间10秒
	private static final int sRETRY_TIME = 10 * 1000;

	/**
	 * mSrcFile is the final destination. mTargetFile is the resumable temp file, which stays null
	 * until onPreExecute builds its name from mSrcFile and the expected MD5.
	 */
	private File mSrcFile, mTargetFile;
	private BaseUpdate mUpdate;
	private Handler mHandler;

	/**
	 * Volatile so that setCancel, called from another thread, is seen by the read loop in
	 * startDownload.
	 */
	private volatile boolean mCancel;
	private OnDownloadListener mListener;
	private SharedPreferences mETagSp;

	//结束下载任务
	private boolean mTaskComplete;

	/**
	 * The context is used only to open preferences. The Handler must be non-null whenever a
	 * listener is given, because every post* method calls it without a check.
	 */
	public DownloadTask(Context context, Handler handler, BaseUpdate update, File srcFile, OnDownloadListener listener)
	{
		mHandler = handler;
		mUpdate = update;
		mSrcFile = srcFile;
		mCancel = false;
		mListener = listener;
		mETagSp = context.getSharedPreferences("etag", Context.MODE_PRIVATE);
		mMonitorCacheSp = MonitorCache.getMonitorSp(context);
		mTaskComplete = false;

		//当前任务的结果
		mHttpResponseCode = -1;
		mCDNFileTotalLength = -1;
		mCurrentRetryCount = 0;
		mOldETag = getOldEtag();
	}

	/**
	 * 获取之前保存的etag
	 *
	 * @return 之前保存的etag
	 */
	private String getOldEtag()
	{
		// Returns an empty string when nothing is stored. An empty stored tag never endsWith a
		// non-empty server ETag, so the first run always starts from byte zero.
		return mETagSp != null ? mETagSp.getString(sETAG_KEY, "") : "";
	}

	//保存这次获取的etag
	private void saveETag(String etag)
	{
		if (mETagSp == null)
		{
			return;
		}

		SharedPreferences.Editor editor = mETagSp.edit();
		editor.putString(sETAG_KEY, etag);
		// commit writes synchronously, so the new ETag is on disk before any body bytes reach the
		// temp file.
		editor.commit();
	}

	/**
	 * Only checked after each chunk is written in the read loop. Setting it before the body starts
	 * has no effect until the first chunk arrives.
	 */
	void setCancel(boolean cancel)
	{
		mCancel = cancel;
	}

	//任务是否已完成
	boolean getTaskCompleted()
	{
		// True only after onPostExecute, which runs after doInBackground returns, including any
		// retries inside startDownload.
		return mTaskComplete;
	}

	@Override
	protected void onPreExecute()
	{
		// Opens the monitoring session that MonitorSender.end closes on reported failures. The
		// temp file name below is, for example, "app.apk" with MD5 "abc" giving
		// "app.apk.abc.ota.tmp".
		MonitorSender.start();

		if (mETagSp != null)
		{
			mOldETag = mETagSp.getString(sETAG_KEY, "");
		}

		//创建临时文件
		if (mSrcFile != null)
			mTargetFile = new File(mSrcFile.toString() + "." + mUpdate.fileMd5 + ".ota.tmp");
	}

	@Override
	protected void onPostExecute(Object o)
	{
		// Set on the main thread once the whole background run, with any retries, has finished.
		mTaskComplete = true;
	}

	@Override
	protected Object doInBackground(String... params)
	{
		// Each preparation check posts a failure and returns before startDownload runs.
		try
		{
			//检测参数完整性
			if (mUpdate == null)
			{
				postFailure(MortarStatus.PARAM_NULL, "mUpdate is null");
				return null;
			}

			if (mSrcFile == null || mTargetFile == null)
			{
				postFailure(MortarStatus.PARAM_NULL, "mSrcFile or mTargetFile is null");
				return null;
			}

			if (mListener == null)
			{
				postFailure(MortarStatus.PARAM_NULL, "mListener is null");
				return null;
			}

			if (mHandler == null)
			{
				postFailure(MortarStatus.HANDLER_IS_NULL, "mHandler is null");
				return null;
			}

			//检测文件是否存在
			//文件存在的话检查MD5是否一样,MD5一样表示已下载完成
			if (mSrcFile.exists())
			{
				// A destination file that already matches the expected MD5 counts as downloaded,
				// with no network request.
				if (MD5.checkMD5(mUpdate.fileMd5, mSrcFile))
				{
					postSuccess();
					return null;
				}
				else
				{
					//md5不一致,删除这个文件
					boolean deleteResult = mSrcFile.delete();
					if (!deleteResult)
					{
						LogUtil.e("md5 not match,delete failure:" + mSrcFile.getAbsolutePath());
						// A failed delete is reported but does not stop the task. The download
						// still goes to the temp file.
						MonitorSender.end(mMonitorCacheSp, mUpdate.downloadUrl, MortarStatus.DELETE_LOCAL_FILE_FAIL.getCode(), getMonitorErrorMessage(mSrcFile.getAbsolutePath()), sREQUEST_METHOD);
					}
					else
					{
						LogUtil.e("md5 not match,delete success:" + mSrcFile.getAbsolutePath());
					}
				}
			}

			//暂时只支持断点续传，不存在的情况创建
			if (!mTargetFile.exists())
			{
				//创建目录失败
				File parent = mTargetFile.getParentFile();
				// mkDir is attempted only when the parent directory is missing.
				if (!parent.exists() && !FileUtil.mkDir(mTargetFile.getParentFile()))
				{
					postFailure(MortarStatus.MKDIR_FAILURE, mTargetFile.getParent());
					return null;
				}

				try
				{
					// createNewFile returns false if the file already exists or could not be made.
					// Existence was just ruled out, so false here means creation failed.
					if (!mTargetFile.createNewFile())
					{
						LogUtil.e("新建文件失败:" + mTargetFile.getAbsolutePath());
						postFailure(MortarStatus.CREATE_FILE_FAILURE, mTargetFile.getAbsolutePath());
						return null;
					}
				}
				catch (IOException e)
				{
					LogUtil.e("新建文件失败:" + mTargetFile.getAbsolutePath());
					postFailure(MortarStatus.CREATE_FILE_FAILURE, ExceptionUtil.exceptionToStr(e));
					return null;
				}
			}

			//设置并检测文件权限
			mTargetFile.getParentFile().setReadable(true, false);
			mTargetFile.getParentFile().setWritable(true, false);
			mTargetFile.getParentFile().setExecutable(true, false);
			// The results of these set* calls are ignored. The canRead and canWrite checks below
			// decide whether the task can continue.
			mTargetFile.setWritable(true, true);
			mTargetFile.setReadable(true, false);
			mTargetFile.setExecutable(true, false);
			if (!mTargetFile.canRead())
			{
				postFailure(MortarStatus.File_CANNOT_READ, MortarStatus.File_CANNOT_READ.getMsg());
				return null;
			}

			if (!mTargetFile.canWrite())
			{
				postFailure(MortarStatus.FILE_CANNOT_WRITE, MortarStatus.FILE_CANNOT_WRITE.getMsg());
				return null;
			}

			//删除其它无效的.ota.tmp文件
			File[] children = mTargetFile.getParentFile() != null ? mTargetFile.getParentFile().listFiles() : null;
			if (children != null)
			{
				for (File targetFile : children)
				{
					String targetFileName = targetFile.getName();
					// Keeps only the temp file for this MD5. For MD5 "abc", "app.apk.abc.ota.tmp"
					// stays and "app.apk.def.ota.tmp" is deleted, so an older version's partial
					// download is dropped.
					if (!targetFileName.endsWith(mUpdate.fileMd5 + ".ota.tmp") && targetFileName.endsWith(".ota.tmp"))
					{
						boolean deleteResult = targetFile.delete();
						if (!deleteResult)
						{
							MonitorSender.end(mMonitorCacheSp, mUpdate.downloadUrl, MortarStatus.DELETE_LOCAL_FILE_FAIL.getCode(), getMonitorErrorMessage(targetFile.getAbsolutePath()), sREQUEST_METHOD);
						}
					}
				}
			}

			//空间检测
			long spaceRemain = FileUtil.getAvailableSpace(mTargetFile.getParent());
			// Counts only the bytes still missing. For a 100 MB file with 40 MB already in the
			// temp file, 60 MB of free space is required.
			long spaceDownload = mUpdate.fileSize - mTargetFile.length();
			if (spaceRemain < spaceDownload)
			{
				postFailure(MortarStatus.SPACE_NOT_ENOUGH, MortarStatus.SPACE_NOT_ENOUGH.getMsg());
				return null;
			}

			//获取服务器数据大小
			mCDNFileTotalLength = getCDNFileSize(mUpdate.downloadUrl);

			//服务器数据获取失败
			if (mCDNFileTotalLength == -1)
			{
				// -1 means the HEAD request gave no usable Content-Length. This is reported as a
				// network error carrying the CDN message.
				postFailure(MortarStatus.NETWORK_ERROR, MortarStatus.CDN_FILE_ERROR.getMsg());
				return null;
			}

			// The server size must equal the expected size exactly. A mismatch stops the task
			// before any body is fetched.
			if (mCDNFileTotalLength != mUpdate.fileSize)
			{
				postFailure(MortarStatus.CDN_FILE_ERROR, MortarStatus.CDN_FILE_ERROR.getMsg());
				return null;
			}
		}
		catch (Exception e)
		{
			// Covers the preparation steps only. startDownload runs outside this try and handles
			// its own exceptions.
			postFailure(MortarStatus.UNKNOWN_ERROR, ExceptionUtil.exceptionToStr(e));
			return null;
		}

		//开始下载
		startDownload();

		return null;
	}

	/**
	 * 获取文件大小
	 *
	 * @param downloadUrl 文件下载地址
	 * @return 获取的服务器文件大小，失败则返回-1
	 */
	private long getCDNFileSize(String downloadUrl)
	{
		//尝试获取服务器数据大小
		Map<String, List<String>> headMap = HttpUtil.head(downloadUrl);

		long cdnFileTotalLength;

		try
		{
			// Any failure, whether a null map, a missing header or a non-numeric value, falls into
			// the catch and yields -1. The header is looked up with this exact spelling.
			String contentLength = headMap.get("Content-Length").get(0);
			cdnFileTotalLength = Long.parseLong(contentLength);
		}
		catch (Exception e)
		{
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
			return -1;
		}

		return cdnFileTotalLength;
	}

	///////////////
	//下载功能  //
	//////////////

	private long mCDNFileTotalLength;//服务器返回的文件大小
	private String mOldETag;//上一次的Etag,未下载时为空
	private int mHttpResponseCode;

	/**
	 * 开始下载
	 */
	private void startDownload()
	{
		//创建输入输出流
		InputStream inputStream = null;
		RandomAccessFile outputStream = null;

		HttpURLConnection connection = null;

		//发生网络异常后是否重试
		boolean willRetry = false;

		try
		{
			//打开输出流
			outputStream = new RandomAccessFile(mTargetFile, "rw");

			//已下载的大小
			long downloadedSize = mTargetFile.length();

			//更新下旧的etag
			mOldETag = getOldEtag();

			//分块下载网络数据
			URL url = new URL(mUpdate.downloadUrl);
			connection = (HttpURLConnection) url.openConnection();
			// A connect or read that exceeds 2.5 s throws SocketTimeoutException, which goes to
			// the retry path.
			connection.setReadTimeout(sDEFAULT_TIMEOUT);
			connection.setConnectTimeout(sDEFAULT_TIMEOUT);
			connection.setRequestMethod(sREQUEST_METHOD);
			connection.setInstanceFollowRedirects(true);
			// Under HTTP semantics the server answers 206 from the given offset only if its ETag
			// still matches If-Range, and otherwise sends the whole body with 200. A 1000-byte
			// temp file sends "bytes=1000-".
			connection.setRequestProperty("If-Range", mOldETag);
			connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
			connection.connect();

			// Getting a response resets the retry counter below, so a task that keeps reconnecting
			// can retry again after each success.
			mHttpResponseCode = connection.getResponseCode();
			//同一个Task中保留request recovery功能
			mCurrentRetryCount = 0;

			// getContentLength returns -1 when the length is unknown or does not fit in an int.
			// The size check below then fails.
			long remainDownload = connection.getContentLength();
			String eTag = connection.getHeaderField(sETAG_KEY);
			// The ETag is saved before the body is read. If the transfer breaks, the next run's
			// If-Range then matches the partial temp file.
			saveETag(eTag);

			//查看是否支持Range
			boolean supportRange = HttpUtil.isSupportRange(connection);

			if (supportRange)
			{
				//检查导致的无效断点续传
				String contentRange = connection.getHeaderField("Content-Range");
				if (!TextUtils.isEmpty(contentRange))
				{
					// Resuming from 1000 of a 5000-byte file expects "bytes 1000-4999". A
					// substring search is used, so "bytes 1000-4999/5000" also passes.
					String assumeScope = "bytes " + downloadedSize + "-" + (mCDNFileTotalLength - 1);
					if (TextUtils.indexOf(contentRange, assumeScope) == -1)
					{
						postFailure(MortarStatus.LOCAL_FILE_INVALID, "The Content-Range Header is invalid Assume[" + assumeScope + "] vs Real[" + contentRange + "], If exists, please remove the temporary file [" + mTargetFile + "].");
						mTargetFile.delete();
						return;
					}
				}
			}

			//ETag一致表示已部分下载,否则重新下载
			if (!supportRange || eTag == null || !mOldETag.endsWith(eTag))
			{
				// With no range support, or an ETag that is missing or does not match the stored one,
				// the server sends the whole file. The local offset restarts at zero to match.
				downloadedSize = 0;
				// Truncating the temp file removes stale bytes past the new write position.
				outputStream.setLength(downloadedSize);
			}

			// The size check below requires offset plus body length to equal fileSize. Resuming
			// from 1000 of 5000 needs a 4000-byte body, and after a reset to 0 a full 5000-byte
			// body is needed.
			LogUtil.i("已下载：" + downloadedSize + ",还剩：" + remainDownload);

			//处理有效断点续传
			if (downloadedSize + remainDownload == mUpdate.fileSize)
			{
				//跳到已下载的位置
				outputStream.seek(downloadedSize);

				//200表示整包下载，206表示部分下载
				int responseCode = mHttpResponseCode;
				// Any other status, such as 416, ends with HTTP_CODE_ERROR and leaves the temp
				// file in place.
				if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL)
				{
					//读取数据块
					inputStream = connection.getInputStream();
					//处理gzip压缩
					boolean isGzip = HttpUtil.isGzipContent(connection);
					LogUtil.e(isGzip + "," + (inputStream instanceof GZIPInputStream));
					// A stream that is already a GZIPInputStream is not wrapped a second time. The
					// bytes written, and so the MD5 checked, are the decompressed ones.
					if (isGzip)
					{
						if (!(inputStream instanceof GZIPInputStream))
							inputStream = new GZIPInputStream(inputStream);
					}
					else
					{
						inputStream = new BufferedInputStream(inputStream);
					}
					byte[] b = new byte[sBUFFER_SIZE];
					int nread;

					// onStart is posted only after the response has passed every header and size
					// check.
					postStart();
					while ((nread = inputStream.read(b)) != -1)
					{
						outputStream.write(b, 0, nread);

						downloadedSize += nread;

						//发送进度消息
						postProgress(downloadedSize);

						// Cancel is checked after the chunk is written and counted, so that chunk
						// stays in the temp file for the next resume. PAUSE is not reported to the
						// monitor.
						if (mCancel)
						{
							postFailure(MortarStatus.PAUSE, MortarStatus.PAUSE.getMsg());
							return;
						}
					}

					//校验下载文件的MD5
					if (!MD5.checkMD5(mUpdate.fileMd5, mTargetFile))
					{
						// A file that fails the MD5 check is deleted, so the next run starts from
						// zero rather than resuming corrupt data.
						postFailure(MortarStatus.LOCAL_FILE_INVALID, "md5 not match after download: " + mTargetFile.getAbsolutePath());
						mTargetFile.delete();
						return;
					}

					// The rename is the only step that places data at the destination path.
					boolean rename = mTargetFile.renameTo(mSrcFile);

					if (!rename)
					{
						postFailure(MortarStatus.RENAME_FAILURE, MortarStatus.RENAME_FAILURE.getMsg());
						return;
					}
					else
					{
						//赋权限
						mTargetFile.setWritable(true, true);
						mTargetFile.setReadable(true, false);
						mTargetFile.setExecutable(true, false);
					}

					// postSuccess also clears the stored ETag, so a later download of another file
					// does not resume against this one.
					postSuccess();
				}
				else
				{
					postFailure(MortarStatus.HTTP_CODE_ERROR, MortarStatus.HTTP_CODE_ERROR.getMsg());
				}
			}
			else
			{
				// The temp file is deleted so the next attempt does not resume from an offset the
				// server disagreed with.
				postFailure(MortarStatus.LOCAL_FILE_INVALID, "downloadedSize + remainDownload != totalSize," + downloadedSize + "," + remainDownload + "," + mUpdate.fileSize + ", If exists, please remove the temporary file [" + mTargetFile + "].");
				mTargetFile.delete();
			}
		}
		catch (SocketTimeoutException | SocketException | UnknownHostException e)
		{
			//当发生网络异常时，延迟10s后重新下载
			willRetry = shouldRetryOnTimeOut(e);
		}
		catch (InterruptedIOException e)
		{
			// SocketTimeoutException extends InterruptedIOException but is caught by the earlier
			// clause. This clause handles other interrupted I/O and treats it as a pause.
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
			postFailure(MortarStatus.PAUSE, MortarStatus.PAUSE.getMsg());
		}
		catch (IOException e)
		{
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
			// Classifies the I/O error by free space. With a 5000-byte total, 3000 bytes on disk
			// and 1500 bytes free, it is reported as SPACE_NOT_ENOUGH.
			long availableSpace = FileUtil.getAvailableSpace(mTargetFile.getParent());
			//磁盘空间不足
			if (availableSpace < mCDNFileTotalLength - mTargetFile.length())
			{
				postFailure(MortarStatus.SPACE_NOT_ENOUGH, ExceptionUtil.exceptionToStr(e));
			}
			else
			{
				postFailure(MortarStatus.UNKNOWN_ERROR, "[DownloadTask.IOException]" + ExceptionUtil.exceptionToStr(e));
			}
		}
		catch (Exception e)
		{
			//未知错误
			LogUtil.e(ExceptionUtil.exceptionToStr(e));
			// Unexpected errors are reported as UNKNOWN_ERROR, and the temp file is kept for a
			// later resume.
			postFailure(MortarStatus.UNKNOWN_ERROR, "[DownloadTask.Exception]" + ExceptionUtil.exceptionToStr(e));
		}
		finally
		{
			// The file, stream and connection are closed before any retry, so the retry reopens
			// them and resumes from the temp file's current length.
			LogUtil.d("结束文件下载");

			//关闭流
			closeStream(outputStream);
			closeStream(inputStream);
			disconnect(connection);
		}

		// The retry calls startDownload recursively on the same background thread after the delay.
		// Each retry adds a stack frame until one attempt finishes.
		if (willRetry)
		{
			try
			{
				LogUtil.e("网络异常,10秒后重试第" + mCurrentRetryCount + "次,最多重试" + sMAX_NUM_RETRIES + "次");
				Thread.sleep(sRETRY_TIME);
				startDownload();
			}
			catch (InterruptedException e1)
			{
				LogUtil.e(ExceptionUtil.exceptionToStr(e1));
				//如果10秒之内被打断，那么停止下载
				postFailure(MortarStatus.PAUSE, MortarStatus.PAUSE.getMsg());
			}
		}
	}

	/**
	 * 发生网络异常时判断是否还可以重试，超过最大重试次数则上报网络错误
	 */
	private boolean shouldRetryOnTimeOut(Exception e)
	{
		// After 10 consecutive network exceptions the 11th one posts NETWORK_ERROR and stops
		// retrying.
		if (mCurrentRetryCount < sMAX_NUM_RETRIES)
		{
			++mCurrentRetryCount;
			return true;
		}
		else
		{
			postFailure(MortarStatus.NETWORK_ERROR, ExceptionUtil.exceptionToStr(e));
			return false;
		}
	}

	/**
	 * Close errors are only printed, so a failure closing one resource does not keep the others
	 * open.
	 */
	private void closeStream(Closeable io)
	{
		if (io != null)
		{
			try
			{
				io.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void disconnect(HttpURLConnection connection)
	{
		if (connection != null)
		{
			connection.disconnect();
		}
	}

	/**
	 * Callbacks run on the Handler's thread, not the download thread.
	 */
	private void postStart()
	{
		if (mListener != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mListener.onStart();
				}
			});
		}

		LogUtil.i("start download:" + mUpdate.downloadUrl);
	}

	/**
	 * The listener receives status.getMsg(), not message. The detailed message goes only to the
	 * monitor report and the log.
	 */
	private void postFailure(final MortarStatus status, String message)
	{
		if (mListener != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mListener.onFailure(status, status.getMsg());
				}
			});
		}

		// Pauses and duplicate-download statuses are not sent to the monitor.
		if (status == MortarStatus.ALREADY_DOWNLOADING || status == MortarStatus.PAUSE)
		{
			//do nothing
		}
		else
		{
			String monitorErrorMessage = getMonitorErrorMessage(message);
			MonitorSender.end(mMonitorCacheSp, mUpdate.downloadUrl, status.getCode(), monitorErrorMessage, sREQUEST_METHOD);
		}

		LogUtil.e("download failure:" + status.getCode() + "," + message);
	}

	/**
	 * The ETag is removed inside the posted Runnable, so it is cleared only when a listener
	 * exists.
	 */
	private void postSuccess()
	{
		if (mListener != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					//如果成功，那么把原来的etag去掉
					SharedPreferences.Editor editor = mETagSp.edit();
					editor.remove(sETAG_KEY);
					editor.commit();

					mListener.onSuccess(mSrcFile);
				}
			});
		}

		LogUtil.i("download success:" + mSrcFile.getAbsolutePath());
	}

	/**
	 * One Runnable is posted per chunk of up to 64 KB. The final parameter fixes each Runnable's
	 * value even though the caller keeps counting.
	 */
	private void postProgress(final long downloadedSize)
	{
		if (mListener != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mListener.onProgress(downloadedSize, mUpdate.fileSize);
				}
			});
		}

		LogUtil.d("downloaded:" + downloadedSize + ",total=" + mUpdate.fileSize);
	}

	/**
	 * Builds the monitor payload from task state, two MonitorUtil probes, information about the
	 * temp file and a timestamp. The probes run before the JSON is assembled.
	 */
	private String getMonitorErrorMessage(String message)
	{
		JSONObject errorMonitorMessage = new JSONObject();
		JSONObject taskInfoObj = getTaskInfo();
		JSONObject pingCDNResultObj = MonitorUtil.pingCDNInfo(mUpdate);
		JSONObject pingMyouBaiduResultObj = MonitorUtil.pingMyouBaiduInfo();
		JSONObject targetFileInfo = MonitorUtil.getFileInfo(mTargetFile);

		try
		{
			errorMonitorMessage.put("default", message);
			errorMonitorMessage.put("taskInfo", taskInfoObj);
			errorMonitorMessage.put("cdnHeadInfo", pingCDNResultObj);
			errorMonitorMessage.put("baiduMyouHeadInfo", pingMyouBaiduResultObj);
			errorMonitorMessage.put("fileInfo", targetFileInfo);
			errorMonitorMessage.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		catch (Exception e)
		{
			// If assembly fails, the partial JSON text and the exception are stored together under
			// "monitorErrorMessage". A failure there is ignored.
			try
			{
				errorMonitorMessage.put("monitorErrorMessage", errorMonitorMessage.toString() + ExceptionUtil.exceptionToStr(e));
			}
			catch (JSONException e1)
			{
			}
		}

		return errorMonitorMessage.toString();
	}

	/**
	 * 当前TASK的一些信息
	 *
	 * @return 待上报的task相关信息
	 */
	JSONObject getTaskInfo()
	{
		// Snapshots retry state, constants, null-ness of dependencies and the last response
		// details. It uses the same fallback of storing partial text on error.
		JSONObject taskInfoObj = new JSONObject();

		try
		{
			taskInfoObj.put("taskInfoTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

			taskInfoObj.put("mCurrentRetryCount", mCurrentRetryCount);
			taskInfoObj.put("sMAX_NUM_RETRIES", sMAX_NUM_RETRIES);
			taskInfoObj.put("sRETRY_TIME", sRETRY_TIME);
			taskInfoObj.put("sDEFAULT_TIMEOUT", sDEFAULT_TIMEOUT);
			taskInfoObj.put("sBUFFER_SIZE", sBUFFER_SIZE);
			taskInfoObj.put("sREQUEST_METHOD", sREQUEST_METHOD);
			taskInfoObj.put("sETAG_KEY", sETAG_KEY);
			taskInfoObj.put("mHandler", mHandler != null ? "not null" : "null");
			taskInfoObj.put("mSrcFile", mSrcFile != null ? mSrcFile.getAbsoluteFile() : "null");
			taskInfoObj.put("mListener", mListener != null ? "not null" : "null");

			taskInfoObj.put("mCancel", mCancel);
			taskInfoObj.put("mETagSp", mETagSp != null ? "not null" : "null");
			taskInfoObj.put("mHttpResponseCode", mHttpResponseCode);
			taskInfoObj.put("mOldETag", mOldETag);
			taskInfoObj.put("mCDNFileTotalLength", mCDNFileTotalLength);
			taskInfoObj.put("mTaskCompleted", mTaskComplete);
		}
		catch (Exception e)
		{
			try
			{
				taskInfoObj.put("taskInfo", taskInfoObj.toString() + ExceptionUtil.exceptionToStr(e));
			}
			catch (JSONException e1)
			{
			}
		}

		return taskInfoObj;
	}
}

/*
 * Shows a camera feed by refreshing its image on a timer. resume() starts a single-thread
 * scheduled executor that runs a StreamFetcher. Each run takes a frame either from an MJPEGReader
 * started alongside it or by downloading one JPEG over HTTP with Basic credentials, then posts the
 * bitmap to the view's Handler for display. pause() shuts down the executor, fetcher and reader,
 * and stop() also restores the default image. URL, format, stream ID and framerate must be set
 * before resume(), because StreamFetcher copies them when it is built.
 */
package com.selrono.uielements.views.imagestream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class StreamingImageView extends AppCompatImageView {

	/**
	 * Invoked on the Handler thread after the first non-null frame is displayed; isRepeatCallback
	 * blocks further calls until pause() clears it.
	 */
	public interface OnFeedPreparedListener {
		void onFeedPrepared();
	}

	private static final String TAG = "StreamingImageView";
	public static final int FORMAT_JPEG = 1;
	public static final int FORMAT_MJPEG = 2;

	private static final String AUTHORIZATION = "Authorization";

	/**
	 * Milliseconds; used for the JPEG connect and read timeouts and passed to the MJPEG reader.
	 */
	private static final int TIMEOUT = 20000;

	private ScheduledThreadPoolExecutor mRefreshPool;
	private URL mURL;
	private String mStreamID;
	private float mFramerate;
	private int mFormat;
	private Handler mHandler;
	/**
	 * True from a successful resume() until pause(); it stops resume() from starting a second
	 * executor and makes repeated pause() calls do nothing.
	 */
	private boolean mIsFetching;
	private StreamFetcher mFetcher;
	private boolean mUseStaticDemoImage = false;
	private boolean mAutoPauseOnDetached = true;
	private HTTPAuthHelper mAuthHelper;
	private MJPEGReader mMJPEGReader;
	private int mDefaultImage = 0;

	private Bitmap mCameraBitmap;

	private int mDemoImageResId = 0;
	private String username = "";
	private String cPassword = "";
	private URL backupURL;
	private OnFeedPreparedListener onFeedPreparedListener;
	private boolean isRepeatCallback;

	public StreamingImageView(Context context) {
		this(context, null);
	}

	public StreamingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StreamingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The no-argument Handler binds to the constructing thread's Looper, so posted frames
		// reach setImageBitmap on that thread rather than on the executor thread.
		mHandler = new Handler();
		mAuthHelper = new HTTPAuthHelper();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAutoPauseOnDetached) {
			pause();
		}
	}

	public OnFeedPreparedListener getOnFeedPreparedListener() {
		return onFeedPreparedListener;
	}

	public void setOnFeedPreparedListener(OnFeedPreparedListener onFeedPreparedListener) {
		this.onFeedPreparedListener = onFeedPreparedListener;
	}

	public void setAutoPauseOnDetached(boolean autoPause) {
		mAutoPauseOnDetached = autoPause;
	}

	public void start() {
		if (!mUseStaticDemoImage) {

			// Clearing first means a stale frame from an earlier session is not shown while the
			// first new frame loads.
			restoreDefaultImage();

			resume();
		} else {
			setDemoImageResId(mDemoImageResId);
		}
	}

	public void pause() {
		if (mIsFetching) {

			if (mRefreshPool != null) {
				mRefreshPool.shutdownNow();
			}

			if (mFetcher != null) {
				mFetcher.stop();
			}

			if (mMJPEGReader != null) {
				mMJPEGReader.stop();
			}

			mIsFetching = false;
			isRepeatCallback = false;
		}
	}

	public void resume() {
		// When already fetching, with no URL, or in demo mode, the else branch only reapplies the
		// demo resource, and does nothing visible if its id is 0.
		if (!mIsFetching && mURL != null && !mUseStaticDemoImage) {

			// Leftovers from an earlier session are torn down so that only one executor and one
			// reader exist.
			if (mRefreshPool != null) {
				mRefreshPool.shutdownNow();
			}

			if (mFetcher != null) {
				mFetcher.stop();
			}

			if (mMJPEGReader != null) {
				mMJPEGReader.stop();
			}

			if (mFormat == StreamingImageView.FORMAT_MJPEG) {
				mMJPEGReader = new MJPEGReader(mURL, backupURL, username, cPassword, TIMEOUT);
				mMJPEGReader.setConnectionListener(new MJPEGReader.ConnectionListener() {
					@Override
					public void onConnectionStarted() {
					}

					@Override
					public void onConnectionFailed(Exception ex) {
						Log.d(TAG, "Failed to fetch MJPEG frame for stream: " + mStreamID + " with error: " + ex);

						// Reconnect if we aren't receiving JPEGs
						if (mMJPEGReader != null && !mMJPEGReader.isReceivingJPEG()) {
							mMJPEGReader.start();
						}
					}
				});
				mMJPEGReader.start();
			}

			mRefreshPool = new ScheduledThreadPoolExecutor(1);
			mFetcher = new StreamFetcher();

			// Example: framerate 5 gives 1000/5 = 200 ms, and framerate 0 or below keeps the 200
			// ms default.
			long refreshInterval = 200;
			if (mFramerate > 0) {
				refreshInterval = (long) (1000.0 / mFramerate);
			}
			if (refreshInterval < 0) {
				refreshInterval = 200;
			}
			// Initial delay 0 fetches at once. With a fixed delay, the next run starts only after
			// the previous one finishes, so a fetch lasting up to TIMEOUT never overlaps another.
			mRefreshPool.scheduleWithFixedDelay(mFetcher, 0, refreshInterval, TimeUnit.MILLISECONDS);
			mIsFetching = true;
		} else {
			setDemoImageResId(mDemoImageResId);
		}
	}

	public void stop() {
		pause();
		if (!mUseStaticDemoImage) {
			restoreDefaultImage();
		}
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setClearTextPassword(String password) {
		this.cPassword = password;
	}

	public URI getURI() {
		try {
			return mURL.toURI();
		} catch (URISyntaxException e) {
			Log.e(TAG, "Unable to convert '" + mURL + "' to URI: " + e);
		}
		return null;
	}

	public void setURL(URL url) {
		mURL = url;
	}

	public void setURLs(URL primaryURL, URL backupURL) {
		mURL = primaryURL;
		this.backupURL = backupURL;
	}

	/**
	 * A null or unconvertible URI leaves the current mURL unchanged.
	 */
	public void setURI(URI uri) {
		if (uri != null) {
			try {
				mURL = uri.toURL();
			} catch (MalformedURLException e) {
				Log.e(TAG, "Unable to parse URL from URI '" + uri + "': " + e);
			}
		}
	}

	public String getStreamID() {
		return mStreamID;
	}

	public void setStreamID(String streamID) {
		mStreamID = streamID;
	}

	public int getFormat() {
		return mFormat;
	}

	public void setFormat(int format) {
		mFormat = format;
	}

	public float getFramerate() {
		return mFramerate;
	}

	public void setFramerate(float fps) {
		mFramerate = fps;
	}

	public void enableDemoMode(boolean enable) {
		// Only start() and resume() read this flag, so enabling it does not pause a fetch that is
		// already running.
		mUseStaticDemoImage = enable;
		if (mDemoImageResId != 0) {
			setImageResource(mDemoImageResId);
		}
	}

	public int getDemoImageResId() {
		return mDemoImageResId;
	}

	public void setDemoImageResId(int resId) {
		mDemoImageResId = resId;
		if (mDemoImageResId != 0) {
			setImageResource(mDemoImageResId);
		}
	}

	public void setDefaultImageRes(int resId) {
		mDefaultImage = resId;
		// While fetching, the new default is only stored and is shown on the next restore.
		if (!mIsFetching) {
			restoreDefaultImage();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Recording the bitmap here keeps getCameraBitmap() equal to the last frame displayed.
		super.setImageBitmap(bm);
		mCameraBitmap = bm;
	}

	public Bitmap getCameraBitmap() {
		return mCameraBitmap;
	}

	private void restoreDefaultImage() {
		if (mDefaultImage != 0) {
			setImageResource(mDefaultImage);
		} else {
			setImageBitmap(null);
		}
		// Cleared on both branches so getCameraBitmap() returns null after a revert.
		mCameraBitmap = null;
	}

	/**
	 * The snapshot fields fix which stream a fetcher serves. mStopped is read only in the posted
	 * display step, so a frame that finishes after stop() is dropped instead of shown.
	 */
	class StreamFetcher implements Runnable {

		private URL mInnerURL;
		private int mInnerFormat;
		private String mInnerStreamID;
		private boolean mStopped;

		StreamFetcher() {
			mInnerURL = mURL;
			mInnerFormat = mFormat;
			mInnerStreamID = mStreamID;
			mMJPEGReader = mMJPEGReader;
		}

		public void stop() {
			mStopped = true;
		}

		@Override
		public void run() {

			// shutdownNow() interrupts the worker; checking before and after the fetch lets a
			// cancelled run skip posting. Thread.interrupted() also clears the flag.
			if (Thread.interrupted()) {
				return; // Need to bail here
			}
			Bitmap bitMap;
			if (mInnerFormat == StreamingImageView.FORMAT_MJPEG && !mMJPEGReader.isReceivingJPEG()) {
				bitMap = mMJPEGReader.getBitmap();
			} else {
				bitMap = fetchJPEGFrame();
			}
			if (Thread.interrupted()) {
				return; // Need to bail here
			}
			sendResultBitmap(bitMap);
		}

		private Bitmap fetchJPEGFrame() {
			Bitmap bm = null;
			try {
				URLConnection connection = mInnerURL.openConnection();
				// Preemptive header, sent whenever both values are non-null, including empty
				// strings.
				if (username != null && cPassword != null) {
					connection.setRequestProperty(AUTHORIZATION, "Basic " + Base64.encodeToString((username + ":" + cPassword).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
				}
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				// Credentials come from non-empty fields, otherwise from the URL's user info.
				// Example: "cam:secret" splits into two parts and is used, while "cam" or "a:b:c"
				// yields null.
				URLConnection authConnection = mAuthHelper.tryConnection(connection, url -> {
					if (username != null && cPassword != null && !username.isEmpty() && !cPassword.isEmpty()) {
						return new PasswordAuthentication(username, cPassword.toCharArray());
					}
					String userInfo = url.getUserInfo();
					if (userInfo != null) {
						String[] parts = userInfo.split(":");
						if (parts.length == 2) {
							String u = parts[0];
							String p = parts[1];
							return new PasswordAuthentication(u, p.toCharArray());
						}
					}
					return null;
				});

				ByteArrayOutputStream os = new ByteArrayOutputStream();

				// The whole body is buffered in memory before decoding, and the stream closes even
				// on failure.
				try (InputStream is = authConnection.getInputStream()) {
					IOUtils.copy(is, os);
				}
				byte[] byteArray = os.toByteArray();

				if (Thread.interrupted()) {
					return null; // Need to bail here
				}
				BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
				// Returns null for data it cannot decode; sendResultBitmap then ignores that
				// frame.
				bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, bmpOptions);
				if (bm == null) {
					Log.d(TAG, "Failed to decode JPEG frame for stream: " + (mInnerStreamID != null ? mInnerStreamID : "unknown"));
				}
			} catch (Exception ex) {
				Log.d(TAG, "Failed to fetch JPEG frame for stream: " + (mInnerStreamID != null ? mInnerStreamID : "unknown") + ", with error: " + ex);
			}
			return bm;
		}

		private void sendResultBitmap(final Bitmap bitmap) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mStopped && bitmap != null) {
						setImageBitmap(bitmap);
						if (onFeedPreparedListener != null && !isRepeatCallback) {
							onFeedPreparedListener.onFeedPrepared();
							isRepeatCallback = true;
						}
					}
				}
			});
		}
	}
}

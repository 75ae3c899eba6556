/*
 * Supplies image streams to Universal Image Loader by overriding two BaseImageDownloader hooks.
 * File URIs are read from local storage, and network URIs are fetched with a new Apache
 * DefaultHttpClient for each request. Both paths wrap the data in a buffered
 * ContentLengthInputStream, so the loader can see a length. For network loads the client lives as
 * long as the returned stream. It is shut down when that stream is closed, or straight away if the
 * request fails.
 */
package com.dorrevex.cube.model.api;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Image downloader that reads local images from files and loads network
 * images through Apache HttpClient.
 */
public class HttpClientImageDownloader extends BaseImageDownloader implements
		ImageDownloader {

	/**
	 * @param context
	 *            Application context
	 */
	public HttpClientImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromFile(String imageUri, Object extra)
			throws IOException {
		// Strips the file scheme prefix from the URI to get a plain filesystem path.
		String filePath = Scheme.FILE.crop(imageUri);
		File file = new File(filePath);
		// A missing file is created empty, so the method returns a stream of length zero instead
		// of throwing FileNotFoundException.
		if (!file.exists()) {
			file.createNewFile();
		}
		// The length comes from a second File object for the same path and is narrowed from long
		// to int before being reported to the loader.
		return new ContentLengthInputStream(new BufferedInputStream(
				new FileInputStream(filePath), BUFFER_SIZE), (int) new File(
				filePath).length());
	}

	@SuppressLint("UseValueOf")
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		// A new client for each call means no connection pool is shared between downloads. Each
		// client must be shut down individually.
		final DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(imageUri);
		// Only the socket read timeout is set, and its value comes from the inherited
		// connectTimeout field. No separate connection timeout is configured here.
		httpGet.getParams().setParameter("http.socket.timeout",
				new Integer(connectTimeout));
		// These headers ask the server and any proxy not to return a cached copy of the image.
		httpGet.addHeader("Pragma", "no-cache");
		httpGet.addHeader("Cache-Control", "no-cache");
		httpGet.addHeader("Charset", "UTF-8");
		HttpEntity httpEntity;
		InputStream rawContent;
		try {
			HttpResponse response = client.execute(httpGet);
			httpEntity = response.getEntity();
			rawContent = httpEntity.getContent();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			throw e;
		}
		// The client's connections are released when the caller closes the stream.
		InputStream content = new FilterInputStream(rawContent) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					// The finally block shuts down the client even when closing the underlying
					// stream throws.
					client.getConnectionManager().shutdown();
				}
			}
		};
		// HttpEntity reports a negative length when the size is unknown. That value is passed to
		// the loader unchanged.
		int contentLength = (int) httpEntity.getContentLength();
		return new ContentLengthInputStream(new BufferedInputStream(content,
				BUFFER_SIZE), contentLength);
	}
}

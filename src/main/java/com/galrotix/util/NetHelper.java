/*
 * Wraps one shared OkHttpClient for blocking HTTP calls: a GET that returns the body as a string,
 * multipart POST uploads of compressed images with optional form fields, and an image download
 * through java.net.URL. The string-returning request methods return the body on a 2xx response and
 * an empty string otherwise. When the caller passes a Handler, they report failures by sending it
 * RetStatus codes. A non-null Handler also makes each request pass Checker.checkNetWork first, and
 * a false result returns an empty string with no request made. init sets 30-second timeouts on the
 * shared client, and it must run before requests for those limits to apply.
 */
package com.galrotix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.galrotix.regist.Checker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NetHelper {

	/**
	 * 30 * 1000 milliseconds, i.e. 30 seconds, used by init for the connect, read and write
	 * timeouts alike.
	 */
	private static final int TIME_OUT = 30 * 1000;
	/**
	 * Created at class load and shared by every request method, so timeouts set in init affect all
	 * later calls; until init runs, the library's default timeouts hold.
	 */
	private static OkHttpClient client = new OkHttpClient();
	
	public static void init()
	{
		// Recreates the client only if it was set to null; otherwise init reconfigures the
		// existing instance in place, so calling it again is harmless.
		if (client == null)
		{
			client = new OkHttpClient();
		}
		
		client.setConnectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
		client.setReadTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Hands out the same instance the helpers use, so settings changed through it also change
	 * their requests.
	 */
	public static OkHttpClient getOKHttpClient()
	{
		return client;
	}
	
	public static String httpStringGet(Handler handler, Context context,
			String url) {
		return httpStringGet(handler, context, url, "utf-8");
	}

	public static Drawable loadImage(String url) {

		try {
			// Blocks the calling thread while the connection opens; the content object is cast
			// straight to an InputStream for decoding.
			InputStream in = (InputStream) new URL(url).getContent();
			try {
				return Drawable.createFromStream(in, "test");
			} finally {
				in.close();
			}
		} catch (MalformedURLException e) {
			Log.e("exception", e.getMessage());
		} catch (IOException e) {
			Log.e("exception", e.getMessage());
		}

		// Reached after a malformed URL or an I/O failure, so callers must handle a null image.
		return null;
	}


	public static String httpStringGet(Handler handler, Context context,
			String url, String enc) {

		// if not connected to internet
		if (handler != null) {
			// With a Handler, a failed connectivity check returns an empty string before any
			// request is built; a null Handler skips the check and suppresses every status message
			// below.
			if (!Checker.checkNetWork(handler, context))
				return "";
		}
		// Stays empty on every failure path, so an empty result looks the same as a 2xx response
		// with an empty body.
		String retStr = "";

		try {
			Request request = new Request.Builder().url(url).build();

			Call call = client.newCall(request);

			// execute is synchronous: it blocks the calling thread until a response arrives or a
			// 30-second timeout from init expires.
			Response response = call.execute();
			// isSuccessful accepts every 2xx code, not only 200.
			if (response.isSuccessful()) {

				retStr = response.body().string();
			} else {
				// The unread body is closed so the connection is released back to the client.
				response.body().close();
				if (handler != null)
				{
					handler.sendEmptyMessage(RetStatus.NOT_CODE200);
				}
			}
			
		} catch (Exception e){
			// Any Exception, including a URL rejected by Request.Builder, maps to NET_ERROR; other
			// Throwables fall to the next catch and return an empty string with no message.
			if (handler != null) {
				handler.sendEmptyMessage(RetStatus.NET_ERROR);
			}
		} catch (Throwable e) {

		}

		return retStr;
	}

	public static boolean checkNetWorkStatus(Context context)
	{
		boolean netSataus = false;
		// getActiveNetworkInfo yields null when no default network exists, and the check below
		// treats that as disconnected.
		ConnectivityManager cwjManager = (ConnectivityManager)context. getSystemService(Context. CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isConnected())
		{
		        netSataus = true;
		        Log.i("NetStatus", "The net was connected");
		} else
		{
		        netSataus = false;
		        Log.i("NetStatus", "The net was bad!");
		}
		return netSataus;
	}
	
	/**
	 * Builds one multipart form from compressed copies of the files followed by the string pairs,
	 * posts it and returns the body on a 2xx response. All file parts share one key: "file" when
	 * bOneFile is true, "files" otherwise. For example, two files and one pair with bOneFile false
	 * give the parts files, files, then the pair's key.
	 */
	public static String httpStringPost(Handler handler, Context context,
			String strUrl, List<Pair<String, String>> params,
			ArrayList<File> files, boolean bOneFile) {
		// if not connected to internet
		String retStr = "";

		if (handler != null) {
			if (!Checker.checkNetWork(handler, context))
				return retStr;
		}
		// Either list may be null but not both; the URL check comes after, so a null URL with both
		// lists null also returns here.
		if ((params == null) && (files == null)) {
			return retStr;
		}

		if (strUrl == null || strUrl.equals("")) {
			return retStr;
		}

		// Returns early only if both lists are empty; a null list counts as empty.
		if ((params == null || params.size() == 0) && (files == null || files.size() == 0)) {
			return retStr;
		}

		// Records the compressed copies so that the finally block deletes them whether the upload
		// succeeds or fails; a path is added only after its part is in the form.
		ArrayList<String> fileCompressList = new ArrayList<String>();
		try {
			MultipartBuilder mulbuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
			
			if (files != null) {
				String strKey = "files";
				if (bOneFile) {
					strKey = "file";
				}

				for (File file : files) {

					// The part body reads the compressed file at the returned path, while the
					// part's filename stays the original path.
					String bmpCompress = BmpHelper.compressImageFromFile(file
							.getPath());

					File fileCompress = new File(bmpCompress);

					// A null media type leaves the part without a Content-Type header.
					RequestBody fileBody = RequestBody.create(null, fileCompress);

					
					mulbuilder.addFormDataPart(strKey, file.getPath(), fileBody);
					
					fileCompressList.add(bmpCompress);
					
				}
			}
			
			// Pairs are appended after all file parts, in list order.
			if (params != null) {
				for (Pair<String, String> value : params)
				{
					mulbuilder.addFormDataPart(value.first, value.second);
				}
			}
			
			RequestBody bodyMul = mulbuilder.build();
			
			Request request = new Request.Builder().url(strUrl).post(bodyMul).build();
			
			Call call = client.newCall(request);
			
			Response response = call.execute();
			if (response.isSuccessful()) {

				retStr = response.body().string();
			} else {
				response.body().close();
				// HTTP 413 means the server rejected the body as too large; only this code sends a
				// message, and other non-2xx responses return an empty string silently.
				if (response.code() == 413) {
					if (handler != null) {
						handler.sendEmptyMessage(RetStatus.PIC_TOO_LARGE);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// Runs even after an IOException and removes every compressed copy recorded so far.
			for (String path : fileCompressList) {
				File file2Del = new File(path);
				if (file2Del != null) {
					file2Del.delete();
				}
			}
		}

		return retStr;
	}

	/**
	 * Same upload flow as the overload above, but every file part uses fileKey and no string
	 * fields are sent; files must be non-null and non-empty.
	 */
	public static String httpStringPost(Handler handler, Context context,
			String strUrl, ArrayList<File> files, String fileKey) {
		// if not connected to internet
		String retStr = "";

		if (handler != null) {
			if (!Checker.checkNetWork(handler, context))
				return retStr;
		}

		if ((files == null)) {
			return retStr;
		}

		if (strUrl == null || strUrl.equals("")) {
			return retStr;
		}

		if ((files.size() == 0)) {
			return retStr;
		}

		ArrayList<String> fileCompressList = new ArrayList<String>();
		try {
			MultipartBuilder mulbuilder = new MultipartBuilder().type(MultipartBuilder.FORM);

			if (files != null) {

				for (File file : files) {

					String bmpCompress = BmpHelper.compressImageFromFile(file
							.getPath());

					File fileCompress = new File(bmpCompress);

					RequestBody fileBody = RequestBody.create(null, fileCompress);

					mulbuilder.addFormDataPart(fileKey, file.getPath(), fileBody);
					
					fileCompressList.add(bmpCompress);
				}
			}

			RequestBody bodyMul = mulbuilder.build();
			
			Request request = new Request.Builder().url(strUrl).post(bodyMul).build();
			
			Call call = client.newCall(request);
			
			Response response = call.execute();
			if (response.isSuccessful()) {

				retStr = response.body().string();
			} else {
				response.body().close();
				// As in the other overload, only 413 is reported, as PIC_TOO_LARGE.
				if (response.code() == 413) {
					if (handler != null) {
						handler.sendEmptyMessage(RetStatus.PIC_TOO_LARGE);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			// Deletes the compressed copies on every exit from the try block.
			for (String path : fileCompressList) {
				File file2Del = new File(path);
				if (file2Del != null) {
					file2Del.delete();
				}
			}
		}

		return retStr;
	}

}

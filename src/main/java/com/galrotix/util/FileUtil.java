/*
 * Builds paths for JPEG files in one fixed folder under external storage and turns a file or
 * content Uri into a filesystem path. The getters name a file by the current time, create the
 * folder with a single mkdir when storage is mounted, and fall back to a bare relative name when
 * it is not. saveImage also writes a bitmap into that folder and shows it in an ImageView.
 */
package com.galrotix.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.galrotix.doctor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileUtil {

	/**
	 * Single folder level under the external storage root, which is why a single mkdir is enough
	 * to create it.
	 */
	final static String FOLDER = "/Galrotix_Doctor/";
	final static String SUFFIX = ".jpg";

	/**
	 * 将文件保存在 SDCard FOLDER目录下，并显示图片
	 * 
	 * @param bitmap
	 *            图片
	 * @param iv
	 *            界面显示的view
	 * @param name
	 *            文件名称
	 * @return 文件路径，失败时为 null
	 */
	private static String saveImage(Context mContext, Bitmap bitmap,
			ImageView iv, String name) {
		String strPath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			strPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ FOLDER + name + SUFFIX;
			// The image is shown before the write, so the view updates even when saving then
			// fails.
			if (bitmap != null && iv != null) {
				iv.setImageBitmap(bitmap);
			}
			File file = new File(strPath);
			String foldername = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + FOLDER;
			File folder = new File(foldername);
			if (folder != null) {
				// Returns null only when the folder is missing, mkdir fails and it is still not a
				// directory afterwards.
				if (!folder.exists() && !folder.mkdir() && !folder.isDirectory()) {
					System.out.println("Error: make dir failed!");
					return null;
				}
			}

			try {
				// The bitmap is compressed into memory at JPEG quality 100 and then written to the
				// file in one call; a null bitmap throws here and ends in the catch below.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				FileOutputStream os = new FileOutputStream(file);
				try {
					os.write(stream.toByteArray());
				} finally {
					// Closes the file stream even when the write throws, before the catch shows
					// the toast.
					os.close();
				}
			} catch (Exception e) {
				ToastUtil.showLongToast(mContext, R.string.pic_file_wrong);
				return null;
			}

		} else {
			ToastUtil.showLongToast(mContext, R.string.pic_sdcard_wrong);
			return null;
		}
		return strPath;
	}

	/**
	 * Names the file by the current milliseconds, for example 12345 gives
	 * ".../Galrotix_Doctor/12345.jpg"; two calls in the same millisecond get the same name.
	 */
	public static File getTempImageFile() {
		String strFolder = "";
		String name = String.valueOf(System.currentTimeMillis());

		// When storage is not mounted strFolder stays empty, so the result is a relative file
		// named only "<millis>.jpg" and not null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			strFolder = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + FOLDER;
			File folder = new File(strFolder);
			if (folder != null) {
				if (!folder.exists()
						&& !folder.mkdir()
						&& !folder.isDirectory()) {
					System.out.println("Error: make dir failed!");
					return null;
				}
			}
		}

		return new File(strFolder + name + SUFFIX);
	}
	
	/**
	 * Same as getTempImageFile but returns the path string, and an empty string instead of null
	 * when the folder cannot be created.
	 */
	public static String getTempImageFilePath() {
		String strFolder = "";
		String name = String.valueOf(System.currentTimeMillis());

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			strFolder = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + FOLDER;
			File folder = new File(strFolder);
			if (folder != null) {
				if (!folder.exists()
						&& !folder.mkdir()
						&& !folder.isDirectory()) {
					System.out.println("Error: make dir failed!");
					return "";
				}
			}
		}

		return strFolder + name + SUFFIX;
	}

	/**
	 * Same folder rules as getTempImageFile, but the name comes from Common.getTimeNowMm.
	 */
	public static File getImageFile() {
		String strFolder = "";
		String name = Common.getTimeNowMm();

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			strFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ FOLDER;
			File folder = new File(strFolder);
			if (folder != null) {
				if (!folder.exists() 
						&& !folder.mkdir()
						&& !folder.isDirectory()) {
					System.out.println("Error: make dir failed!");
					return null;
				}
			}
		}

		return new File(strFolder + name + SUFFIX);
	}

	public static String getFilePath(Context c, Uri mUri) {
		String strPath = null;

		try {
			// "file" Uris already carry the path; any other scheme is looked up through the
			// content resolver.
			strPath = mUri.getScheme().equals("file") ? mUri.getPath() : getFilePathByUri(c, mUri);
		} catch (FileNotFoundException e) {
		}
		// Null when the lookup threw FileNotFoundException, which is caught here and not passed
		// on.
		return strPath;
	}

	private static String getFilePathByUri(Context c, Uri mUri) throws FileNotFoundException {
		// Asks only for the DATA column, so getString(0) below reads the file path of the first
		// row.
		Cursor cursor = c.getContentResolver().query(mUri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
				null);
		// 查不到这条记录时按找不到文件处理
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			throw new FileNotFoundException(String.valueOf(mUri));
		}
		String imgPath = cursor.getString(0); // 图片文件路径
		cursor.close();
		return imgPath;
	}
}

/*
 * Saves and loads images under fixed folders on external storage. The static block creates the
 * log, image and video folders when the class is first loaded. savePicture writes a bitmap as a
 * JPEG into the image folder when storage is mounted. revitionImageSize and decodeImage read image
 * files back, down-sampling them to limit the decoded size in memory.
 */
package com.zalravo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

	/**
	 * These paths are computed once, at class load, from the external storage root, and each ends
	 * with a slash.
	 */
	public final static String LOG_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Iot/Logs/";
	public final static String IMAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Iot/image/";
	public final static String VIDEO_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Iot/video/";

	static {
		File logFile = new File(LOG_PATH);
		if (!logFile.exists()) {
			logFile.mkdirs();
		}
		File imageFile = new File(IMAGE_PATH);
		if (!imageFile.exists()) {
			imageFile.mkdirs();
		}
		File videoFile = new File(VIDEO_PATH);
		if (!videoFile.exists()) {
			videoFile.mkdirs();
		}
	}

	public static boolean isSDCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * save photo
	 * 
	 * @param bitmap
	 * @param imageName
	 * @return
	 */
	public static String savePicture(Bitmap bitmap, String imageName) {
		String imgPath = null;
		// Returns null when external storage is not mounted or the file cannot be made.
		if (!isSDCardMounted())
			return imgPath;

		FileOutputStream fos = null;
		File imagePath = new File(IMAGE_PATH);
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}

		// IMAGE_PATH already ends in a slash, so the joined path has a double slash, which the
		// file system reads as one.
		imgPath = IMAGE_PATH + "/" + imageName;
		try {
			fos = new FileOutputStream(imgPath);
			// Quality 100 is the highest JPEG setting. The result of compress does not change the
			// returned path.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			imgPath = null;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imgPath;
	}

	/**
	 * compression image
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the header, filling outWidth and outHeight without allocating
		// pixels. The stream is then closed and reopened because this pass has consumed it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			// Finds the smallest power-of-two shift that brings both sides to 1000 or below. A
			// 3000x2000 image fails at i=0 and at i=1 (1500x1000), then passes at i=2 (750x500),
			// giving inSampleSize 4.
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(
						new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;
	}

	/**
	 * decode image
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap decodeImage(String path) {
		Bitmap bm = null;

		File file = new File(path);
		// A missing file has length 0, so it gets sample size 1 and is never decoded, because fis
		// stays null.
		long fileSize = file.length();

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// Files of 1048576 bytes or more are decoded at half width and height. The choice depends
		// on file size, not pixel dimensions.
		final long SIZE = 1024 * 1024; // 1M

		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false; // disable dithering mode
		// pixels may be purged under memory pressure
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true; // only used together with inPurgeable
		// The decoder uses this 32 KiB scratch buffer in place of its default one.
		bfOptions.inTempStorage = new byte[32 * 1024];
		bfOptions.inSampleSize = fileSize >= SIZE ? 2 : 1; // halve large files

		if (fis != null) {
			try {
				bm = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
						bfOptions);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the file could not be opened or decoding failed.
		return bm;
	}
}

package com.zalravo.util;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log: sysout prints a line; writeLoseMesage also appends it to a dated file in
 * FileHelper's log folder, to keep a record of lost connections.
 */
public class DBLog {

	public static void sysout(String msg) {
		System.out.println(msg);
	}

	public static synchronized void writeLoseMesage(String msg) {
		sysout(msg);
		Date now = new Date();
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
		try {
			FileWriter writer = new FileWriter(FileHelper.LOG_PATH + "lose_" + day + ".log", true);
			try {
				writer.write(time + " " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

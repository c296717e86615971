package com.dralatix.analytics;

import android.content.Context;

import com.dralatix.core.tools.log.QL;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id of this installation of the app: a random UUID made on first use and kept in the app's
 * files, so it stays until the app is removed.
 */
public class Installation {

	private static final String INSTALLATION_FILE = "INSTALLATION";
	private static String sId;

	public synchronized String getId(Context context) {
		if (sId == null) {
			File file = new File(context.getFilesDir(), INSTALLATION_FILE);
			try {
				if (!file.exists()) {
					writeId(file);
				}
				sId = readId(file);
			} catch (IOException e) {
				QL.with(this).e("Could not keep the installation id", e);
				sId = UUID.randomUUID().toString();
			}
		}
		return sId;
	}

	private static String readId(File file) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			return new String(bytes, "UTF-8");
		} finally {
			in.close();
		}
	}

	private static void writeId(File file) throws IOException {
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		try {
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}

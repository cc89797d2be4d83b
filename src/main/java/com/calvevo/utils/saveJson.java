package com.calvevo.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class saveJson {
	public static void saveJson(String filePath, String saveObj, Context c) {
		// overwrite the file (append flag is false)
		File jsonFile = new File(filePath);
		try {
			// written to a file of its own beside it and then renamed over it, so that a reader,
			// such as the recent chats while the friend list is refreshed, never reads half of it
			File part = File.createTempFile(jsonFile.getName(), null, jsonFile.getParentFile());
			try (BufferedWriter buf = new BufferedWriter(new FileWriter(part.getAbsolutePath(),
					false))) {
				buf.write(saveObj);
			}
			part.renameTo(jsonFile);
		} catch (IOException e) {
			Log.e("custom", "Exception appending to log file" + e);
		}

	}
	
	public static String getJSONCache(String pathName, Context c) {
		try {
			if (!FileUtils.fileExists(pathName)) {
				return null;
			}

			File jsonFile = new File(pathName);
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			int d;
			try (FileInputStream fInStream = new FileInputStream(jsonFile)) {
				while ((d = fInStream.read()) != -1) {
					byteOutStream.write(d);
				}
			}
			byteOutStream.flush();
			byteOutStream.close();
			byte[] retrievedStringData = byteOutStream.toByteArray();
			String s = new String(retrievedStringData);

			if (pathName != null && !pathName.equals(null)
					&& !pathName.equals("null"))
				return s;
			return "none";
		} catch (Exception e) {
			Log.e("getJSONCache", "getJSONCache error " + e);
		}
		return null;
	}

}

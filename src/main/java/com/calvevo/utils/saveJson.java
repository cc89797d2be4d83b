package com.calvevo.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class saveJson {
	public static void saveJson(String namaApp, String saveObj, Context c) {
		// overwrite the file (append flag is false)
		String pathObj = namaApp;
		File endVisit = new File(pathObj);
		try {
			// written to a file of its own beside it and then renamed over it, so that a reader,
			// such as the recent chats while the friend list is refreshed, never reads half of it
			File part = File.createTempFile(endVisit.getName(), null, endVisit.getParentFile());
			try (BufferedWriter buf = new BufferedWriter(new FileWriter(part.getAbsolutePath(),
					false))) {
				buf.write(saveObj);
			}
			part.renameTo(endVisit);
		} catch (IOException e) {
			Log.e("custom", "Exception appending to log file" + e);
		}

	}
	
	public static String getJSONCache(String pathName, Context c) {
		try {
			String tempFileName = pathName;
			String jsonFilePath = tempFileName;

			if (!FileUtils.fileExists(jsonFilePath)) {
				return null;
			}

			File jsonFile = new File(tempFileName);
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
			ArrayList<String> listSubOrder = new ArrayList<String>();
			String s = new String(retrievedStringData);
			listSubOrder.add(s);

			if (tempFileName != null && !tempFileName.equals(null)
					&& !tempFileName.equals("null"))
				return s;
			return "none";
		} catch (Exception e) {
			Log.e("getJSONCache", "getJSONCache error " + e);
		}
		return null;
	}

}

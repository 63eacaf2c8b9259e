/*
 * Reads and writes text and bitmaps, mostly in the app's private files folder through the Context.
 * It turns IO errors into null or false instead of throwing. Each reader delegates to
 * streamToString, which always closes the stream it is given.
 */
package com.zenlebex.timetable.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class IOUtils {
	public static boolean deleteFile(Context context, String name) {
		return context.deleteFile(name);
	}

	public static boolean exists(Context context, String name) {
		return context.getFileStreamPath(name).exists();
	}

	@Nullable
	public static String readFile(Context context, String filename) {
		String result = null;
		try {
			// Resolves the name inside the private files folder. A missing file, or any read
			// error, gives null.
			File file = context.getFileStreamPath(filename);
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				result = streamToString(in);
			}
		} catch (Exception ignored) {
		}
		return result;
	}

	public static String readFully(File file) {
		String result = null;
		try {
			// A missing file gives null and prints a stack trace.
			result = streamToString(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String streamToString(InputStream in) {
		String result = null;
		try {
			StringBuilder sb = new StringBuilder();
			// Decodes with the platform default charset and reads 4096-character chunks until read
			// returns -1.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			char[] buffer = new char[4096];
			int read = br.read(buffer);
			while (read != -1) {
				sb.append(buffer, 0, read);
				read = br.read(buffer);
			}
			result = sb.toString();
		} catch (IOException e) {
			// A read error discards any partial text and returns null.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					// The stream is closed even on failure, so callers must not use it afterwards.
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		return result;
	}

	public static boolean writeBitmap(Context context, String filename, Bitmap bitmap) {
		boolean ret = false;
		// With a null bitmap nothing is written, and the method returns false.
		if (bitmap != null) {
			try {
				FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				try {
					out.close();
					// True only if both compression and closing succeed.
					ret = compressed;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static boolean writeFile(Context context, String filename, String content) {
		PrintWriter writer = null;
		FileOutputStream out = null;
		boolean ret = false;
		try {
			// MODE_PRIVATE replaces any existing file of that name.
			out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			writer = new PrintWriter(out);
			writer.write(content);
			writer.flush();
			// PrintWriter suppresses IO errors, so checkError after flush is the only sign that
			// the write failed.
			ret = !writer.checkError();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	public static boolean writeFile(File file, String content) {
		PrintWriter writer = null;
		boolean ret = false;
		try {
			// Creates or truncates the file with the default charset. A missing parent folder
			// gives FileNotFoundException and a result of false.
			writer = new PrintWriter(file);
			writer.write(content);
			writer.flush();
			ret = !writer.checkError();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return ret;
	}
}

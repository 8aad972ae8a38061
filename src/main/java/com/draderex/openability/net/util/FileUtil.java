/*
 * Creates directories and files under the external storage root and copies streams into files.
 * createFile resolves the directory through createDir, which creates it when absent, then makeFile
 * replaces any existing file with a new empty one; each failing step raises IOException.
 */
package com.draderex.openability.net.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	
	public static File createFile(String dirName, String fileName) throws IOException {
        File dir = createDir(dirName);
        File file = makeFile(dir, fileName);
        return file;
	}
	
	private static File makeFile(File dir, String name) throws IOException {
		if (!dir.exists()) {
            throw new IOException("Dir not exist.");
        }
		if (!dir.isDirectory()) {
			throw new IOException("Is not a Dir.");
		}
        File file = new File(dir, name);
        // Deleting first lets createNewFile, which returns false for an existing path, succeed and
        // guarantees the returned file is empty.
        if (file.exists()) {
	    	if (!file.delete()) {
	    		throw new IOException("Unable to del file.");
	    	}
		}
        if (!file.createNewFile()) {
            throw new IOException("Unable to create file.");
        }
        return file;
	}
	
	public static File createDir(String dirName) throws IOException {
		File sd = Environment.getExternalStorageDirectory();
        File dir = makeDir(sd, dirName);
        return dir;
	}
	
	private static File makeDir(File dir, String name) throws IOException {
        File newDir = new File(dir, name);
        // mkdirs also creates missing parents; an existing path is accepted here whether or not it
        // is a directory, and makeFile then checks isDirectory.
        if ((!newDir.exists()) && (!newDir.mkdirs())) {
            throw new IOException("Unable to make dir.");
        }
        return newDir;
	}
	
	/**
	 * Copies until end of stream with no progress reporting; the input stream is left open.
	 */
	public static void InputStore(InputStream input, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) > 0) {
            fos.write(buffer, 0, len);
        }
        fos.close();
	}
	
}

// Stand-in for the framework's file access: writes properties to a file, keeping its others on append.
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class FileAccessUtil {
	public static void storeProperties(Properties props, String fileName, Boolean append) throws IOException {
		Properties stored = new Properties();
		File file = new File(fileName);
		if (append && file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				stored.load(in);
			}
		}
		stored.putAll(props);
		try (OutputStream out = new FileOutputStream(file)) {
			stored.store(out, null);
		}
	}
}

/*
 * Runs a batch file through command.com or cmd.exe, chosen by the os.name system property, and
 * copies its standard output to System.out.
 */
package cn.com.do1.common.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * 执行批处理bat
 */
public class BatUtil {

	/**
	 * Returns false when os.name matches neither branch or any exception occurs. If waitOnClose is
	 * false and the process has not ended, exitValue throws, and the catch turns that into false.
	 */
	public static boolean spawnExe(String batch_file, boolean waitOnClose) {
		Process proc;
		boolean retval = false;
		try {
			String osName = System.getProperty("os.name");
			String[] cmd = new String[3];
			if (osName.equals("WIN_95") || osName.equals("WIN_98") || osName.startsWith("WIN_3X")
					|| osName.startsWith("WIN_FW")) {
				cmd[0] = "command.com";
				cmd[1] = "/C";
				cmd[2] = batch_file;
				retval = true;
			} else if (osName.startsWith("WIN") || osName.startsWith("Win")) {
				cmd[0] = "cmd.exe";
				cmd[1] = "/C";
				cmd[2] = batch_file;
				retval = true;
			}
			if (!retval) {
				return retval;
			}
			Runtime rt = Runtime.getRuntime();
			proc = rt.exec(cmd);

			// Output is read line by line until end of stream before any wait. Both reader and
			// stream are closed quietly even if reading fails.
			InputStream in = proc.getInputStream();
			try {
				BufferedReader line = new BufferedReader(new InputStreamReader(in));
				try {
					String l = line.readLine();
					while (l != null) {
						System.out.println(l);
						l = line.readLine();
					}
				} finally {
					IOUtils.closeQuietly(line);
				}
			} finally {
				IOUtils.closeQuietly(in);
			}

			if (waitOnClose) {
				proc.waitFor();
			}
			proc.exitValue();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return retval;
	}

	public static void main(String[] args) {
		BatUtil test_object = new BatUtil();
		test_object.spawnExe("D:\\workspace\\gzpm\\WebRoot\\searchbarcopy.bat", true);
	}
}

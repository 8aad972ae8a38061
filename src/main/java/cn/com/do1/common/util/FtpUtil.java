/*
 * Keeps one FTP session per thread and reads remote files through it. init connects, logs in and
 * stores the client in a ThreadLocal, and every other method fetches that same client, so init
 * must run first on the calling thread and close ends the session. list changes the session's
 * working directory, and getFileStream then fetches files by bare name relative to it. Each file
 * read follows the order beginRead, getFileStream, consume and close the stream, then finishRead;
 * main shows that sequence for yesterday's folder.
 */
package cn.com.do1.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.log4j.Logger;
import org.springframework.util.comparator.ComparableComparator;

public class FtpUtil {

	private static final Logger log = Logger.getLogger(FtpUtil.class);

	/**
	 * One client per thread, so concurrent threads get separate sessions; without init on the
	 * current thread, get returns null and the other methods throw NullPointerException.
	 */
	private static final ThreadLocal<FTPClient> clientHolder = new ThreadLocal<FTPClient>();

	/**
	 * 初始化连接
	 * 
	 * @param host
	 *            ftp服务器ip或域名
	 * @param port
	 *            ftp服务器端口
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @throws IOException
	 *             初始化失败所抛出的异常
	 */
	public static void init(String host, int port, String userName, String password) throws IOException {
		// Defaults the control-channel encoding to utf-8.
		init(host, port, userName, password, "utf-8");
	}

	/**
	 * 初始化连接
	 * 
	 * @param host
	 *            ftp服务器ip或域名
	 * @param port
	 *            ftp服务器端口
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param charsetName
	 *            编码,仅适用于非二进制文件
	 * @throws IOException
	 *             初始化失败所抛出的异常
	 */
	public static void init(String host, int port, String userName, String password, String charsetName)
			throws IOException {
		FTPClient client = clientHolder.get();
		// A session already open on this thread is shut down before it is replaced, so its
		// connection is not left open.
		if (client != null)
			close();
		client = new FTPClient();
		// Set before connect so that file names on the control channel are encoded and decoded
		// with this charset.
		client.setControlEncoding(charsetName);
		client.connect(host, port);
		client.login(userName, password);
		client.setKeepAlive(true);
		// Data timeout in milliseconds, 60 * 1000 = 60 seconds.
		client.setDataTimeout(60 * 1000);
		clientHolder.set(client);
	}

	/**
	 * 关闭连接
	 */
	public static void close() {
		FTPClient client = clientHolder.get();
		if (client != null) {
			try {
				// Each step has its own try so that a failure in abort or logout still lets
				// disconnect run and the ThreadLocal be cleared.
				client.abort();
			} catch (IOException e) {
			}
			try {
				client.logout();
			} catch (IOException e) {
			}
			try {
				client.disconnect();
			} catch (IOException e) {
			}
			clientHolder.remove();
		}
	}

	/**
	 * 获取指定ftp文件的stream
	 * 
	 * @param isBinaryFileType
	 *            是否是二进制文件
	 * @param file
	 *            获取的stream对应的File
	 * @return 文件的stream
	 * @throws IOException
	 *             获取失败所抛出的异常
	 */
	public static InputStream getFileStream(boolean isBinaryFileType, FTPFile file) throws IOException {
		// Directories and other non-file entries give null instead of a stream.
		if (!file.isFile())
			return null;
		FTPClient client = clientHolder.get();
		if (isBinaryFileType)
			client.setFileType(FTP.BINARY_FILE_TYPE);
		else
			client.setFileType(FTP.ASCII_FILE_TYPE);

		// Retrieves by name only, so the working directory set by list decides which file is read;
		// the caller must close the stream and then call finishRead.
		return client.retrieveFileStream(file.getName());
	}

	/**
	 * 为读取数据作准备
	 */
	public static void beginRead() {
		FTPClient client = clientHolder.get();
		client.enterLocalPassiveMode();
	}

	/**
	 * 读取一个数据后调用该方法。传输命令完成，关闭数据连接，验证传输是否成功
	 * 
	 * @throws IOException
	 */
	public static void finishRead() throws IOException {
		FTPClient client = clientHolder.get();
		// Reads the server's final reply for the transfer started by retrieveFileStream; a failed
		// reply is only logged, not thrown.
		boolean result = client.completePendingCommand();
		if (!result) {
			log.error("发送completePendingCommand命令失败");
		}
	}

	/**
	 * 获取指定路径下的FTPFile
	 * 
	 * @param ftpPath
	 *            ftp的路径
	 * @param filter
	 *            过滤方式
	 * @param sortComparator
	 *            排序方式,当sortComparator为null时,不排序
	 * @return 指定路径下的FTPFile
	 * @throws IOException
	 *             获取对应的FTPFile所抛出的异常
	 */
	public static List<FTPFile> list(String ftpPath, FTPFileFilter filter, Comparator<FTPFile> sortComparator)
			throws IOException {
		List<FTPFile> list = new ArrayList<FTPFile>();
		FTPClient client = clientHolder.get();
		// Side effect: the session's working directory stays at ftpPath after this call.
		if (!client.changeWorkingDirectory(ftpPath))
			throw new IOException("无法进入ftp目录: " + ftpPath);
		FTPFile[] ftpFiles = new FTPFile[0];
		// With a null filter nothing is listed and an empty list is returned.
		if (filter != null)
			ftpFiles = client.listFiles(null, filter);

		if (!AssertUtil.isEmpty(ftpFiles)) {
			list = new ArrayList<FTPFile>(ftpFiles.length);
			Collections.addAll(list, ftpFiles);
			if (sortComparator != null)
				Collections.sort(list, sortComparator);
		}
		return list;
	}

	/**
	 * 获取指定路径下的FTPFile
	 * 
	 * @param ftpPath
	 *            ftp的路径
	 * @param alsoListFolder
	 *            是否也列出文件夹
	 * @param isAscSort
	 *            文件的名称是否按从小到大排序
	 * @return 指定路径下的FTPFile
	 * @throws IOException
	 *             获取对应的FTPFile所抛出的异常
	 */
	public static List<FTPFile> list(final String ftpPath, final boolean alsoListFolder, final boolean isAscSort)
			throws IOException {
		FTPFileFilter fileter = new FTPFileFilter() {
			public boolean accept(FTPFile ftpFile) {
				// Accepts every entry when alsoListFolder is true, otherwise only regular files.
				return alsoListFolder || ftpFile.isFile();
			}
		};
		Comparator<FTPFile> comparator = new Comparator<FTPFile>() {
			public int compare(FTPFile f1, FTPFile f2) {
				Comparator<String> c = new ComparableComparator();
				// String natural order: ascending gives "10.xml" before "9.xml"; descending swaps
				// the arguments to reverse it.
				return isAscSort ? c.compare(f1.getName(), f2.getName()) : c.compare(f2.getName(), f1.getName());
			}
		};
		return list(ftpPath, fileter, comparator);
	}

	public static void main(String... args) throws IOException {
		String ip = "host.ip";
		int port = 21;
		String account = "account";
		String pwd = "password";
		try {
			init(ip, port, account, pwd);
			DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Calendar cal = Calendar.getInstance();
			// Subtracting one day gives yesterday, formatted as yyyyMMdd to name the remote
			// folder.
			cal.add(Calendar.DATE, -1);
			String today = sdf.format(cal.getTime());
			List<FTPFile> list = list(today + "/epg", false, true);
			for (FTPFile file : list) {
				beginRead();
				File f = new File("E:/数字电视/" + today + "/epg/" + file.getName());
				FileUtils.forceMkdir(f.getParentFile());
				InputStream is = getFileStream(false, file);
				IOUtils.copy(is, new FileOutputStream(f));
				IOUtils.closeQuietly(is);
				// Called after the stream is closed so the pending transfer completes before the
				// next file is requested.
				finishRead();
			}
			System.out.println("共保存了" + list.size() + "个文件");
		} catch (IOException e) {
		} finally {
			// Runs on success and failure alike, releasing this thread's session.
			close();
		}
	}
}

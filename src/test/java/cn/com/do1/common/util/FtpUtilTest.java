package cn.com.do1.common.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** FtpUtil lists a folder (files only, sorted; or with folders) and reads a file, against an FTP server */
	@Test
	public void listAndReadFiles() throws Exception {
		File home = tmp.newFolder("home");
		FileUtils.writeStringToFile(new File(home, "epg/b.txt"), "节目单B", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(home, "epg/a.txt"), "节目单A", StandardCharsets.UTF_8);
		new File(home, "epg/sub").mkdirs();

		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		BaseUser user = new BaseUser();
		user.setName("epg");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			FtpUtil.init("localhost", port, "epg", "secret");
			assertEquals(3, FtpUtil.list("/epg", true, true).size());
			List<FTPFile> files = FtpUtil.list("/epg", false, false);
			assertEquals(2, files.size());
			assertEquals("b.txt", files.get(0).getName());

			FtpUtil.beginRead();
			InputStream in = FtpUtil.getFileStream(true, files.get(1));
			assertEquals("节目单A", IOUtils.toString(in, StandardCharsets.UTF_8));
			in.close();
			FtpUtil.finishRead();
		} finally {
			FtpUtil.close();
			server.stop();
		}
	}
}

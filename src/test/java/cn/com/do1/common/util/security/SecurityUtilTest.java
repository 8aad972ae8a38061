package cn.com.do1.common.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** MD5 (SecurityUtil and MD5 agree), SHA1, and SHA1withRSA signing with key files */
	@Test
	public void digestsAndRsaSignatures() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtil.getMd5Code("abc"));
		assertEquals(SecurityUtil.getMD5String("企微"), new MD5().getMD5ofStr("企微"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				String.format("%040x", new java.math.BigInteger(1, SecurityUtil.getSHADigest("abc".getBytes(), 0, 3))));

		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		String pri = write(pair.getPrivate(), "pri.key");
		String pub = write(pair.getPublic(), "pub.key");
		String sign = SecurityUtil.getSignCode("order=1&amount=9.9", pri);
		assertTrue(SecurityUtil.verifySignCode("order=1&amount=9.9", sign, pub));
		assertFalse(SecurityUtil.verifySignCode("order=1&amount=99", sign, pub));
	}

	private String write(Object key, String name) throws Exception {
		File file = tmp.newFile(name);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(key);
		}
		return file.getPath();
	}
}

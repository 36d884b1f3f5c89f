/*
 * JUnit 4 tests that drive the default SecurityEngineDeal and a directly created SecurityEngine
 * against the keystore and properties under /usr/BJCAROOT, with TestCerts making extra
 * certificates. The instance and its certificate are loaded once and shared by all tests. One test
 * changes the live configuration file, reloads it through eng.init(), and writes the saved bytes
 * back in finally. Another swaps the static keystore oKs and restores it.
 */
package cn.org.bjca.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityEngineDealTest {
	static SecurityEngineDeal deal;
	/**
	 * Used for lower-level calls; the tests expect its init() to reload the configuration that
	 * deal's checks use.
	 */
	static SecurityEngine eng = new SecurityEngine();
	/**
	 * Base64 certificate of the server key, used as the trusted signer and recipient.
	 */
	static String cert;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() {
		deal = SecurityEngineDeal.getInstance();
		cert = deal.getServerCertificate();
	}

	@Test
	public void serverCertificateIsTheKeystoresSvrcert() {
		// Type 17 is the subject's common name; type 8 is expected to be "Example Test CA", the
		// name of the configured CA.
		assertEquals("Example Server", deal.getCertInfo(cert, 17));
		assertEquals("Example Test CA", deal.getCertInfo(cert, 8));
		assertNotNull(deal.getCertInfoByOid(cert, "2.5.29.37"));
		assertNull(deal.getCertInfoByOid(cert, "2.16.840.1.113732.2"));
	}

	@Test
	public void certInfoReadsSubjectAndDirectoryNameAltName() throws Exception {
		String c = TestCerts.make(false, new Date(), new Date(System.currentTimeMillis() + TestCerts.DAY), true);
		String[] expected = { "CN", "Example Test", "Dev", "Beijing", "Zhang San", "Haidian", "zs@example.cn" };
		// Types 13 to 19 read subject attributes and types 23 to 29 the same attributes from the
		// directoryName alternative name: i = 4 checks types 17 and 27 against "Zhang San".
		for (int i = 0; i < 7; i++) {
			assertEquals("type " + (13 + i), expected[i], deal.getCertInfo(c, 13 + i));
			assertEquals("type " + (23 + i), expected[i], deal.getCertInfo(c, 23 + i));
		}
		assertNull(deal.getCertInfo(c, 99));
	}

	@Test
	public void randomHasTheAskedLength() {
		assertTrue(new String(SecurityEngine.Base64Decode(deal.genRandom())).matches("[0-9]{10}"));
		// Here a given length also yields ASCII digits, 25 of them once decoded.
		assertTrue(new String(SecurityEngine.Base64Decode(deal.genRandom(25))).matches("[0-9]{25}"));
	}

	@Test
	public void validateCertTrustsOnlyConfiguredCaWithinValidity() throws Exception {
		assertTrue(deal.validateCert(cert));
		assertFalse(deal.validateCert(TestCerts.selfSigned()));
		// A CA-signed certificate valid only for one day in 1970 is rejected as expired.
		assertFalse(deal.validateCert(TestCerts.make(true, new Date(0), new Date(TestCerts.DAY), false)));
	}

	@Test
	public void withoutCaTypeOrVerifyTimeNoCertificateIsTakenOnTrust() throws Exception {
		String expired = TestCerts.make(true, new Date(0), new Date(TestCerts.DAY), false);
		// The live file is edited in place, so its exact bytes are saved first and written back in
		// finally.
		Path conf = Paths.get("/usr/BJCAROOT/BJCA_SvrConfig.properties");
		byte[] original = Files.readAllBytes(conf);
		Properties p = new Properties();
		p.load(new ByteArrayInputStream(original));
		try {
			p.remove("verifyTime");
			p.store(Files.newOutputStream(conf), null);
			// Without verifyTime, the expired certificate is still rejected and the server
			// certificate still accepted.
			eng.init();
			assertFalse(deal.validateCert(expired));
			assertTrue(deal.validateCert(cert));
			p.remove("caType");
			p.store(Files.newOutputStream(conf), null);
			// Without caType too, even a self-signed certificate is not trusted.
			eng.init();
			assertFalse(deal.validateCert(TestCerts.selfSigned()));
		} finally {
			// Restoring the bytes and reloading happens even if an assertion fails, so later tests
			// see the normal configuration.
			Files.write(conf, original);
			eng.init();
		}
	}

	@Test
	public void daysLeftCountFromTheGivenDate() {
		// Counting from the end date that type 12 gives leaves 0 days; with null the count starts
		// today, and a later date gives a negative number.
		assertEquals(0, deal.Certificate_CheckValidaty(cert, deal.getCertInfo(cert, 12)));
		assertTrue(deal.Certificate_CheckValidaty(cert, null) > 3000);
		assertTrue(deal.Certificate_CheckValidaty(cert, "2099/01/01") < 0);
	}

	@Test
	public void pkcs1SignAndVerify() throws Exception {
		String sig = deal.signDataPkcs1("hello 你好");
		// Here the certificate comes first, then data and signature; changed data or another
		// certificate fails.
		assertTrue(deal.verifySignedDataPkcs1(cert, "hello 你好", sig));
		assertFalse(deal.verifySignedDataPkcs1(cert, "hello 你好!", sig));
		assertFalse(deal.verifySignedDataPkcs1(TestCerts.selfSigned(), "hello 你好", sig));
		// The SecurityEngine form takes data, signature, certificate.
		assertTrue(eng.SignedData_Verify_NoCert("hello 你好", sig, cert));
	}

	@Test
	public void fileSignatureCoversTheFile() throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), "file content".getBytes());
		// A PKCS#1 signature over a string verifies the file holding the same bytes, and fails
		// once the file gains a character.
		String sig = deal.signDataPkcs1("file content");
		assertTrue(eng.SignedFile_Verify(f.getPath(), sig, cert));
		Files.write(f.toPath(), "file content!".getBytes());
		assertFalse(eng.SignedFile_Verify(f.getPath(), sig, cert));
	}

	@Test
	public void desEncryptAndDecrypt() throws Exception {
		// An 8-byte key, Base64 encoded; a different key does not give back the plaintext.
		String key = SecurityEngine.Base64Encode("12345678".getBytes());
		String enc = deal.encryptData(key, "数据 data");
		assertEquals("数据 data", deal.decryptData(key, enc));
		assertFalse("数据 data".equals(deal.decryptData(SecurityEngine.Base64Encode("87654321".getBytes()), enc)));
	}

	@Test
	public void rsaEncryptForTheServerKey() throws Exception {
		// pubKeyEncrypt takes the certificate first; data encrypted to another certificate does
		// not open with the server key.
		assertEquals("会话密钥", deal.priKeyDecrypt(deal.pubKeyEncrypt(cert, "会话密钥")));
		assertFalse("会话密钥".equals(deal.priKeyDecrypt(deal.pubKeyEncrypt(TestCerts.selfSigned(), "会话密钥"))));
	}

	/** An envelope as GetPlainInPut2 reads it: the RSA ciphertext's length in 64-byte units, that ciphertext, the DES ciphertext. */
	static String envelope(PublicKey pub, String password) throws Exception {
		// The RSA-encrypted session key is what the receiver recovers with its private key.
		byte[] sessionKey = "sessionkey".getBytes();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, pub);
		// update then digest hashes "nonce" followed by the session key; the DES key is the first
		// 8 of MD5's 16 bytes.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update("nonce".getBytes());
		byte[] desKey = md5.digest(sessionKey);
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey, 0, 8, "DES"));
		byte[] key = rsa.doFinal(sessionKey);
		ByteArrayOutputStream env = new ByteArrayOutputStream();
		// write(int) stores one byte: a 1024-bit key gives 128 / 64 = 2, a 2048-bit key 256 / 64 =
		// 4.
		env.write(key.length / 64);
		env.write(key);
		env.write(des.doFinal(password.getBytes()));
		return SecurityEngine.Base64Encode(env.toByteArray());
	}

	@Test
	public void getPlainInPut2OpensTheNonceEnvelope() throws Exception {
		String env = envelope(CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(SecurityEngine.Base64Decode(cert))).getPublicKey(), "password");
		assertEquals("password", eng.GetPlainInPut2(env, "nonce"));
		// Another nonce derives another DES key, so the password is not recovered and the result
		// is null.
		assertNull(eng.GetPlainInPut2(env, "other"));
		// a 1024-bit server key: 128 bytes of RSA ciphertext
		KeyStore own = SecurityEngine.oKs;
		// oKs is static and shared, so it is swapped for a store whose svrcert key uses the
		// engine's own password and restored in finally.
		SecurityEngine.oKs = TestCerts.keystoreWith(1024, SecurityEngine.strPwd);
		try {
			assertEquals("pw", eng.GetPlainInPut2(envelope(SecurityEngine.oKs.getCertificate("svrcert").getPublicKey(), "pw"), "nonce"));
		} finally {
			SecurityEngine.oKs = own;
		}
	}

	@Test
	public void sha1HashAndBase64() {
		// Base64 SHA-1 of "abc".
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", SecurityEngine.BJS_Hash("abc"));
		byte[] data = new byte[200];
		new java.util.Random(2).nextBytes(data);
		// 200 bytes give 268 Base64 characters with no line breaks, and a CRLF after the first 76
		// must still decode to the same bytes.
		String b64 = SecurityEngine.Base64Encode(data);
		assertFalse(b64.contains("\n"));
		assertArrayEquals(data, SecurityEngine.Base64Decode(b64.substring(0, 76) + "\r\n" + b64.substring(76)));
	}
}

/*
 * JUnit 4 tests that drive SecurityEngineDeal against the keystore and properties under
 * /usr/BJCAROOT, with TestCerts making certificates the keystore lacks. One default instance and
 * its certificate are loaded once and shared, while tests that change settings or batch data use
 * their own named instances, since getInstance(name) hands back the same object on every call.
 * Tests that point the static root path at a temporary folder must call setRootPath before
 * initAppValue, because the configuration is read only on that call. They undo this in finally
 * blocks, so later tests see the normal configuration again.
 */
package cn.org.bjca.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.XmlVerifySignException;

public class SecurityEngineDealTest {
	/**
	 * Default instance, shared read-only by every test; tests that change state use named
	 * instances instead.
	 */
	static SecurityEngineDeal deal;
	/**
	 * Base64 certificate of the default instance's own key, used as the trusted signer and
	 * recipient in the round-trip tests.
	 */
	static String cert;

	/**
	 * Gives each test a new folder that is deleted afterwards, so written files and configurations
	 * never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() {
		deal = SecurityEngineDeal.getInstance();
		cert = deal.getServerCertificate();
	}

	@Test
	public void serverCertificateIsTheKeystoresSvrcert() throws Exception {
		// Type 17 is the subject's common name; type 8 is expected to be "Example Test CA", the
		// name of the configured CA.
		assertEquals("Example Server", deal.getCertInfo(cert, 17));
		assertEquals("Example Test CA", deal.getCertInfo(cert, 8));
		assertNotNull(deal.getCertInfoByOid(cert, "2.5.29.37"));
		assertNull(deal.getCertInfoByOid(cert, "2.16.840.1.113732.2"));
		// type 2: the PKCS#7 chain svrcert, ca
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// Type 2 is a Base64 PKCS#7 bundle, which generateCertificates splits into its
		// certificates: the server certificate and the CA.
		Object[] chain = cf.generateCertificates(new ByteArrayInputStream(deal.Base64Decode(deal.getServerCertificate(2)))).toArray();
		assertEquals(2, chain.length);
		// The order of certificates in the bundle is not fixed, so the server certificate may be
		// at either position.
		assertTrue(cert.equals(deal.Base64Encode(((X509Certificate) chain[0]).getEncoded()))
				|| cert.equals(deal.Base64Encode(((X509Certificate) chain[1]).getEncoded())));
		// Type 1 matches the no-argument form, and an unknown type such as 3 gives null.
		assertEquals(cert, deal.getServerCertificate(1));
		assertNull(deal.getServerCertificate(3));
	}

	@Test
	public void certInfoReadsSubjectAndDirectoryNameAltName() throws Exception {
		// A self-signed certificate whose subject alternative name holds a directoryName equal to
		// its subject, so both sets of info types should give the same values.
		String c = TestCerts.make(false, new Date(), new Date(System.currentTimeMillis() + TestCerts.DAY), true);
		String[] expected = { "CN", "Example Test", "Dev", "Beijing", "Zhang San", "Haidian", "zs@example.cn" };
		// Types 13 to 19 read subject attributes and types 23 to 29 read the same attributes from
		// the alternative name: for example i = 4 checks type 17 and type 27 against "Zhang San",
		// and i = 0 checks types 13 and 23 against the country "CN".
		for (int i = 0; i < 7; i++) {
			assertEquals("type " + (13 + i), expected[i], deal.getCertInfo(c, 13 + i));
			assertEquals("type " + (23 + i), expected[i], deal.getCertInfo(c, 23 + i));
		}
		// A type outside the known ranges gives null.
		assertNull(deal.getCertInfo(c, 99));
	}

	@Test
	public void randomHasTheAskedLength() {
		// With no length, genRandom yields ten ASCII digits once decoded.
		assertTrue(new String(deal.Base64Decode(deal.genRandom())).matches("[0-9]{10}"));
		// With a length, it yields that many raw bytes; ISO-8859-1 maps each byte to one
		// character, so the regex sees all 25 of them.
		byte[] key = deal.Base64Decode(deal.genRandom(25));
		assertEquals(25, key.length);
		assertFalse(new String(key, java.nio.charset.StandardCharsets.ISO_8859_1).matches("[0-9]*"));
	}

	@Test
	public void validateCertTrustsOnlyConfiguredCaWithinValidity() throws Exception {
		// Trust needs both the configured CA and a current validity period: the server certificate
		// passes, a self-signed one fails, a CA-signed one valid from 1970 for one day fails, and
		// a CA-signed one valid for nine more days passes.
		assertTrue(deal.validateCert(cert));
		assertFalse(deal.validateCert(TestCerts.selfSigned()));
		String expired = TestCerts.make(true, new Date(0), new Date(TestCerts.DAY), false);
		assertFalse(deal.validateCert(expired));
		assertTrue(deal.validateCert(TestCerts.make(true, new Date(), new Date(System.currentTimeMillis() + 9 * TestCerts.DAY), false)));
	}

	@Test
	public void withoutCaTypeOrVerifyTimeNoCertificateIsTakenOnTrust() throws Exception {
		// A named instance whose configuration can be reloaded without touching the shared default
		// instance.
		SecurityEngineDeal app = SecurityEngineDeal.getInstance("no-ca");
		// Signed by the default instance before any configuration changes, so the signer
		// certificate embedded in the XML is the trusted server certificate.
		String signed = deal.signDataXML("<?xml version=\"1.0\"?><a>1</a>");
		String expired = TestCerts.make(true, new Date(0), new Date(TestCerts.DAY), false);
		Properties p = new Properties();
		// The live configuration is copied into the temporary folder with entries removed; the
		// original file is never changed.
		p.load(new FileInputStream("/usr/BJCAROOT/BJCA_SvrConfig.properties"));
		File conf = new File(tmp.getRoot(), "BJCA_SvrConfig.properties");
		try {
			// The root path must point at the temporary folder before initAppValue, because that
			// call is what reads the properties.
			SecurityEngineDeal.setRootPath(tmp.getRoot().getPath());
			p.remove("verifyTime");
			p.store(new FileOutputStream(conf), null);
			// Without verifyTime, an expired CA-signed certificate is still rejected and a
			// signature by the server certificate still verifies.
			app.initAppValue();
			assertFalse(app.validateCert(expired));
			assertTrue(app.verifySignedDataXML(signed));
			// Without caType as well, no CA is trusted: even a self-signed certificate is rejected
			// and the same XML signature now fails.
			p.remove("caType");
			p.store(new FileOutputStream(conf), null);
			app.initAppValue();
			assertFalse(app.validateCert(TestCerts.selfSigned()));
			assertFalse(app.verifySignedDataXML(signed));
		} finally {
			// Resetting the root path to null and reloading puts the instance back on the normal
			// configuration; doing this in finally keeps a failed assertion from leaving the
			// temporary root in place for later tests.
			SecurityEngineDeal.setRootPath(null);
			app.initAppValue();
		}
	}

	@Test
	public void daysLeftCountFromTheGivenDate() {
		// Type 12 is the end of the validity period, in a form Certificate_CheckValidaty accepts
		// as its reference date.
		String notAfter = deal.getCertInfo(cert, 12);
		// Counting from the certificate's own end date leaves 0 days; with null the count starts
		// today, and more than 3000 days means over about eight years remain.
		assertEquals(0, deal.Certificate_CheckValidaty(cert, notAfter));
		assertTrue(deal.Certificate_CheckValidaty(cert, null) > 3000);
		// A reference date after the end of validity gives a negative count.
		assertTrue(deal.Certificate_CheckValidaty(cert, "2099/01/01") < 0);
	}

	@Test
	public void pkcs1SignAndVerify() throws Exception {
		// The signature uses the server key, and verification takes data, signature and
		// certificate in that order; a non-ASCII string checks that text is encoded the same way
		// on both sides.
		String sig = deal.signDataPkcs1("hello 你好");
		assertTrue(deal.verifySignedDataPkcs1("hello 你好", sig, cert));
		// One extra character in the data, or another certificate, makes verification fail.
		assertFalse(deal.verifySignedDataPkcs1("hello 你好!", sig, cert));
		assertFalse(deal.verifySignedDataPkcs1("hello 你好", sig, TestCerts.selfSigned()));
		// The lower-level SecurityEngine check takes the same arguments and accepts the same
		// signature.
		assertTrue(new SecurityEngine().SignedData_Verify_NoCert("hello 你好", sig, cert));
	}

	@Test
	public void signMethodChoosesTheAlgorithm() throws Exception {
		// A new named instance starts on SHA1withRSA whatever other instances have set.
		SecurityEngineDeal app = SecurityEngineDeal.getInstance("sha256");
		assertEquals("SHA1withRSA", app.getSignMethod());
		app.setSignMethod("SHA256withRSA");
		String sig = app.signDataPkcs1("data");
		assertTrue(app.verifySignedDataPkcs1("data", sig, cert));
		// The default instance still uses SHA1withRSA, so it rejects a SHA256withRSA signature:
		// the digest method applies to each instance and to verifying as well as signing.
		assertFalse(deal.verifySignedDataPkcs1("data", sig, cert));
		try {
			// A rejected algorithm name throws and leaves the previous method in place.
			app.setSignMethod("NoSuchwithRSA");
			fail();
		} catch (AlgorithmNotFoundException e) {
			assertEquals("SHA256withRSA", app.getSignMethod());
		}
	}

	@Test
	public void fileSignatureCoversTheFile() throws Exception {
		File f = tmp.newFile();
		// Bytes such as 0xff are not valid UTF-8, so the file is signed as raw bytes and not as
		// text.
		Files.write(f.toPath(), new byte[] { 0, 1, 2, (byte) 0xff });
		String sig = deal.signFile(f.getPath());
		assertTrue(deal.verifySignedFile(cert, f.getPath(), sig));
		// Changing only the last byte breaks the signature.
		Files.write(f.toPath(), new byte[] { 0, 1, 2, (byte) 0xfe });
		assertFalse(deal.verifySignedFile(cert, f.getPath(), sig));
		// A missing file gives null rather than an exception.
		assertNull(deal.signFile(f.getPath() + ".missing"));
	}

	@Test
	public void symmetricEncryptionByEncryptMethod() throws Exception {
		// Separate instance, because setEncryptMethod changes the method for every later call on
		// it.
		SecurityEngineDeal app = SecurityEngineDeal.getInstance("des");
		// Keys are Base64 strings: 8 bytes for DES here, and 24 for DESede below.
		String key8 = deal.Base64Encode("12345678".getBytes());
		String key24 = deal.Base64Encode("123456781234567812345678".getBytes());
		// Encrypted with the instance's starting method, before any setEncryptMethod call.
		String ecb = app.encryptData(key8, "数据 data");
		assertEquals("数据 data", app.decryptData(key8, ecb));
		// A different key does not give back the plaintext, and the call returns rather than
		// throws.
		assertFalse("数据 data".equals(app.decryptData(deal.Base64Encode("87654321".getBytes()), ecb)));
		app.setEncryptMethod("DES/CBC/PKCS5Padding");
		String cbc = app.encryptData(key8, "数据 data");
		// Under CBC the same key and plaintext give a different ciphertext from the starting
		// method.
		assertFalse(cbc.equals(ecb));
		assertEquals("数据 data", app.decryptData(key8, cbc));
		app.setEncryptMethod("DESede/CBC/PKCS5Padding");
		assertEquals("数据 data", app.decryptData(key24, app.encryptData(key24, "数据 data")));
		try {
			// A name the instance rejects throws and keeps the DESede/CBC method set just before.
			app.setEncryptMethod("AES/ECB/PKCS5Padding");
			fail();
		} catch (AlgorithmNotFoundException e) {
			assertEquals("DESede/CBC/PKCS5Padding", app.getEncryptMethod());
		}
	}

	@Test
	public void fileEncryptionRestoresTheExactBytes() throws Exception {
		SecurityEngineDeal app = SecurityEngineDeal.getInstance("des-file");
		// Fresh instance set to DESede/CBC, which needs the 24-byte key below.
		app.setEncryptMethod("DESede/CBC/PKCS5Padding");
		String key = deal.Base64Encode("123456781234567812345678".getBytes());
		// 1000 is a multiple of the 8-byte DES block, so PKCS5 padding adds a whole extra block
		// that decryption must strip to restore exactly these bytes.
		byte[] data = new byte[1000];
		new java.util.Random(1).nextBytes(data);
		File in = tmp.newFile(), enc = tmp.newFile(), out = tmp.newFile();
		Files.write(in.toPath(), data);
		assertTrue(app.encryptFile(key, in.getPath(), enc.getPath()));
		assertTrue(app.decryptFile(key, enc.getPath(), out.getPath()));
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		// A wrong key makes decryptFile return false instead of writing wrong bytes as a success.
		assertFalse(app.decryptFile(deal.Base64Encode("876543218765432187654321".getBytes()), enc.getPath(), out.getPath()));
	}

	@Test
	public void rsaEncryptForTheServerKey() throws Exception {
		// Data encrypted to the server certificate opens with the instance's private key;
		// encrypted to another certificate, it does not come back as the plaintext.
		assertEquals("会话密钥", deal.priKeyDecrypt(deal.pubKeyEncrypt("会话密钥", cert)));
		assertFalse("会话密钥".equals(deal.priKeyDecrypt(deal.pubKeyEncrypt("会话密钥", TestCerts.selfSigned()))));
	}

	/** An envelope as GetPlainInPut2 reads it: the RSA ciphertext's length in 64-byte units, that ciphertext, the DES ciphertext. */
	static String envelope(PublicKey pub, String password) throws Exception {
		// The RSA-encrypted session key is what the receiver recovers with its private key.
		byte[] sessionKey = "sessionkey".getBytes();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, pub);
		// update then digest hashes "nonce" followed by the session key, so the DES key depends on
		// both; only the first 8 of MD5's 16 bytes are used.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update("nonce".getBytes());
		byte[] desKey = md5.digest(sessionKey);
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey, 0, 8, "DES"));
		byte[] key = rsa.doFinal(sessionKey);
		ByteArrayOutputStream env = new ByteArrayOutputStream();
		// write(int) stores one byte: a 1024-bit key gives 128 / 64 = 2, and a 2048-bit key gives
		// 256 / 64 = 4.
		env.write(key.length / 64);
		env.write(key);
		env.write(des.doFinal(password.getBytes()));
		return SecurityEngine.Base64Encode(env.toByteArray());
	}

	@Test
	public void getPlainInPut2OpensTheNonceEnvelope() throws Exception {
		String env = envelope(CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(deal.Base64Decode(cert))).getPublicKey(), "password");
		SecurityEngine eng = new SecurityEngine();
		// With another nonce the derived DES key differs, and GetPlainInPut2 returns null.
		assertEquals("password", eng.GetPlainInPut2(env, "nonce"));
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
	public void sha1HashOfStringAndFile() throws Exception {
		// The Base64 SHA-1 of "abc"; the file form must give the same value for the same bytes.
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", deal.BJS_HashString("abc"));
		File f = tmp.newFile();
		Files.write(f.toPath(), "abc".getBytes());
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", deal.BJS_HashFile(f.getPath()));
	}

	@Test
	public void base64RoundTripAcceptsLineBreaks() {
		byte[] data = new byte[200];
		new java.util.Random(2).nextBytes(data);
		// 200 bytes encode to 268 characters on one line with no breaks.
		String b64 = deal.Base64Encode(data);
		assertFalse(b64.contains("\n"));
		// A CRLF after the first 76 characters must still decode to the same bytes.
		assertArrayEquals(data, deal.Base64Decode(b64.substring(0, 76) + "\r\n" + b64.substring(76)));
	}

	@Test
	public void xmlSignVerifyAndInfo() throws Exception {
		// The signed text has an XML declaration, an attribute and an empty element, to show how
		// the content is normalised.
		String signed = deal.signDataXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<order id=\"7\"><item>book</item><empty/></order>");
		assertTrue(deal.verifySignedDataXML(signed));
		// Type 1 is the signed content without its declaration and with the empty element written
		// as a start and end tag.
		assertEquals("<order id=\"7\"><item>book</item><empty></empty></order>", deal.getXMLSignatureInfo(signed, (short) 1));
		// Type 2 is the Base64 SHA-1 of that content wrapped in an xmldsig Object element whose id
		// is spelled "TheFirstObjcet".
		assertEquals(SecurityEngine.BJS_Hash("<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
				+ deal.getXMLSignatureInfo(signed, (short) 1) + "</Object>"), deal.getXMLSignatureInfo(signed, (short) 2));
		// Types 3 to 6 are the signature value, signer certificate, digest method URI and
		// signature method URI.
		assertNotNull(deal.getXMLSignatureInfo(signed, (short) 3));
		assertEquals(cert, deal.getXMLSignatureInfo(signed, (short) 4));
		assertEquals("http://www.w3.org/2000/09/xmldsig#sha1", deal.getXMLSignatureInfo(signed, (short) 5));
		assertEquals("http://www.w3.org/2000/09/xmldsig#rsa-sha1", deal.getXMLSignatureInfo(signed, (short) 6));
		// Changing the content breaks verification.
		assertFalse(deal.verifySignedDataXML(signed.replace("book", "pen")));
		String sigValue = deal.getXMLSignatureInfo(signed, (short) 3);
		// So does putting in a valid PKCS#1 signature of other data as the signature value.
		assertFalse(deal.verifySignedDataXML(signed.replace(sigValue, deal.signDataPkcs1("x"))));
		// Non-ASCII content must also survive signing and extraction.
		String zh = deal.signDataXML("<order><item>书</item></order>");
		assertTrue(deal.verifySignedDataXML(zh));
		assertEquals("<order><item>书</item></order>", deal.getXMLSignatureInfo(zh, (short) 1));
		try {
			// Input that is not XML throws XmlVerifySignException rather than returning false.
			deal.verifySignedDataXML("not xml");
			fail();
		} catch (XmlVerifySignException e) {
		}
	}

	@Test
	public void batchSignatureCoversEveryItemInOrder() throws Exception {
		// Named instance, because batch items stay on an instance until clearAllSignData is
		// called.
		SecurityEngineDeal app = SecurityEngineDeal.getInstance("batch");
		File f = tmp.newFile();
		Files.write(f.toPath(), "file".getBytes());
		assertTrue(app.addSignString("one"));
		assertTrue(app.addSignFile(f.getPath()));
		// A missing file returns false and adds nothing, so the batch stays "one" then "file".
		assertFalse(app.addSignFile(f.getPath() + ".missing"));
		String sig = app.signAll();
		assertTrue(app.verifySignAll(cert, sig));
		// signAll signs the items joined in order with no separator, so a plain PKCS#1 check of
		// "onefile" accepts the same signature.
		assertTrue(app.verifySignedDataPkcs1("onefile", sig, cert));
		app.addSignString("two");
		// An item added after signing changes the data, and the old signature fails.
		assertFalse(app.verifySignAll(cert, sig));
		app.clearAllSignData();
		// Only the joined bytes count, not the item boundaries: one item "onefile" matches two
		// items "one" and "file".
		app.addSignString("onefile");
		assertTrue(app.verifySignAll(cert, sig));
		// Clearing at the end leaves the shared "batch" instance empty for any later use.
		app.clearAllSignData();
	}

	@Test
	public void secretSharingNeedsMShares() {
		// Splits the secret into 5 shares, any 3 of which recover it, working in 256 bits; the
		// shares are joined by ";".
		String shares = deal.secretSegment("秘密 secret", 3, 5, 256);
		String[] s = shares.split(";");
		assertEquals(5, s.length);
		// Any 3 shares in any order are enough, and all 5 also work.
		assertEquals("秘密 secret", deal.secretRecovery(s[4] + ";" + s[0] + ";" + s[2]));
		assertEquals("秘密 secret", deal.secretRecovery(shares));
		// Two shares, or two plus a copy of one of them, are too few and give null.
		assertNull(deal.secretRecovery(s[1] + ";" + s[3]));
		assertNull(deal.secretRecovery(s[1] + ";" + s[1] + ";" + s[3]));
		// A 33-character secret does not fit in 64 bits, so the call gives null.
		assertNull(deal.secretSegment("far too long a secret for 64 bits", 2, 3, 64));
		// A threshold larger than the share count, or a threshold of 1, is refused with null.
		assertNull(deal.secretSegment("x", 4, 3, 64));
		assertNull(deal.secretSegment("x", 1, 3, 64));
	}

	@Test
	public void debugPrintsCaughtFailuresOnlyWhenOn() {
		// Named instance, since setDebug stays on for the rest of its life.
		SecurityEngineDeal app = SecurityEngineDeal.getInstance("debug");
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.err is captured so the test can see whether the caught failure was printed.
		System.setErr(new PrintStream(out));
		try {
			// "bad" cannot be recovered; with debug off nothing is printed, and with it on
			// something is.
			app.secretRecovery("bad");
			assertEquals(0, out.size());
			app.setDebug(true);
			app.secretRecovery("bad");
			assertTrue(out.size() > 0);
		} finally {
			// Put back in finally so later output still reaches the real stream.
			System.setErr(err);
		}
	}

	@Test
	public void perApplicationInstanceIsCreatedOnce() {
		// getInstance with a name gives one object per name, separate from the default instance.
		SecurityEngineDeal a = SecurityEngineDeal.getInstance("app-a");
		assertEquals("app-a", a.getApplicationName());
		assertTrue(a == SecurityEngineDeal.getInstance("app-a"));
		assertFalse(a == SecurityEngineDeal.getInstance("app-b"));
		assertFalse(a == SecurityEngineDeal.getInstance());
	}

	@Test
	public void missingConfigurationLeavesNoServerCertificate() throws Exception {
		SecurityEngineDeal app = SecurityEngineDeal.getInstance("reload");
		try {
			// A temporary root with no properties file: initAppValue leaves the instance without a
			// server certificate rather than throwing.
			SecurityEngineDeal.setRootPath(tmp.getRoot().getPath());
			app.initAppValue();
			assertNull(app.getServerCertificate());
			// Copying the live configuration in and reloading brings back the same certificate the
			// default instance has.
			Files.copy(Paths.get("/usr/BJCAROOT/BJCA_SvrConfig.properties"), tmp.getRoot().toPath().resolve("BJCA_SvrConfig.properties"));
			app.initAppValue();
			assertEquals(cert, app.getServerCertificate());
		} finally {
			// Root reset and reload in finally so the shared "reload" instance ends on the normal
			// configuration.
			SecurityEngineDeal.setRootPath(null);
			app.initAppValue();
		}
	}

	@Test
	public void pkcs7SignVerifyAndInfo() throws Exception {
		// Attached PKCS#7 signature of a non-ASCII string.
		String p7 = deal.signDataPkcs7("原文 data");
		assertTrue(deal.verifySignedDataPkcs7(p7));
		// Types 1 to 6 are the content, Base64 SHA-1 of its bytes, a signature value, the signer
		// certificate, the digest OID (1.3.14.3.2.26 is SHA-1) and one more non-null value; type 7
		// gives null.
		assertEquals("原文 data", deal.getP7SignDataInfo(p7, 1));
		assertEquals(deal.Base64Encode(MessageDigest.getInstance("SHA1").digest("原文 data".getBytes())), deal.getP7SignDataInfo(p7, 2));
		assertNotNull(deal.getP7SignDataInfo(p7, 3));
		assertEquals(cert, deal.getP7SignDataInfo(p7, 4));
		assertEquals("1.3.14.3.2.26", deal.getP7SignDataInfo(p7, 5));
		assertNotNull(deal.getP7SignDataInfo(p7, 6));
		assertNull(deal.getP7SignDataInfo(p7, 7));
		byte[] der = deal.Base64Decode(p7);
		byte[] content = "原文 data".getBytes();
		// ISO-8859-1 maps each byte to one character, so the character index of the content is its
		// byte offset in the DER.
		int at = new String(der, "ISO-8859-1").indexOf(new String(content, "ISO-8859-1"));
		// Flipping the low bit of the content's first byte must make verification fail.
		der[at] ^= 1;
		assertFalse(deal.verifySignedDataPkcs7(deal.Base64Encode(der)));
	}

	@Test
	public void pkcs7EnvelopesOpenOnlyForTheirHolder() throws Exception {
		// An envelope opens only with the key of the certificate it was made for; otherwise
		// decoding gives null.
		assertEquals("信封 data", deal.decodeP7EnvelopedData(deal.encodeP7EnvelopedData(cert, "信封 data")));
		assertNull(deal.decodeP7EnvelopedData(deal.encodeP7EnvelopedData(TestCerts.selfSigned(), "信封 data")));
		assertEquals("签名信封", deal.decodeP7SignAndEnvelopData(deal.encodeP7SignAndEnvelopData(cert, "签名信封")));
		// A plain envelope has no signature, so the signed-envelope decoder refuses it with null.
		assertNull(deal.decodeP7SignAndEnvelopData(deal.encodeP7EnvelopedData(cert, "not signed")));
	}

	@Test
	public void timeStampAnswersItsRequest() throws Exception {
		// Named instance, because the timestamp request hashes the data added with addSignString.
		SecurityEngineDeal app = SecurityEngineDeal.getInstance("tsa");
		app.addSignString("stamp me");
		// The request carries the SHA-256 of "stamp me"; the response to it must verify against
		// it.
		String req = app.createTimeStampRequest("SHA256");
		String resp = app.createTimeStampResponse(req);
		assertTrue(app.verifyTimeStamp(req, resp));
		// Types 1 to 4 are the time, the Base64 hash, the hash OID (2.16.840.1.101.3.4.2.1 is
		// SHA-256) and the signing certificate, here the server's.
		assertEquals(deal.Base64Encode(MessageDigest.getInstance("SHA-256").digest("stamp me".getBytes())), app.getTimeStampInfo(resp, 2));
		assertEquals("2.16.840.1.101.3.4.2.1", app.getTimeStampInfo(resp, 3));
		assertEquals(cert, app.getTimeStampInfo(resp, 4));
		long stamped = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(app.getTimeStampInfo(resp, 1)).getTime();
		// The stamped time must be within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - stamped) < 60000);
		assertNull(app.getTimeStampInfo(resp, 5));
		// getTotalTsReq gives a request for the same data hashed with SHA-1.
		String sha1Req = app.getTotalTsReq();
		assertEquals("1.3.14.3.2.26", app.getTimeStampInfo(app.createTimeStampResponse(sha1Req), 3));
		// A response verifies only against its own request: the SHA-1 request fails, and so does a
		// new SHA-256 request over the same data.
		assertFalse(app.verifyTimeStamp(sha1Req, resp));
		assertFalse(app.verifyTimeStamp(app.createTimeStampRequest("SHA256"), resp));
		// An unknown hash name gives null instead of a request.
		assertNull(app.createTimeStampRequest("NOSUCHHASH"));
		app.clearAllSignData();
	}
}

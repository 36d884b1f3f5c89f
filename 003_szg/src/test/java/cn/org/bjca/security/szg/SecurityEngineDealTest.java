/*
 * Tests the engine wrapper against a temporary configuration root. Class setup copies the
 * configuration file from the default root into a JUnit temporary folder, points the wrapper at
 * it, and caches one instance and its server certificate for all tests. The tests check that
 * SZG_initAppValue rereads the configuration, that instances for different application names keep
 * separate added sign strings, and that wrapper calls round-trip through signing, encryption,
 * Base64, hashing and XML signatures.
 */
package cn.org.bjca.security.szg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityEngineDealTest {
	@ClassRule
	public static TemporaryFolder root = new TemporaryFolder();

	static SecurityEngineDeal szg;
	static String cert;

	@BeforeClass
	public static void setUp() throws Exception {
		// Setup needs a configuration file already in the default root, or it fails before any
		// test runs.
		Files.copy(Paths.get("/usr/BJCAROOT/BJCA_SvrConfig.properties"), root.getRoot().toPath().resolve("BJCA_SvrConfig.properties"));
		SecurityEngineDeal.SZG_setRootPath(root.getRoot().getPath());
		szg = SecurityEngineDeal.SZG_getInstance("szg-test");
		cert = szg.SZG_getServerCertificate();
	}

	@AfterClass
	public static void tearDown() {
		// Clears the static root path set in setUp, because the class rule removes the temporary
		// folder after the class.
		SecurityEngineDeal.SZG_setRootPath(null);
	}

	@Test
	public void instanceReadsConfigurationFromTheRootPath() throws Exception {
		assertNotNull(cert);
		assertEquals("szg-test", szg.SZG_getApplicationName());
		assertEquals(1, szg.SZG_validateCert(cert));
		// A Base64 string that is not a certificate gives 0, where a valid certificate gives 1.
		assertEquals(0, szg.SZG_validateCert("bm90IGEgY2VydGlmaWNhdGU="));
		// a stricter verifyTime in the root path's configuration, read again by initAppValue
		java.nio.file.Path conf = root.getRoot().toPath().resolve("BJCA_SvrConfig.properties");
		byte[] original = Files.readAllBytes(conf);
		Files.write(conf, (new String(original, "UTF-8") + "\nverifyTime=99999\n").getBytes("UTF-8"));
		try {
			szg.SZG_initAppValue();
			assertEquals(0, szg.SZG_validateCert(cert));
		} finally {
			Files.write(conf, original);
			szg.SZG_initAppValue();
		}
		assertEquals(1, szg.SZG_validateCert(cert));
	}

	@Test
	public void eachWrapperKeepsTheEngineOfItsApplication() throws Exception {
		SecurityEngineDeal a = SecurityEngineDeal.SZG_getInstance("szg-a");
		a.SZG_addSignString("only in a");
		SecurityEngineDeal b = SecurityEngineDeal.SZG_getInstance("szg-b");
		assertEquals("szg-a", a.SZG_getApplicationName());
		assertEquals("szg-b", b.SZG_getApplicationName());
		// b has added no strings, so its SZG_signAll output verifies against the empty string, and
		// a's added string does not reach b.
		assertTrue(b.SZG_verifySignedData(cert, "", b.SZG_signAll()));
		assertTrue(a.SZG_verifySignAll(cert, a.SZG_signData("only in a")));
		// Clears a's added strings so they do not carry into later calls.
		a.SZG_clearAllSignData();
	}

	@Test
	public void renamedCallsReachTheirTargets() throws Exception {
		String sig = szg.SZG_signData("数据");
		assertTrue(szg.SZG_verifySignedData(cert, "数据", sig));
		assertFalse(szg.SZG_verifySignedData(cert, "数据!", sig));
		assertEquals("密钥", szg.SZG_priKeyDecrypt(szg.SZG_pubKeyEncrypt(cert, "密钥")));
		assertArrayEquals("abc".getBytes(), szg.SZG_base64Decode(szg.SZG_base64Encode("abc".getBytes())));
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", szg.SZG_hash_string("abc"));
		String xml = szg.SZG_signDataXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a>1</a>");
		assertTrue(szg.SZG_verifySignedDataXML(xml));
		// Item 4 of the XML signature info is expected to equal the server certificate that signed
		// it.
		assertEquals(cert, szg.SZG_getXMLSignatureInfo(xml, 4));
	}
}

/*
 * Makes certificates and keystores for the tests when the configured keystore has none that fit:
 * self-signed or issued by its "ca" entry, expired or current, with or without a directoryName
 * alternative name, and a key store of a chosen RSA size. CA-signed certificates need the
 * configuration and keystore under /usr/BJCAROOT, read on each call through keystore(). Results
 * are Base64 DER strings or in-memory JKS stores.
 */
package cn.org.bjca.security;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Certificates the tests need beside the configured keystore: untrusted, expired, with a directoryName; a keystore with a smaller key. */
class TestCerts {
	/**
	 * Subject of every certificate made here; the certificate-info tests expect these attribute
	 * values.
	 */
	static final String DN = "CN=Zhang San, OU=Dev, O=Example Test, L=Haidian, ST=Beijing, C=CN, E=zs@example.cn";
	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/**
	 * Filled by keystore(); make reads the CA key password from it right after, so keystore() must
	 * run first.
	 */
	static final Properties props = new Properties();

	static KeyStore keystore() throws Exception {
		props.load(new FileInputStream("/usr/BJCAROOT/BJCA_SvrConfig.properties"));
		KeyStore ks = KeyStore.getInstance("JKS");
		// The JKS store and its password come from the keystore and password properties.
		ks.load(new FileInputStream(props.getProperty("keystore")), props.getProperty("password").toCharArray());
		return ks;
	}

	static KeyPair key(int bits) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(bits);
		return gen.generateKeyPair();
	}

	/** A certificate for a new key: self-signed, or signed by the configured CA "ca". */
	static String make(boolean byCa, Date from, Date to, boolean dirNameSan) throws Exception {
		// Each call makes a new 2048-bit RSA key.
		return make(key(2048), byCa, from, to, dirNameSan);
	}

	static String make(KeyPair kp, boolean byCa, Date from, Date to, boolean dirNameSan) throws Exception {
		X500Name subject = new X500Name(DN);
		X500Name issuer = subject;
		PrivateKey signKey = kp.getPrivate();
		if (byCa) {
			KeyStore ks = keystore();
			// The issuer is taken from the CA certificate's encoded subject so it matches that
			// certificate exactly and chains to it.
			issuer = X500Name.getInstance(((X509Certificate) ks.getCertificate("ca")).getSubjectX500Principal().getEncoded());
			// The CA key is read with the same password as the store.
			signKey = (PrivateKey) ks.getKey("ca", props.getProperty("password").toCharArray());
		}
		// The serial comes from nanoTime, so certificates made in a row get different serials.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(System.nanoTime()), from, to, subject, kp.getPublic());
		if (dirNameSan)
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(subject)));
		// Signed with SHA256withRSA and returned as Base64 DER on one line.
		return Base64.getEncoder().encodeToString(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signKey)).getEncoded());
	}

	/** A keystore of its own whose key entry "svrcert" holds a new RSA key of the given size. */
	static KeyStore keystoreWith(int bits, String password) throws Exception {
		KeyPair kp = key(bits);
		Certificate c = CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(Base64.getDecoder().decode(make(kp, false, new Date(), new Date(System.currentTimeMillis() + DAY), false))));
		KeyStore ks = KeyStore.getInstance("JKS");
		// load(null, null) creates an empty store in memory; no file is read.
		ks.load(null, null);
		// The key entry uses the given password, so the caller must pass the one the engine reads
		// keys with.
		ks.setKeyEntry("svrcert", kp.getPrivate(), password.toCharArray(), new Certificate[] { c });
		return ks;
	}

	static String selfSigned() throws Exception {
		// Self-signed and valid for 30 days from now, so the only reason to reject it is trust.
		return make(false, new Date(), new Date(System.currentTimeMillis() + 30 * DAY), false);
	}
}

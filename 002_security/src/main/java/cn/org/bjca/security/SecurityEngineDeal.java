package cn.org.bjca.security;

import java.io.IOException;

/**
 * <p>
 * The Class SecurityEngineDeal. 实现对SecurityEngine的调用
 */
public class SecurityEngineDeal {
	/** safeEng. */
	private SecurityEngine safeEng = null;
	
	/** safeEngDeal. */
	private static SecurityEngineDeal safeEngDeal = null;

	/**
	 * Instantiates a new security engine deal.
	 * 
	 */
	private SecurityEngineDeal() {
		// Every method below delegates to this one engine, so it is built here and nowhere else.
		safeEng = new SecurityEngine();
		// Runs before getInstance hands the object out, so callers always get an engine that has
		// been through init.
		safeEng.init();
	}

	/**
	 * Gets the single instance of SecurityEngineDeal.
	 * 
	 * @return single instance of SecurityEngineDeal
	 */
	public static synchronized SecurityEngineDeal getInstance() {
		// The first call builds and caches the instance; later calls return the cached one, so
		// init runs once per cached instance.
		if (safeEngDeal == null) {
			safeEngDeal = new SecurityEngineDeal();
			return safeEngDeal;
		} else {
			return safeEngDeal;
		}
	}

	/**
	 * Gets the server certificate.
	 * 
	 * @return the server certificate
	 */
	public String getServerCertificate() {
		return safeEng.GetServerCertificate();
	}

	/**
	 * Gen random.
	 * 
	 * @return the string
	 */
	public String genRandom() {
		return safeEng.GetRandom();
	}

	/**
	 * Gen random.
	 * 
	 * @param len
	 *            the len
	 * 
	 * @return the string
	 */
	public String genRandom(int len) {
		// The length goes to the engine unchanged; no range check happens here.
		return safeEng.GetRandom(len);
	}

	/**
	 * Gets the cert info.
	 * 
	 * @param base64EncodeCert
	 *            the base64 encode cert
	 * @param type
	 *            the type
	 * 
	 * @return the cert info
	 */
	public String getCertInfo(String base64EncodeCert, int type) {
		return safeEng.Certificate_GetInfo(base64EncodeCert, type);
	}

	/**
	 * Gets the cert info by oid.
	 * 
	 * @param base64EncodeCert
	 *            the base64 encode cert
	 * @param oid
	 *            the oid
	 * 
	 * @return the cert info by oid
	 */
	public String getCertInfoByOid(String base64EncodeCert, String oid) {
		return safeEng.getCertInfoByOid(base64EncodeCert, oid);
	}

	/**
	 * Validate cert.
	 * 
	 * @param base64EncodeCert
	 *            the base64 encode cert
	 * 
	 * @return true, 成功 <br>
	 *         false,失败
	 */
	public boolean validateCert(String base64EncodeCert) {
		return safeEng.Certificate_IsValid(base64EncodeCert);
	}

	/**
	 * 将指定时间与证书的有效区间进行比对
	 * 
	 * @param base64EncodeCert
	 *            带验证的证书
	 * @param sDate
	 *            指定时间
	 * 
	 * @return the int
	 */
	public int Certificate_CheckValidaty(String base64EncodeCert, String sDate) {
		// The engine's result is returned as is, with no mapping of its codes.
		return safeEng.Certificate_CheckValidaty(base64EncodeCert, sDate);
	}

	/**
	 * Sign data pkcs1.
	 * 
	 * @param inData
	 *            the in data
	 * 
	 * @return signed value
	 */
	public String signDataPkcs1(String inData) {
		// No certificate or key is passed, so signing uses whatever the engine was set up with in
		// init.
		return safeEng.SignedData_Sign(inData);
	}

	/**
	 * Verify signed data pkcs1.
	 * 
	 * @param base64EncodeCert
	 *            the base64 encode cert
	 * @param inData
	 *            the in data
	 * @param signValue
	 *            the signed value
	 * 
	 * @return true, successfully
	 */
	public boolean verifySignedDataPkcs1(String base64EncodeCert,
			String inData, String signValue) {
		return safeEng.SignedData_Verify(base64EncodeCert, inData, signValue);
	}

	/**
	 * Encrypt data.
	 * 
	 * @param key
	 *            the key
	 * @param inData
	 *            the in data
	 * 
	 * @return encrypted value
	 * 
	 * @throws Exception
	 *             if operation error occurs
	 */
	public String encryptData(String key, String inData)
			throws Exception {
		// Any exception from the engine reaches the caller unchanged.
		return safeEng.encryptData(key, inData);
	}

	/**
	 * Decrypt data.
	 * 
	 * @param key
	 *            the key
	 * @param inData
	 *            the in data
	 * 
	 * @return decrypted value
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public String decryptData(String key, String inData)
			throws IOException {
		return safeEng.decryptData(key, inData);
	}

	/**
	 * Pub key encrypt.
	 * 
	 * @param base64EncodeCert
	 *            the base64 encode cert
	 * @param inData
	 *            the in data
	 * 
	 * @return the string
	 */
	public String pubKeyEncrypt(String base64EncodeCert, String inData) {
		return safeEng.pubKeyEncrypt(base64EncodeCert, inData);
	}

	/**
	 * Pri key decrypt.
	 * 
	 * @param inData
	 *            the in data
	 * 
	 * @return the string
	 */
	public String priKeyDecrypt(String inData) {
		// As with signing, the private key comes from the engine itself, not from the caller.
		return safeEng.priKeyDecrypt(inData);
	}

}

package cn.org.bjca.security;

import java.io.IOException;
import java.util.Hashtable;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;

/**
 * Wraps a single SecurityEngine created and initialized once. Instance methods forward to it and
 * return its result unchanged. The Base64 and hash methods call static SecurityEngine methods and
 * never touch the wrapped engine.
 */
public class SecurityEngineDeal {

	private SecurityEngine safeEng = null;

	private static SecurityEngineDeal safeEngDeal = null;

	/** 按应用名保存的实例 */
	private static Hashtable appDeals = new Hashtable();

	private String applicationName = null;

	/** 服务器证书链(PKCS#7,Base64) */
	private String p7Cert = null;

	/**
	 * Private, so getInstance is the only way to obtain an object, and init always runs before any
	 * forwarding method can reach safeEng.
	 */
	private SecurityEngineDeal() {
		safeEng = new SecurityEngine();
		safeEng.init();
		initP7Cert();
	}

	/**
	 * The first call builds the instance and initializes the engine. Every later call returns that
	 * same object without calling init again.
	 */
	public static synchronized SecurityEngineDeal getInstance() {
		if (safeEngDeal == null) {
			safeEngDeal = new SecurityEngineDeal();
			return safeEngDeal;
		}
		return safeEngDeal;
	}

	/**
	 * 取得指定应用的实例，首次请求时创建并初始化，之后返回同一实例
	 * @param applicationName
	 * @return
	 */
	public static synchronized SecurityEngineDeal getInstance(String applicationName) {
		SecurityEngineDeal deal = (SecurityEngineDeal) appDeals.get(applicationName);
		if (deal == null) {
			deal = new SecurityEngineDeal();
			deal.setApplicationName(applicationName);
			appDeals.put(applicationName, deal);
		}
		return deal;
	}

	/**
	 * 设置配置文件所在目录
	 * @param dir
	 */
	public static void setRootPath(String dir) {
		SecurityEngine.setRootPath(dir);
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * 重新读取配置文件与密钥库
	 */
	public void initAppValue() {
		safeEng.init();
	}

	/**
	 * 生成服务器证书链(PKCS#7)
	 */
	public void initP7Cert() {
		p7Cert = safeEng.GetServerCertificateP7();
	}

	public void setDebug(boolean isDebug) {
		safeEng.setDebug(isDebug);
	}

	public void setSignMethod(String signMethod) throws AlgorithmNotFoundException {
		if (!safeEng.setSignMethod(signMethod))
			throw new AlgorithmNotFoundException(signMethod);
	}

	public String getSignMethod() {
		return safeEng.getSignMethod();
	}

	public void setEncryptMethod(String encryptMethod) throws AlgorithmNotFoundException {
		if (!safeEng.setEncryptMethod(encryptMethod))
			throw new AlgorithmNotFoundException(encryptMethod);
	}

	public String getEncryptMethod() {
		return safeEng.getEncryptMethod();
	}

	/**
	 * 取得服务器证书
	 * @param type 1 证书 2 证书链(PKCS#7)
	 * @return
	 */
	public String getServerCertificate(int type) {
		if (type == 1)
			return getServerCertificate();
		if (type == 2)
			return p7Cert;
		return null;
	}

	public String getServerCertificate() {
		return safeEng.GetServerCertificate();
	}

	public String genRandom() {
		return safeEng.GetRandom();
	}
	
	/**
	 * 产生指定长度的随机数
	 * @param byteLength
	 * @return
	 */
	public String genRandom(int byteLength){
		return safeEng.GetRandom(byteLength);
	}
	
	/**
	 * 获取证书信息
	 * @param cert
	 * @param nInfoType
	 * @return
	 */
	public String getCertInfo(String cert, int nInfoType){
		return safeEng.Certificate_GetInfo(cert, nInfoType);
	}

	/**
	 * 获取证书 特殊扩展项 或者 某些项
	 * @param cert
	 * @param strOid
	 * @return
	 */
	public String getCertInfoByOid(String cert, String strOid){
		return safeEng.getCertInfoByOid(cert, strOid);
	}
	
	/**
	 * 验证证书
	 * @param cert
	 * @return
	 */
	public boolean validateCert(String cert) {
		return safeEng.Certificate_IsValid(cert);
	}

	/**
	 * 校验证书的有效期
	 * @param strVerify : 院系证书或用户证书
	 * @param strTestTime : 需要校验的时间点
	 * @return
	 */
	public int Certificate_CheckValidaty(String strVerify, String strTestTime){
		return safeEng.Certificate_CheckValidaty(strVerify, strTestTime);
	}
	
	/**
	 * P1格式签名
	 * @param originData
	 * @return
	 */
	public String signDataPkcs1(String originData) {
		return safeEng.SignedData_Sign(originData);
	}

	/**
	 * P1格式验签
	 * @param originData
	 * @param signedData
	 * @param cert
	 * @return
	 */
	public boolean verifySignedDataPkcs1(String originData, String signedData,
			String cert) {
		return safeEng.SignedData_Verify(cert, originData, signedData);
	}

	/**
	 * 加密
	 * @param key
	 * @param data
	 * @return
	 */
	public String encryptData(String key, String data) {
		String method = safeEng.getEncryptMethod();
		if ("DES/CBC/PKCS5Padding".equals(method))
			return safeEng.encryptData_des_cbc(key, data);
		if ("DESede/CBC/PKCS5Padding".equals(method))
			return safeEng.encryptData_3des_cbc(key, data);
		return safeEng.encryptData(key, data);
	}

	/**
	 * 解密
	 * @param key
	 * @param encryptedData
	 * @return
	 * @throws IOException
	 */
	public String decryptData(String key, String encryptedData)
			throws IOException {
		String method = safeEng.getEncryptMethod();
		if ("DES/CBC/PKCS5Padding".equals(method))
			return safeEng.decryptData_des_cbc(key, encryptedData);
		if ("DESede/CBC/PKCS5Padding".equals(method))
			return safeEng.decryptData_3des_cbc(key, encryptedData);
		return safeEng.decryptData(key, encryptedData);
	}

	/**
	 * 用证书中的公钥进行数据加密
	 * @param originData
	 * @param cert
	 * @return
	 */
	public String pubKeyEncrypt(String originData, String cert){
		return safeEng.pubKeyEncrypt(cert, originData);
	}
	
	/**
	 * 用私钥解密数据
	 * @param encryptedData
	 * @return
	 */
	public String priKeyDecrypt(String encryptedData){
		return safeEng.priKeyDecrypt(encryptedData);
	}
	
	/**
	 * 通用的base64Encode
	 * @param inData
	 * @return
	 */
	public String Base64Encode(byte[] inData) {
		// Static call: works on the bytes alone, with no certificate or key from the engine.
		return SecurityEngine.Base64Encode(inData);
	}
	
	/**
	 * 通用的Base64Decode
	 * @param inData
	 * @return
	 */
	public byte[] Base64Decode(String inData) {
		return SecurityEngine.Base64Decode(inData);
	}
	
	/**
	 * 求哈希值
	 * @param strIn
	 * @return
	 */
	public String BJS_HashString(String strIn){
		// Static call, independent of the initialized engine's state.
		return SecurityEngine.BJS_Hash(strIn);
	}
	
	/**
	 * 求某个文件的哈希值
	 * @param strFileIn
	 * @return
	 */
	public String BJS_HashFile(String strFileIn){
		return SecurityEngine.BJS_HashFile(strFileIn);
	}
	
	/**
	 * 对 xml格式的数据进行签名
	 *
	 * @param strIn
	 * @return
	 * @throws XmlSignException
	 */
	public String signDataXML(String strIn) throws XmlSignException {
		try {
			return safeEng.BJX_SignedDataXML_Sign(strIn);
		} catch (Exception e) {
			throw new XmlSignException(e.getMessage());
		}
	}
	
	/**
	 * 验证 xml格式的数据的签名
	 * @param strIn
	 * @return
	 * @throws XmlVerifySignException
	 */
	public boolean verifySignedDataXML(String strIn) throws XmlVerifySignException {
		try {
			return safeEng.BJX_SignedDataXML_Verify(strIn);
		} catch (Exception e) {
			throw new XmlVerifySignException(e.getMessage());
		}
	}
	
	/**
	 * 获取签名xml中的签名信息
	 * @param strIn
	 * @param nIndex
	 * @return
	 * @throws GetXMLSignInfoException
	 */
	public String getXMLSignatureInfo(String strIn, short nIndex) throws GetXMLSignInfoException {
		// nIndex is a short and is passed through unchanged to pick which signature information is
		// returned.
		try {
			return safeEng.BJX_getXMLSignatureInfo(strIn, nIndex);
		} catch (Exception e) {
			throw new GetXMLSignInfoException(e.getMessage());
		}
	}

	/**
	 * 对文件签名
	 * @param filePath
	 * @return
	 */
	public String signFile(String filePath) {
		return safeEng.SignedFile_Sign(filePath);
	}

	/**
	 * 验证文件签名
	 * @param cert
	 * @param filePath
	 * @param signature
	 * @return
	 */
	public boolean verifySignedFile(String cert, String filePath, String signature) {
		return safeEng.SignedFile_Verify(filePath, signature, cert);
	}

	/**
	 * 加密文件
	 * @param key
	 * @param filePath
	 * @param encryptedFilePath
	 * @return
	 */
	public boolean encryptFile(String key, String filePath, String encryptedFilePath) {
		return safeEng.encryptFile(key, filePath, encryptedFilePath);
	}

	/**
	 * 解密文件
	 * @param key
	 * @param encryptedFilePath
	 * @param filePath
	 * @return
	 */
	public boolean decryptFile(String key, String encryptedFilePath, String filePath) {
		return safeEng.decryptFile(key, encryptedFilePath, filePath);
	}

	public boolean addSignFile(String filePath) {
		return safeEng.addSignFile(filePath);
	}

	public boolean addSignString(String stringData) {
		return safeEng.addSignString(stringData);
	}

	public void clearAllSignData() {
		safeEng.clearAllSignData();
	}

	/**
	 * 对批量数据签名
	 * @return
	 */
	public String signAll() {
		return safeEng.signAll();
	}

	/**
	 * 验证批量数据的签名
	 * @param cert
	 * @param signature
	 * @return
	 */
	public boolean verifySignAll(String cert, String signature) {
		return safeEng.verifySignAll(cert, signature);
	}

	/**
	 * 秘密分割
	 * @param secret
	 * @param m
	 * @param n
	 * @param keyLength
	 * @return
	 */
	public String secretSegment(String secret, int m, int n, int keyLength) {
		return safeEng.secretSegment(secret, m, n, keyLength);
	}

	/**
	 * 秘密恢复
	 * @param secretSharing
	 * @return
	 */
	public String secretRecovery(String secretSharing) {
		return safeEng.secretRecovery(secretSharing);
	}

	/**
	 * P7格式签名
	 * @param data
	 * @return
	 */
	public String signDataPkcs7(String data) {
		return safeEng.signDataPkcs7(data);
	}

	/**
	 * P7格式验签
	 * @param signedData
	 * @return
	 */
	public boolean verifySignedDataPkcs7(String signedData) {
		return safeEng.verifySignedDataPkcs7(signedData);
	}

	/**
	 * 获取P7签名信息
	 * @param signedData
	 * @param type
	 * @return
	 */
	public String getP7SignDataInfo(String signedData, int type) {
		return safeEng.getP7SignDataInfo(signedData, type);
	}

	/**
	 * 制作P7数字信封
	 * @param userCert
	 * @param data
	 * @return
	 */
	public String encodeP7EnvelopedData(String userCert, String data) {
		return safeEng.encodeP7EnvelopedData(userCert, data);
	}

	/**
	 * 解P7数字信封
	 * @param encryptedData
	 * @return
	 */
	public String decodeP7EnvelopedData(String encryptedData) {
		return safeEng.decodeP7EnvelopedData(encryptedData);
	}

	/**
	 * P7签名并制作数字信封
	 * @param userCert
	 * @param data
	 * @return
	 */
	public String encodeP7SignAndEnvelopData(String userCert, String data) {
		return safeEng.encodeP7SignAndEnvelopData(userCert, data);
	}

	/**
	 * 解数字信封并验证P7签名
	 * @param data
	 * @return
	 */
	public String decodeP7SignAndEnvelopData(String data) {
		return safeEng.decodeP7SignAndEnvelopData(data);
	}

	/**
	 * 对批量数据生成时间戳请求
	 * @param hashAlgorithm
	 * @return
	 */
	public String createTimeStampRequest(String hashAlgorithm) {
		return safeEng.createTimeStampRequest(hashAlgorithm);
	}

	/**
	 * 对批量数据生成SHA1时间戳请求
	 * @return
	 */
	public String getTotalTsReq() {
		return safeEng.createTimeStampRequest("SHA1");
	}

	/**
	 * 签发时间戳
	 * @param tsRequestData
	 * @return
	 */
	public String createTimeStampResponse(String tsRequestData) {
		return safeEng.createTimeStampResponse(tsRequestData);
	}

	/**
	 * 验证时间戳
	 * @param tsRequestData
	 * @param tsResponseData
	 * @return
	 */
	public boolean verifyTimeStamp(String tsRequestData, String tsResponseData) {
		return safeEng.verifyTimeStamp(tsRequestData, tsResponseData);
	}

	/**
	 * 获取时间戳信息
	 * @param tsResponseData
	 * @param type
	 * @return
	 */
	public String getTimeStampInfo(String tsResponseData, int type) {
		return safeEng.getTimeStampInfo(tsResponseData, type);
	}
	
}

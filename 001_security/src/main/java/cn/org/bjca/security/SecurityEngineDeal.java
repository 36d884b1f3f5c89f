package cn.org.bjca.security;

import java.io.IOException;

/**
 * Wraps a single SecurityEngine created and initialized once. Instance methods forward to it and
 * return its result unchanged. The Base64 and hash methods call static SecurityEngine methods and
 * never touch the wrapped engine.
 */
public class SecurityEngineDeal {

	private SecurityEngine safeEng = null;

	private static SecurityEngineDeal safeEngDeal = null;

	/**
	 * Private, so getInstance is the only way to obtain an object, and init always runs before any
	 * forwarding method can reach safeEng.
	 */
	private SecurityEngineDeal() {
		safeEng = new SecurityEngine();
		safeEng.init();
	}

	/**
	 * The first call builds the instance and initializes the engine. Every later call returns that
	 * same object without calling init again.
	 */
	public static SecurityEngineDeal getInstance() {
		if (safeEngDeal == null) {
			safeEngDeal = new SecurityEngineDeal();
			return safeEngDeal;
		}
		return safeEngDeal;
	}

	public String getServerCertificate() {
		String strCert = safeEng.GetServerCertificate();
		return strCert;
	}

	public String genRandom() {
		String strRand = safeEng.GetRandom();
		return strRand;
	}
	
	/**
	 * 产生指定长度的随机数
	 * @param byteLength
	 * @return
	 */
	public String genRandom(int byteLength){
		String strRand = safeEng.GetRandom(byteLength);
		return strRand;
	}
	
	/**
	 * 获取证书信息
	 * @param cert
	 * @param nInfoType
	 * @return
	 */
	public String getCertInfo(String cert, int nInfoType){
		String strCertInfo = safeEng.Certificate_GetInfo(cert, nInfoType);
		return strCertInfo;
	}

	/**
	 * 获取证书 特殊扩展项 或者 某些项
	 * @param cert
	 * @param strOid
	 * @return
	 */
	public String getCertInfoByOid(String cert, String strOid){
		String strCertInfo = safeEng.getCertInfoByOid(cert, strOid);
		return strCertInfo;
	}
	
	/**
	 * 验证证书
	 * @param cert
	 * @return
	 */
	public boolean validateCert(String cert) {
		boolean isCertValidate = safeEng.Certificate_IsValid(cert);
		return isCertValidate;
	}

	/**
	 * 校验证书的有效期
	 * @param strVerify : 院系证书或用户证书
	 * @param strTestTime : 需要校验的时间点
	 * @return
	 */
	public int Certificate_CheckValidaty(String strVerify, String strTestTime){
		int isOK = safeEng.Certificate_CheckValidaty(strVerify, strTestTime);
		return isOK;
	}
	
	/**
	 * P1格式签名
	 * @param originData
	 * @return
	 */
	public String signDataPkcs1(String originData) {
		String signedData = safeEng.SignedData_Sign(originData);
		return signedData;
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
		boolean isPass = safeEng.SignedData_Verify(originData, signedData,cert);
		return isPass;
	}

	/**
	 * 加密
	 * @param originData
	 * @param cert
	 * @return
	 * @throws Exception
	 */
	public String encryptData(String originData, String cert) throws Exception {
		String envelopedData = safeEng.encryptData(originData, cert);
		return envelopedData;
	}

	/**
	 * 解密
	 * @param envelopedData
	 * @param strPin
	 * @return
	 * @throws IOException
	 */
	public String decryptData(String envelopedData, String strPin)
			throws IOException {
		String decryptedData = safeEng.decryptData(envelopedData,strPin);
		return decryptedData;
	}

	/**
	 * 用证书中的公钥进行数据加密
	 * @param originData
	 * @param cert
	 * @return
	 */
	public String pubKeyEncrypt(String originData, String cert){
		String encryptedData = safeEng.pubKeyEncrypt(originData, cert);
		return encryptedData;
	}
	
	/**
	 * 用私钥解密数据
	 * @param encryptedData
	 * @return
	 */
	public String priKeyDecrypt(String encryptedData){
		String instrdata = safeEng.priKeyDecrypt(encryptedData);
		return instrdata;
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
	 * @throws Exception
	 */
	public String signDataXML(String strIn) throws Exception {
		return safeEng.BJX_SignedDataXML_Sign(strIn);
	}
	
	/**
	 * 验证 xml格式的数据的签名
	 * @param strIn
	 * @return
	 * @throws Exception
	 */
	public boolean verifySignedDataXML(String strIn) throws Exception {
		return safeEng.BJX_SignedDataXML_Verify(strIn);
	}
	
	/**
	 * 获取签名xml中的签名信息
	 * @param strIn
	 * @param nIndex
	 * @return
	 * @throws Exception
	 */
	public String getXMLSignatureInfo(String strIn, short nIndex) throws Exception {
		// nIndex is a short and is passed through unchanged to pick which signature information is
		// returned.
		return safeEng.BJX_getXMLSignatureInfo(strIn, nIndex);
	}
	
}

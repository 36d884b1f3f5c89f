package cn.org.bjca.security;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.Store;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import stubs.sun.misc.BASE64Decoder;
import stubs.sun.misc.BASE64Encoder;

/**
 * <b>Description：</b>安全引擎<br>
 * <p>
 *  安全引擎，提供签名、验签、摘要、随机数、对称与非对称加解密以及XML签名等功能。
 * </p>
 */
public class SecurityEngine {
	/**
	 * Keystore shared by all instances; init sets it only after a successful load and resets it to
	 * null on any failure, which makes the next SignedData_Sign call retry init.
	 */
	protected static KeyStore oKs;
	/**
	 * The same password opens the keystore file and recovers the private key under CERT_NAME, so
	 * both must have been created with one password.
	 */
	protected static String strPwd;
	
	//配置文件自定义文件夹名称（UNIX类系统）
	private static String BJCAROOT_PATH_UNIX = "/usr/BJCAROOT";
	
	//配置文件自定义文件夹名称（WINDOWS类系统）
	private static String BJCAROOT_PATH_WIN = "BJCAROOT";
	
	//配置文件名字
	private static String BJCA_PROPERTY_NAME = "BJCA_SvrConfig.properties";
	
	//证书别名
	private static String CERT_NAME = "svrcert";
	private static String BJCAROOT_Path = null;
	
	
	/**
	 * Raw caType property: a semicolon-separated list of keystore aliases for trusted CA
	 * certificates, empty when the property is absent.
	 */
	private static String m_caType = null;
	/**
	 * Aliases parsed from m_caType by init and tried in order by Certificate_IsValid; stays null
	 * until init runs.
	 */
	private static ArrayList m_caList = null;
	/**
	 * Minimum number of days a certificate must still be valid, kept as text from the verifyTime
	 * property (default "0") and parsed by Certificate_IsValid on each call.
	 */
	private static String m_verifyTime = null;
	
	//自定义配置文件目录，为空时使用缺省目录
	private static String m_rootPath = null;
	
	//时间戳服务策略
	private static final String TSA_POLICY_OID = "1.2.3.4.1";
	
	//签名算法
	private String m_signMethod = "SHA1withRSA";
	
	//对称加密算法
	private String m_encryptMethod = "DES/ECB/PKCS5Padding";
	
	//是否输出调试信息
	private boolean m_debug = false;
	
	//批量签名数据
	private ArrayList m_signDataList = new ArrayList();

	/**
	 * 
	 * <b>功能：</b>证书对象初始化，使用之前必须调用初始化。
	 */
	public void init(){
		// Reading the properties file and loading the keystore share one try block, so a missing
		// file, a missing property or a wrong password all end in the catch below with oKs set to
		// null.
		try{
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream ins = null;
			Properties contents = new Properties();
			
			//得到配置文件
			String strFilePath = getPropertyDirectory();
			
			//得到配置文件的输入流
			ins = new FileInputStream(strFilePath);
			
			//加载配置文件内容
			contents.load(ins);
			
			//密钥库文件
			String f = contents.getProperty("keystore");
			
			//密码
			strPwd = contents.getProperty("password");
			
			//ca链
			m_caType = contents.getProperty("caType","");	
			
			//证书有效期最少剩余天数
			m_verifyTime = contents.getProperty("verifyTime","0");
			
			ins.close();	
			
			// Splits caType on semicolons and skips empty pieces: "rootA;;rootB;" yields rootA at
			// the first cut, nothing for the empty piece, rootB next, and nothing for the empty
			// tail, giving [rootA, rootB].
			m_caList = new ArrayList();
			String strCommonCaType = m_caType;
			String splitTag = ";";
			int temp = strCommonCaType.indexOf(splitTag);
			while(temp!= -1){
				String strTemp = strCommonCaType.substring(0,temp);
				if(strTemp == null || strTemp.equals(""))
				{
				}
				else{
					m_caList.add(strTemp);
				}
				strCommonCaType = strCommonCaType.substring(temp+splitTag.length());	
				temp = strCommonCaType.indexOf(splitTag);
			}
			// Whatever follows the last semicolon is the final alias; an empty or all-semicolon
			// caType leaves the list empty, and Certificate_IsValid then accepts no certificate.
			if(strCommonCaType == null || strCommonCaType.equals("")){
			}
			else{
				
				m_caList.add(strCommonCaType);
			}			
			
			System.out.println("##bjca init file path:"+f);
			//密钥库文件内容
			ins = new FileInputStream(f);
			
			//加载密钥库
			ks.load(ins,strPwd.toCharArray());
			
			//关闭文件流
			ins.close();
			// Assigned only after load succeeded, so readers never see a keystore that failed to
			// load.
			oKs = ks;
			
			System.out.println("##bjca init end###.[for test]");
			
			// The parser is built only when the keystore loaded, because any earlier exception
			// jumps to the outer catch; db then stays null and the XML methods fail on first use.
			try{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);

				dbf.setIgnoringElementContentWhitespace(true);
				//禁止加载外部实体和外部DTD
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// db is an instance field, so each SecurityEngine instance needs its own init call
				// before its XML methods work, even when another instance has already loaded the
				// static keystore.
				db = dbf.newDocumentBuilder();
			}catch (ParserConfigurationException e){
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			oKs = null;
			System.out.println("初始化证书设备出错！");
			e.printStackTrace();
			System.out.println(e.getMessage());
		}		
	}
   /**
    * <b>功   能：</b>使用服务器证书私钥对数据进行SHA1withRSA签名
    * 
    * @param strSrc 待签名字符串
    * 
    * @return 签名结果(Base64)，失败返回null
    * 
    */
	public String SignedData_Sign(String strSrc)
	{
		// The only method that initializes on demand; callers of the other keystore methods must
		// call init themselves.
		if (null == oKs)
			init();
		
		Signature sig = null;
		byte[] byteSign = null;
		String strSignature = null;
		try
		{
			Key priKey = oKs.getKey(CERT_NAME, strPwd.toCharArray());
			sig = Signature.getInstance(m_signMethod);
			sig.initSign((PrivateKey)priKey);
			// Bytes come from the platform default charset, so signer and verifier must run with
			// the same default charset for non-ASCII text to verify.
			sig.update(strSrc.getBytes());
			byteSign = sig.sign();		
			// Base64Encode removes line separators, giving one-line output that
			// BJX_SignedDataXML_Sign can embed directly in XML.
			strSignature = Base64Encode(byteSign);
		}catch(Exception ex){
			// Any failure, such as no key under CERT_NAME or an algorithm chosen with
			// setSignMethod that does not fit the key, yields null; BJX_SignedDataXML_Sign checks
			// for it.
			strSignature = null;
			ex.printStackTrace();
			System.out.println(ex.getMessage());
		}
		
		return strSignature;
	}
	/**
	 * <b>功   能：</b>使用证书验证SHA1withRSA签名
	 *  
	 * @param strCert 证书
	 * @param strSrc 待验证字符串
	 * @param strSignature 签名结果字符串
	 * @return true 验签成功 / false验签失败
	 * 
	 */
	public boolean SignedData_Verify(String strCert,String strSrc,String strSignature)
	{
		// Checks only the signature against the supplied certificate's public key; issuer and
		// validity are checked separately by Certificate_IsValid, as BJX_SignedDataXML_Verify does
		// before calling here.
		boolean bResult = false;
		boolean bIsCert = true;
		
		X509Certificate  cert = null;
		try
		{
			CertificateFactory   cf   =   CertificateFactory.getInstance("X.509");
			BASE64Decoder decoder = new BASE64Decoder();		
			byte[] byteCert = decoder.decodeBuffer(strCert);
			//生成byte数组的流
			InputStream stream = new ByteArrayInputStream(byteCert);		
			cert = (X509Certificate)cf.generateCertificate(stream);
			
			// 构造签名对象
			Signature sig = Signature.getInstance(m_signMethod);
			// Uses m_signMethod, so the verifier must be set to the algorithm that produced the
			// signature.
			sig.initVerify(cert);
			
			//获取签名
			byte[] byteSignature = decoder.decodeBuffer(strSignature);
			
			//存入sig对象
			sig.update(strSrc.getBytes());
			
			//验证签名
			bResult = sig.verify(byteSignature);
			
			stream.close();
		}
		catch(Exception e)
		{
			// Malformed Base64, a certificate that does not parse or a signature of the wrong
			// length all end here as false rather than an exception.
			bResult = bIsCert = false;
			e.printStackTrace();
			System.out.println("Verify sign failed");
		}
		
		return bResult;
	}
	/**
	 * Same verification as SignedData_Verify, with the arguments ordered source, signature,
	 * certificate.
	 */
	public boolean SignedData_Verify_NoCert(String strSrc,String strSignature,String strCert)
	{
		boolean bResult = false;
		boolean bIsCert = true;
		
		X509Certificate  cert = null;
		try
		{
			CertificateFactory   cf   =   CertificateFactory.getInstance("X.509");
			BASE64Decoder decoder = new BASE64Decoder();		
			byte[] byteCert = decoder.decodeBuffer(strCert);
			//生成byte数组的流
			InputStream stream = new ByteArrayInputStream(byteCert);		
			cert = (X509Certificate)cf.generateCertificate(stream);
			
			// 构造签名对象
			Signature sig = Signature.getInstance(m_signMethod);
			sig.initVerify(cert);
			
			//获取签名
			byte[] byteSignature = decoder.decodeBuffer(strSignature);
			
			//存入sig对象
			sig.update(strSrc.getBytes());
			
			//验证签名
			bResult = sig.verify(byteSignature);
			if(!bIsCert)
			{
				throw new Exception(" Verify Certificate failed");				
			}
			stream.close();
		}
		catch(Exception e)
		{
			bResult = bIsCert = false;
			e.printStackTrace();
			System.out.println("Verify sign failed");
		}
		
		return bResult;
	}
	
	/**
	 * <b>功   能：</b>
	 *  验证是否过有效期
	 * @param a_strCert 待验证的证书
	 * @param a_strOrgTime 指定的时间
	 * @return 剩余天数 如果为负 则已经过期
	 * 
	 */
	
	public int Certificate_CheckValidaty(String a_strCert,String a_strOrgTime)
	{
		// Returns whole days between the reference time and the certificate's end day, truncated
		// toward zero; 0 is also returned when either date fails to parse.
		int iRet = 0;
		try {
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy/MM/dd");
			Date  date = null;
			// A supplied time must be in yyyy/MM/dd form and is read as midnight in the default
			// time zone; otherwise the current instant is used with its time of day.
			if(a_strOrgTime!=null && (!a_strOrgTime.equals("")))
				date = sdf.parse(a_strOrgTime);
			else
				date = new Date();   //当前时间
			// Type 12 formats notAfter as yyyy/MM/dd, so parsing it back keeps only the day; a
			// certificate that cannot be parsed gives null here, parse then throws, and the result
			// is 0.
			String strNotAfter = Certificate_GetInfo(a_strCert,12);
			Date notAfter =    sdf.parse(strNotAfter);
			long lInterval = notAfter.getTime()-date.getTime(); 
			// Divides milliseconds by 86,400,000. At noon with an end day three calendar days
			// ahead the interval is 2.5 days and becomes 2; an end day of yesterday gives -1.5 and
			// becomes -1.
			lInterval=lInterval/(1000*60*60*24);
			
			iRet = (int)lInterval;				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * <b>功能：</b> 验证证书是否合法
	 * @param strCert 待验证证书
	 * @return true 证书合法 / false 证书不合法
	 */
	public boolean Certificate_IsValid(String strCert)
	{
		// Accepts a certificate only if one of the configured CA certificates verifies its
		// signature and, when verifyTime is set, at least verifyTime days of validity remain.
		boolean bRet = false;
		boolean bIsCA = false;
		try{
			CertificateFactory   cf = CertificateFactory.getInstance("X.509");			
			BASE64Decoder decoder = new BASE64Decoder();		
			byte[] byteCert = decoder.decodeBuffer(strCert);
			//生成byte数组的流
			InputStream stream = new ByteArrayInputStream(byteCert);		
			X509Certificate  cert    =  (X509Certificate)cf.generateCertificate(stream);
			Certificate rootCert = null;
			
			//验证证书链
			if(m_caList == null || m_caList.size() == 0){
				//没有配置证书链，不信任任何证书
				bIsCA = false;
			}
			// Aliases are tried in configured order and aliases missing from the keystore are
			// skipped; the first CA public key that verifies the signature stops the loop, so only
			// certificates signed directly by a configured CA pass.
			for(int i =0 ; i < m_caList.size();i++){
				String caName = (String)m_caList.get(i);						
				rootCert = oKs.getCertificate(caName);
				if (rootCert != null && !bIsCA) {
					//验证签名
					PublicKey pk = rootCert.getPublicKey();
					try{					
						cert.verify(pk);
						bIsCA = true;
						break;
					}catch(Exception e){
						bIsCA = false;
					}
				}			
			}				
			
			if(!bIsCA)
			{
				bRet = false;
			}
			else
			{
				// Example: verifyTime 30 with 29 days left throws and returns false, while 30 days
				// left passes; a non-numeric verifyTime makes parseInt throw, also returning
				// false.
				String strVerifyTime = m_verifyTime;
				//验证证书是否过有效期
				if(strVerifyTime!=null && (!strVerifyTime.equals(""))){
					boolean bValid = false;
					// Passing null measures from the current time.
					int iValidity = Certificate_CheckValidaty(strCert,null);
					if(iValidity < Integer.parseInt(strVerifyTime))
					{
						bValid = false;
					}
					else
					{
						bValid = true;
					}
					if(!bValid)
					{
						throw new Exception("证书已过期！");				   
					}
				}
				bRet = true;
			}			
			stream.close();
		}catch(Exception ex){
			bRet = false;
			System.out.println("验证失败");
			ex.printStackTrace();
		}
		return bRet;
	}	
	    
	/**
	 * <b>功   能：</b>获取随机数(Base64)
	 * 
	 * @return 返回申请到的随机数(Base64)
	 *
	 */
	public String GetRandom()
	{		
		// Takes the ten characters after the leading "0." of the decimal text, so the result is
		// the Base64 of 10 bytes, 16 characters long.
		String strRandom = String.valueOf(new SecureRandom().nextDouble()).substring(2,12);
		return Base64Encode(strRandom.getBytes());
	}
	  
	/**
	 * <b>功   能：</b>获取指定字节随机数(Base64)---密钥长度建议8-32---本随机数已保证位数，在Base64加密前无需再处理
	 * 
	 * @param iLen 密钥字节数 不小于4
	 * @return 返回申请到的随机数
	 *
	 */
	public String GetRandom(int iLen){
		// The result is the Base64 of iLen random bytes, 4*ceil(iLen/3) characters long: 8 bytes
		// give 12 characters and 24 bytes give 32, matching the key sizes the DES and 3DES methods
		// need.
		Random r = new SecureRandom();
		byte[] t = new byte[iLen];
		r.nextBytes(t);
		return Base64Encode(t);
	}
	 /**
	  * <b>功   能：</b>取得服务器上的签名证书(base64)
	  *  
	  * @return 服务器上签名证书
	  *
	  */
	public String GetServerCertificate()
	{
		// Does not call init; with no keystore loaded, or no certificate under CERT_NAME, the
		// resulting NullPointerException is caught and null returned.
		String strCert = null;
		Certificate cert = null;
		try
		{
			cert = oKs.getCertificate(CERT_NAME);			
			strCert = Base64Encode(cert.getEncoded());
		}catch(Exception e){
			strCert = null;
			System.out.println("GetServerCertificate error");
			e.printStackTrace();
		}
		return strCert;
	}
	 /**
	  * <b>功   能：</b>取得证书指定项的值
	  *
	  * <b>stype参数形式如下：</b>
	  * 
	  * <b>1：</b>版本号,<b>2：</b>证书序列号(16进制),<b>3：</b>签名算法
	  * 
	  * <b>8：</b>颁发者信息中的CN,<b>11：</b>有效期从,<b>12：</b>有效期至
	  * 
	  * <b>13：</b>持有者信息中的国家码,<b>14：</b>持有者信息中的组织机构,<b>15：</b>持有者信息中的机构单元
	  * 
	  * <b>16：</b>持有者信息中的省份,<b>17：</b>持有者信息中的名,<b>18：</b>持有者信息中的城市名,<b>19：</b>持有者信息中的EMAIL信息
	  * 
	  * <b>22：</b>扩展项2.16.840.1.113732.2的值
	  * 
	  * <b>23：</b>备用名称中的国家码,<b>24：</b>备用名称中的组织机构,<b>25：</b>备用名称中的机构单元,<b>26：</b>备用名称中的省份,<b>27：</b>备用名称中的名
	  * 
	  * <b>28：</b>备用名称中的城市名,<b>29：</b>备用名称中的EMAIL信息
	  * 
	  * 其他值返回null
	  *  
	  * @param cert 要被解析的证书(Base64)
	  * @param stype 证书某项的索引标识
	  * 
	  * @return 证书指定的项的值
	  *
	  */
	public String Certificate_GetInfo(String cert,long stype)
	{
		// Parses the subject and the subject alternative names on every call, whatever stype is
		// asked for, then picks one value; a failure anywhere, even in a field not asked for,
		// returns null.
		String info = null;
		String Country = null;
		String Organization = null;
		String OrgUnit = null;
		String State = null;
		String Common = null;
		String LocalL = null;
		String Email = null;
		
		try
	    {
	        CertificateFactory   cf = CertificateFactory.getInstance("X.509");			
	        BASE64Decoder decoder = new BASE64Decoder();		
	        byte[] byteCert = decoder.decodeBuffer(cert);
	        
	        //生成byte数组的流
	        InputStream stream = new ByteArrayInputStream(byteCert);
	        
	  		 SimpleDateFormat  sdf = new SimpleDateFormat("yyyy/MM/dd");
	         X509Certificate  x509Cert = (X509Certificate)cf.generateCertificate(stream);
	         
	         String subject = x509Cert.getSubjectDN().getName();
	         // Splits on every comma, so a value containing an escaped comma is cut there. Each
	         // token is tested for C=, O=, OU=, ST=, CN=, L= and EMAILADDRESS= in that order and
	         // only the first key found is used; a later token with the same key overwrites an
	         // earlier one.
	         StringTokenizer strtok = new StringTokenizer(subject, ",");
	         
	         //解析客户的各项信息
	         while (strtok.hasMoreTokens()) {
	             String s1 =strtok.nextToken();
	             if (s1.indexOf("C=")!=-1)
	            	 Country  = s1.substring(s1.indexOf("C=")+2);
	             else if (s1.indexOf("O=")!=-1)
	            	 Organization = s1.substring(s1.indexOf("O=")+2);
	             else if (s1.indexOf("OU=")!=-1)
	            	 OrgUnit = s1.substring(s1.indexOf("OU=")+3);
	             else if (s1.indexOf("ST=")!=-1)
	            	 State = s1.substring(s1.indexOf("ST=")+3);
	             else if (s1.indexOf("CN=")!=-1)
	            	 Common = s1.substring(s1.indexOf("CN=")+3);
	             else if (s1.indexOf("L=")!=-1)
	            	 LocalL = s1.substring(s1.indexOf("L=")+2);
	             else if (s1.indexOf("EMAILADDRESS=")!=-1)
	            	 Email = s1.substring(s1.indexOf("EMAILADDRESS=")+13);
	         }
	         String Country1 = null;
	         String Organization1 = null;
	         String OrgUnit1 = null;
	         String State1 = null;
	         String Common1 = null;
	         String LocalL1 = null;
	         String Email1 = null;
	         // Each entry is a two-element list of an Integer name type and a value; type 4, a
	         // directory name, is rewritten through X500Principal, while other types are used as
	         // plain text.
	         Collection altNames = x509Cert.getSubjectAlternativeNames();
	         if (altNames != null) {
	             for (Iterator it = altNames.iterator(); it.hasNext();) {
	
	                 List next = (List) it.next();
	                 //目录名按与持有者信息相同的格式输出
	                 String strSubject = ((Integer)next.get(0)).intValue() == 4 ? new X500Principal(next.get(1).toString()).toString() : next.get(1).toString();
	                 StringTokenizer strtok1 = new StringTokenizer(strSubject, ",");
	                 while (strtok1.hasMoreTokens()) {
	                     // Tokens are trimmed, so the key is expected at the token start and the
	                     // value is cut at a fixed offset, e.g. "OU=Dept" gives "Dept". Later
	                     // alternative names overwrite earlier ones, so the last entry carrying a
	                     // key wins.
	                     String s1 =strtok1.nextToken().trim();
	                     if (s1.indexOf("C=")==0)
	                    	 Country1  = s1.substring(2);
	                     else if (s1.indexOf("O=")!=-1)
	                    	 Organization1 = s1.substring(2);
	                     else if (s1.indexOf("OU=")!=-1)
		                	 OrgUnit1 = s1.substring(3);
	                     else if (s1.indexOf("ST=")!=-1)
	                    	 State1 = s1.substring(3);
	                     else if (s1.indexOf("CN=")!=-1)
	                    	 Common1 = s1.substring(3);
	                     else if (s1.indexOf("L=")!=-1)
	                    	 LocalL1 = s1.substring(2);
	                     else if (s1.indexOf("EMAILADDRESS=")!=-1)
	                    	 Email1 = s1.substring(13);
	                 }
	             }
	
	         }       
	         
	         
	         //根据不同的数值取得不同的项，做不同的处理
	         switch((int)stype)
	         {
	         // Version as a decimal string, for example "3" for a version 3 certificate.
	         case 1:
	             info = String.valueOf(x509Cert.getVersion());
	             break;
	         case 2:
	             // Lowercase hex without leading zeros; serial 255 gives "ff".
	             info = x509Cert.getSerialNumber().toString(16);
	                 break;
	         case 3:
	                 info = x509Cert.getSigAlgName();
	                 break;
	     case 8:
	    	 	// Only a token beginning with "CN=" counts; a token with a leading space, as after
	    	 	// ", ", does not match, and the last matching token wins.
	    	 	String issuer = x509Cert.getIssuerDN().getName();
		    	 StringTokenizer st1 = new StringTokenizer(issuer, ",");
                 while (st1.hasMoreTokens()) {
                     String s1 =st1.nextToken();
                     if (s1.indexOf("CN=")==0)
                    	 info  = s1.substring(3);
                     
                 }
	                 
	                 break;
	     case 11:
	    		 // Day-only text in the default time zone; Certificate_CheckValidaty parses the
	    		 // type 12 value back with the same pattern.
	    		 info = sdf.format(x509Cert.getNotBefore());
	                 break;
	     case 12:
	    		 info = sdf.format(x509Cert.getNotAfter());                 
	                 break;
	     case 13:
	    	 		info = Country;
	                 break;
	     case 14:
	    	 		info = Organization;            	 		
	                 break;
	     case 15:
	    			info = OrgUnit;
	                 break;
	     case 16:
	    			info = State;
	                 break;
	     case 17:
	    			info = Common;
	    		 break;
	     case 18:
	    			info = LocalL;
	                 break;
	     case 19:
	    			info = Email;
	                 break;
	     case 22:
	                 // The raw DER value is decoded as UTF-8 text and its first two characters are
	                 // dropped; an absent extension gives null bytes, the String constructor
	                 // throws and null is returned.
	                 byte[] bSsn = x509Cert.getExtensionValue("2.16.840.1.113732.2");
	                 info = new String(bSsn,"utf-8").substring(2);
	                 break;
	    case 23:
	    			info = Country1;
	                 break;
	     case 24:
	    			info = Organization1;
	                 break;
	     case 25:
	    			info = OrgUnit1;
	                 break;
	     case 26:
	    			info = State1;
	                 break;
	     case 27:
	    			info = Common1;
	    		 break;
	     case 28:
	    			info = LocalL1;
	                 break;
	     case 29:
	    			info = Email1;
	                 break;	                 
	     default:
	                 info = null;
	                 break;		     		
	           
	     }
	     
	     stream.close();
	         
	    }
		catch(Exception e)
		{	
			info = null;
			System.out.println("解析证书失败");
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Returns the whole extension value for the dotted OID as UTF-8 text, including the two
	 * leading characters that Certificate_GetInfo type 22 drops; an absent extension makes the
	 * String constructor throw and null is returned.
	 */
	public String getCertInfoByOid(String cert,String oid){
		String info = null;
		
		try{
			CertificateFactory   cf = CertificateFactory.getInstance("X.509");			
	        BASE64Decoder decoder = new BASE64Decoder();		
	        byte[] byteCert = decoder.decodeBuffer(cert);
	        
	        //生成byte数组的流
	        InputStream stream = new ByteArrayInputStream(byteCert);
		        
	         X509Certificate  x509Cert = (X509Certificate)cf.generateCertificate(stream);
	         
	         info = new String(x509Cert.getExtensionValue(oid),"utf-8");
	        
		}catch(Exception e){
			info = null;
			System.out.println("解析证书失败");
			e.printStackTrace();
		}
		return info;
	}
	
	
	/**
	  * <b>功   能：</b>对指定数据进行SHA1摘要处理
	  * 
	  * @param data 摘要处理内容
	  * 
	  * @return 摘要结果(Base64)
	  *
	  */	
	public static String BJS_Hash(String data)
	{
		// Hashes the default-charset bytes of data; the XML signing and verifying methods both
		// digest through here, so they must agree on the default charset. Failure returns an empty
		// string, not null.
		try{
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(data.getBytes());
			return Base64Encode(md.digest());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "";
	}

	/**
	  * <b>功   能：</b>对指定文件进行SHA1摘要处理
	  *
	  * @param filepath 文件路径
	  * 
	  * @return 摘要结果(Base64)
	  *
	  */	
	public static String BJS_HashFile(String filepath)
	{
		// readFile returns null for an unreadable or empty file; update then throws and the method
		// returns an empty string.
		byte[] byteData = readFile(filepath);
		try{
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(byteData);
			return Base64Encode(md.digest());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "";
	}

	/**
	  * <b>功   能：</b>将字节数据采用Base64编码
	  *
	  *@param  data 要进行Base64编码的数据
	  *  
	  * @return 经过Base64编码之后的数据
	  *
	  */
	public static String Base64Encode(byte[] data)
	{
		// The encoder's output may be split into lines; every occurrence of the platform line
		// separator is removed and the pieces joined, so "QUJD" + separator + "REVG" becomes
		// "QUJDREVG". Only the exact line.separator string is removed.
		String strResult = null;
		String baseString = new BASE64Encoder().encode(data);
		String delim = System.getProperty("line.separator");
		int delimLen = delim.length();
		int index = baseString.indexOf(delim);
		
		boolean bbFirst = true;		
		while(index!=-1){
			if(bbFirst){
				strResult = baseString.substring(0,index);
				bbFirst = false;
			}
			else{
				strResult = strResult+baseString.substring(0,index);				
			}
			baseString = baseString.substring(index+delimLen);
			index = baseString.indexOf(delim);
		}		
		// No separator was found, so the encoder output is returned as it is.
		if(bbFirst){
			strResult = baseString;
		}
		else{
			strResult = strResult+baseString;
		}
		return strResult;
	}
    
     
    /**
	  * <b>功   能：</b>将字符串数据采用Base64解码
	  *
	  * @param  strBase64 要进行Base64解码的数据		 
	  *  
	  * @return 经过Base64解码之后的数据
	  *
	  */
    public static byte[] Base64Decode(String strBase64)
    {
        // Returns null instead of throwing on malformed input, so callers must check for null or
        // let a later step fail on it.
        byte[] b = null;
        BASE64Decoder decoder = new BASE64Decoder();
        
        try {
            b = decoder.decodeBuffer(strBase64);
        } catch (Exception e) {
            b = null;
            System.out.println("Base64解码失败");
            e.printStackTrace();
        }
        return b;
    }
 	
    /**
   	  * <b>功    能：</b>使用RSA私钥解密获得会话密钥,并使用会话密钥（密钥为MD5(Nonce||会话密钥),DES,ECB）解密给定的数据
   	  *
   	  * @param strDesData 使用会话密钥加密的数据密文		 
   	  * @param Nonce 随机数(原文)
   	  *  
   	  * @return 信封类解密之后的数据
   	  * 
   	  */
    public String GetPlainInPut2(String strDesData,String Nonce)
	{
    	//获取数据密文
    	byte[] bSyDataDes = Base64Decode(strDesData);
    	// Expected layout: byte 0 counts 64-byte blocks of RSA ciphertext, the next keyLen bytes
    	// hold the RSA-encrypted session key and the rest is DES ciphertext. A first byte of 2
    	// gives keyLen 128, one 1024-bit RSA block, with DES data from byte 129 on; empty input
    	// gives keyLen 0 and fails the length check.
    	int keyLen = bSyDataDes.length == 0 ? 0 : (bSyDataDes[0] & 0xff)*64; //key的密文长度(64的倍数)
    	// Input shorter than the key block plus eight bytes returns null before any decryption.
    	if(bSyDataDes.length<keyLen+8)
    		return null;
    	byte[] bDesData = new byte[bSyDataDes.length-1-keyLen];
    	System.arraycopy(bSyDataDes,1+keyLen,bDesData,0,bSyDataDes.length-1-keyLen);
    	
    	//获取密钥密文
    	byte[] desKeyData = new byte[keyLen];//desKeyData为密钥的密文
    	System.arraycopy(bSyDataDes,1,desKeyData,0,keyLen);
    	   	
    	try
    	{
    		//解密密钥
    		Key priKey = oKs.getKey(CERT_NAME,strPwd.toCharArray());
    		
    		Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    		rsaCipher.init(Cipher.DECRYPT_MODE, priKey);
    		// PKCS#1 decryption with the server private key recovers the session key bytes; a
    		// session key encrypted for another certificate fails here and null is returned.
    		byte[] desKey = rsaCipher.doFinal(desKeyData);
    		
    		//获取MD5散列值			
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(Nonce.getBytes());
			md.update(desKey);
			byte[] h=md.digest();
			byte[] md5key = new byte[24];
			System.arraycopy(h,0,md5key,0,16); 
			System.arraycopy(h,0,md5key,16,8); 
			
			//解密数据  
			SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(md5key));
			Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			desCipher.init(Cipher.DECRYPT_MODE, skey);	     
			byte[] byteResult = desCipher.doFinal(bDesData);
									
			// Plaintext bytes are decoded with the platform default charset.
			return new String(byteResult);
    	}
    	catch(Exception e)
		{
    		e.printStackTrace();
    		return null;
		}
	}
    

         
	/**
	 * <b>功    能：</b>使用密钥对数据进行DES加密（密钥需通过Base64进行解码,再使用DES,ECB加密方式）
	 *
	 * @param strKey 密钥		 
	 * @param strData 需要加密的数据
	 *  
	 * @return 加密之后的数据密文
	 * 
	 */
	public String encryptData(String strKey, String strData)
	{
		// The decoded key needs at least eight bytes, of which DESKeySpec uses the first eight; a
		// shorter or undecodable key throws and null is returned. GetRandom(8) yields a key of the
		// right size.
		byte[] bKey = Base64Decode(strKey);	
		
		try
		{
			SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bKey));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,skey);		
			// Plaintext is taken in the default charset; decryptData with the same Base64 key
			// reverses the result.
			return 	Base64Encode(cipher.doFinal(strData.getBytes()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}		
	}

	/**
	 * <b>功    能：</b>使用密钥对数据进行DES解密（密钥需通过Base64进行解码,再使用DES,ECB解密方式）
	 *
	 * @param strKey 加密密钥		 
	 * @param strData 被加密的数据
	 *  
	 * @return 解密之后的数据明文
	 * 
	 */
	public String decryptData(String strKey,String strData) throws IOException
	{
		//解码
		byte[] bKey = Base64Decode(strKey);
		// Both key and data are Base64; a decode failure leaves null, which makes the key spec or
		// doFinal throw and the method return null.
		byte[] bData= Base64Decode(strData);		
				
		try
		{
			SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bKey));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE,skey);								
			byte[] byteResult = cipher.doFinal(bData);
									
			return new String(byteResult);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
	}
	/**
	 * <b>功    能：</b>使用密钥对数据进行des_cbc加密（密钥需通过Base64进行解码,再使用des_cbc加密方式）
	 *
	 * @param strKey 密钥		 
	 * @param strData 需要加密的数据
	 *  
	 * @return 加密之后的数据密文
	 * 
	 */

	public String encryptData_des_cbc(String strKey, String strData)
	{
		byte[] bKey = Base64Decode(strKey);	
		
		try
		{
			SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bKey));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// encryptData_des_cbc, decryptData_des_cbc and getCipher in DES/CBC mode all use this
			// same eight-zero-byte IV, so their outputs are interchangeable for the same key.
			byte[] byteDefVector = {0,0,0,0,0,0,0,0}; 
			IvParameterSpec ips = new IvParameterSpec(byteDefVector); 
			cipher.init(Cipher.ENCRYPT_MODE,skey,ips);		
			return 	Base64Encode(cipher.doFinal(strData.getBytes()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}		
	}
	/**
	 * <b>功    能：</b>使用密钥对数据进行des_cbc解密（密钥需通过Base64进行解码,再使用des_cbc解密方式）
	 *
	 * @param strKey 加密密钥		 
	 * @param strData 被加密的数据
	 *  
	 * @return 解密之后的数据明文
	 * 
	 */
	public String decryptData_des_cbc(String strKey,String strData) throws IOException
	{
		//解码
		byte[] bKey = Base64Decode(strKey);
		byte[] bData= Base64Decode(strData);		
				
		try
		{
			SecretKey skey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bKey));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			byte[] byteDefVector = {0,0,0,0,0,0,0,0}; 
			IvParameterSpec ips = new IvParameterSpec(byteDefVector); 
			cipher.init(Cipher.DECRYPT_MODE,skey,ips);								
			byte[] byteResult = cipher.doFinal(bData);
									
			return new String(byteResult);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}		
	}
	/**
	 * <b>功    能：</b>使用密钥对数据进行3DES加密（密钥需通过Base64进行解码,再使用3DES,CBC加密方式）
	 *
	 * @param strKey 密钥		 
	 * @param strData 需要加密的数据
	 *  
	 * @return 加密之后的数据密文
	 * 
	 */
	public String encryptData_3des_cbc(String strKey, String strData)
	{
		byte[] bKey = Base64Decode(strKey);	
		
		try
		{
			// DESedeKeySpec needs at least 24 key bytes and uses the first 24; a shorter key
			// throws and null is returned. GetRandom(24) yields a key of the right size.
			SecretKey skey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(bKey));
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			byte[] byteDefVector = {0,0,0,0,0,0,0,0}; 
			IvParameterSpec ips = new IvParameterSpec(byteDefVector); 
			cipher.init(Cipher.ENCRYPT_MODE,skey,ips);		
			return 	Base64Encode(cipher.doFinal(strData.getBytes()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}		
	}
	/**
	 * <b>功    能：</b>使用密钥对数据进行3DES解密（密钥需通过Base64进行解码,再使用3DES,CBC解密方式）
	 *
	 * @param strKey 加密密钥		 
	 * @param strData 被加密的数据
	 *  
	 * @return 解密之后的数据明文
	 * 
	 */
	public String decryptData_3des_cbc(String strKey,String strData) throws IOException
	{
		//解码
		byte[] bKey = Base64Decode(strKey);
		byte[] bData= Base64Decode(strData);		
				
		try
		{
			SecretKey skey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(bKey));
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			byte[] byteDefVector = {0,0,0,0,0,0,0,0}; 
			IvParameterSpec ips = new IvParameterSpec(byteDefVector); 
			cipher.init(Cipher.DECRYPT_MODE,skey,ips);								
			byte[] byteResult = cipher.doFinal(bData);
									
			return new String(byteResult);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}		
	}

	/**
	 * <b>功    能：</b>使用公钥对数据进行加密（使用RSA,ECB加密方式）
	 *
	 * @param strCert  证书(Base64)	 
	 * @param strData 需要加密的数据
	 *  
	 * @return Base64编码之后的数据密文
	 * 
	 */
	public String pubKeyEncrypt(String strCert, String strData)
	{
		try
		{
			//通过证书获取公钥
			CertificateFactory   cf   =   CertificateFactory.getInstance("X.509");		
			BASE64Decoder decoder = new BASE64Decoder();		
			byte[] byteCert = decoder.decodeBuffer(strCert);
			ByteArrayInputStream strm  =    new    ByteArrayInputStream(byteCert);
			X509Certificate   cert    =    (X509Certificate)cf.generateCertificate(strm);			
			PublicKey pubkey = cert.getPublicKey();
			
			//通过公钥加密
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// PKCS#1 v1.5 padding limits plaintext to the modulus size minus 11 bytes, e.g. 245
			// bytes for a 2048-bit key; longer data throws and null is returned. priKeyDecrypt
			// reverses this when the certificate is the server's.
			cipher.init(Cipher.ENCRYPT_MODE,pubkey);
			
			return Base64Encode(cipher.doFinal(strData.getBytes()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}		
	}

	/**
	 * <b>功    能：</b>使用私钥对数据进行解密（使用RSA,ECB解密方式）
	 *
	 * @param strData 被加密的数据		 
	 *  
	 * @return 解密之后的数据
	 * 
	 */
	public String priKeyDecrypt(String strData)
	{
		try 
		{			
			byte[] bData = Base64Decode(strData);
			// Needs init to have loaded the keystore; without it oKs is null and the method
			// returns null.
			Key priKey = oKs.getKey(CERT_NAME,strPwd.toCharArray());

			//通过私钥解密数据			
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE,priKey);
					
			byte[] byteResult = cipher.doFinal(bData);
			return new String(byteResult);			
		} 
		catch(Exception e)
		{				
			e.printStackTrace();
			return null;
		}
	}
   
    //读取指定文件的数据
    private static byte[] readFile(String filename)
    {
    	byte[] bData = null;
    	try{
    		// Reads as many bytes as available() reports in a single read; an empty file leaves
    		// bData null, as does any exception.
    		BufferedInputStream bi=new BufferedInputStream(new FileInputStream(filename),1024);    		
    		if(bi.available()>0){
    			 bData=new byte[bi.available()];
    			 bi.read(bData);
    		}
    		bi.close();
    	}catch(Exception e){
    		bData = null;
    		e.printStackTrace();
    	}   	
        return bData;
    }

	    private static String getPropertyDirectory(){
		    	
		        // Recomputed on every init, so a setRootPath call between inits takes effect on
		        // the next init.
		        BJCAROOT_Path = getConfigPath();
				return BJCAROOT_Path+File.separator+BJCA_PROPERTY_NAME;
		}
	    
	    private static String getConfigPath(){
			
			String result = null;
			// A directory set with setRootPath takes precedence over both defaults.
			if(m_rootPath != null)
				return m_rootPath;
			if(System.getProperty("file.separator").equals("/")){
				//UNIX类操作系统
				result = BJCAROOT_PATH_UNIX;
			}
			else{
				String homepath = System.getProperty("user.home");
				// The first two characters of user.home, such as D:, are joined with
				// BJCAROOT_PATH_WIN, giving D:\BJCAROOT.
				result = homepath.substring(0,2)+File.separator+BJCAROOT_PATH_WIN;				
			}
			
			return result;
	     }
	    
	    /**
	     * Streams the file into the verifier in 1024-byte chunks; the digest equals one over the
	     * whole file, so signatures from SignedFile_Sign, or from signAll over that file alone,
	     * verify here.
	     */
	    public boolean SignedFile_Verify(String filePath,String strSignature,String strCert){
	    	
	    	BufferedInputStream bi= null;
	    	boolean bResult = false;
			boolean bIsCert = true;
			
			X509Certificate  cert = null;
			try
			{
				//获取证书
				CertificateFactory   cf   =   CertificateFactory.getInstance("X.509");
				BASE64Decoder decoder = new BASE64Decoder();		
				byte[] byteCert = decoder.decodeBuffer(strCert);
				InputStream stream = new ByteArrayInputStream(byteCert);		
				cert = (X509Certificate)cf.generateCertificate(stream);
				
				//构造签名对象
				Signature sig = Signature.getInstance(m_signMethod);
				sig.initVerify(cert);
				
				//获取签名
				byte[] byteSignature = decoder.decodeBuffer(strSignature);
				
				//获取文件数据
				File inputFile = new File(filePath);
				byte[] byteData = new byte[1024];
	    		
				FileInputStream in = new FileInputStream(inputFile);
	    		bi = new  BufferedInputStream(in,1024);

				int num = (int)inputFile.length();
				try
				{
					// At most length/1024 + 1 reads, stopping when available() reaches zero; a
					// 2500-byte file is read as 1024, 1024 and 452 bytes.
					for(int i =0; i<num/1024+1;i++)
					{
						if(bi.available() <= 0)
							break;
						int size = bi.read(byteData);
						// Only the bytes actually read are fed in, so a short final chunk adds no
						// leftover buffer data.
						sig.update(byteData,0,size);
					}
					bi.close();
				}catch(Exception e){
					// Closes the file before rethrowing, so a read error still releases it and
					// ends in the outer catch as false.
					bi.close();
					throw e;
				}
				
				//验证签名
				bResult = sig.verify(byteSignature);
				if(!bIsCert)
				{
					throw new Exception(" Verify Certificate failed");				
				}
				stream.close();
			}
			catch(Exception e)
			{
				bResult = bIsCert = false;
				e.printStackTrace();
				System.out.println("Verify file sign failed");
			}
			
			return bResult;
	    }
	    
	    /**
	     * Hashes the re-serialized body inside a fixed Object wrapper, signs the resulting
	     * SignedInfo text with the server key, and returns a Signature document holding
	     * SignedInfo, the signature value, the server certificate and the body. Needs init on this
	     * instance for db and the keystore.
	     */
	    public String BJX_SignedDataXML_Sign(String strXml) throws Exception{
	    	String strSignedInfo = null;
	    	String strSignature = null;
	    	String strBJXSignature = null;
	    	String strCert = null;
	    	
	    	try{
		    	//1、去掉xml声明后重新解析并序列化xml数据
				String strBodyElement = strXml.trim().startsWith("<?xml") ? strXml.substring(strXml.indexOf(">")) : strXml;
				Node idNode = getDocumentFromString(strBodyElement.substring(strBodyElement.indexOf("<")).getBytes());
				// The digest covers the parser's re-serialization with self-closing tags expanded,
				// not the caller's text; this same string is embedded in the Object element so the
				// verifier can reproduce the digest.
				strBodyElement = getXMLText(idNode);               		
				
				//2、摘要算法计算摘要值
				strSignature = BJS_Hash("<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
						+ strBodyElement
						+"</Object>");
				
				//3、构造SignedInfo
				strSignedInfo = CreateSignStr(strSignature);
				
				//4、使用rsa算法计算签名值
				strSignature = SignedData_Sign(strSignedInfo);
				// null means the server key could not be used, for example when the keystore is
				// not loaded.
				if(strSignature==null){
					throw new Exception("Rsa签名出错!");
				}
				
				//5、bjx格式拼装
				//5.1 拼装SignedInfo和SignatureValue
				strBJXSignature = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">" 
				+ strSignedInfo 
				+ "<SignatureValue>"
				+ strSignature
				+"</SignatureValue>";
				
				//5.2 拼装证书
				strCert = GetServerCertificate();
				if(strCert == null)
					throw new Exception("签名证书不存在！");
				strBJXSignature = strBJXSignature
								+ "<KeyInfo><X509Data><X509Certificate>"
								+ strCert
								+ "</X509Certificate></X509Data></KeyInfo>";
				
				//5.3 拼装待签名数据
				strBJXSignature = strBJXSignature
								+ "<Object id=\"TheFirstObjcet\">"
								+ strBodyElement
								+ "</Object></Signature>";									
								
				return strBJXSignature;
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    		// The cause is only printed; callers receive a generic Exception.
	    		throw new Exception("xml签名出错！");
	    	}
	    }
	    /**
	     * Checks the body digest first, then that the embedded certificate passes
	     * Certificate_IsValid, then the signature over the re-serialized SignedInfo; a digest
	     * mismatch or rejected certificate returns false, while parse errors and other exceptions
	     * surface as Exception.
	     */
	    public boolean BJX_SignedDataXML_Verify(String strXml) throws Exception{
	    	String strDataSign = null;    	
	    	boolean bResult = false;
	    	String strXmlSignatureValue = null;
	    	String strXmlInfo = null;
	    	String strDataHash = null;
	    	try{
	    		// Re-encodes the text as GB2312, matching the declaration written by
	    		// BJX_SignedDataXML_Sign, before parsing with this instance's db.
	    		ByteArrayInputStream xmlstream = new  ByteArrayInputStream (strXml.getBytes("GB2312"));		
	    		Document doc =   db.parse(xmlstream);		
	    		
	    		//1 通过路径选择数据
	    		//1.1 选择object
	    		String strObjectNodeName = "Signature/Object";
	    		Node node = null;
	    		node = SelectNode(doc,strObjectNodeName);		
				// getNodeText returns the Object element's inner markup, which must equal the body
				// string hashed at signing time.
				strDataSign = getNodeText(node);
	    		
				//1.2 使用sha1算法计算hash值
				String strNewDataHash = BJS_Hash("<Object xmlns=\"http://www.w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">"
						+ strDataSign
						+"</Object>");
				
				//1.3 对比hash值，验证数据完整性
				strDataHash = getNodeText(SelectNode(doc,"Signature/SignedInfo/Reference/DigestValue"));
    			// Digests are compared ignoring case; a mismatch returns false before the
    			// certificate or signature is examined.
    			if(strNewDataHash.compareToIgnoreCase(strDataHash)!=0)
    			{
    				System.out.println("hash error.new hash is "+strNewDataHash);
    				System.out.println("old hash is "+strDataHash);
    				return false;
    			}
    			else{
    				bResult = true;
    			}
    			
    			//2签名认证
    			//2.1选择SignedInfo
    			strXmlInfo = getXMLText(SelectNode(doc,"Signature/SignedInfo"));
				
    			//2.2选择签名证书
    			String strCert = getNodeText(SelectNode(doc,"Signature/KeyInfo/X509Data/X509Certificate"));				
    			
    			//2.2.1验证签名证书是否由配置的CA签发且在有效期内
    			if(!Certificate_IsValid(strCert))
    			{
    				System.out.println("certificate verify failed");
    				return false;
    			}
    			
    			//2.3选择signaturevalue
    			strXmlSignatureValue = getNodeText(SelectNode(doc,"Signature/SignatureValue"));  			
    			
    			//2.4认证签名    			
    			bResult = SignedData_Verify(strCert,strXmlInfo,strXmlSignatureValue);        			
	    	}
	    	catch(Exception e){
				e.printStackTrace();
				throw new Exception("xml验签名出错！");
			}
	    	return bResult;
	    }
	    
	    /**
	     * Builds SignedInfo as literal text with explicit end tags; the Reference URI points at
	     * the Object id used by both signing and verifying, and the algorithm URIs are fixed text
	     * that BJX_getXMLSignatureInfo types 5 and 6 read back.
	     */
	    private String CreateSignStr(String strDigest){
	    	String strRet = "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\">"
	    		+ "<CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod>" 
	    		+ "<SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"></SignatureMethod>" ;
	    	
	    	strRet = strRet + "<Reference URI=\"#TheFirstObjcet\">"
	    			+"<Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments\"></Transform></Transforms>"
	    			+"<DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"></DigestMethod>"
	    			+"<DigestValue>"
	    			+strDigest
	    			+"</DigestValue>";
	    	
	    	strRet = strRet + "</Reference></SignedInfo>";
	    	return strRet;
	    }
	    
	    /**
	     * Walks one level per path segment from the given node, taking the first child whose node
	     * name equals the segment ignoring case, and returns null as soon as a segment has no
	     * match. Node names include any prefix, so "Signature" does not match a prefixed
	     * ds:Signature.
	     */
	    private Node SelectNode(Node node,String strSelect){
			String[] arr = strSelect.split("/");					
			int i =0;
			Node ret = node;
			for(i = 0;i<arr.length;i++){
				NodeList nl = ret.getChildNodes();
				
				int j = 0; 
				for(j = 0; j<nl.getLength(); j++ ){
					if(nl.item(j).getNodeName().compareToIgnoreCase(arr[i])==0){
						ret = nl.item(j);	
						break;
					}
				}
				if(j == nl.getLength())
					return null;
			}
			return ret;
		}
	    
	    /**
	     * Returns a node's inner content: the serialized text starts with an XML declaration, so
	     * the first cut drops through the declaration's '>', the second through the start tag's
	     * '>', and the end is cut at the last '<'. For <?xml …?><DigestValue>abc=</DigestValue>
	     * the result is abc=.
	     */
	    private String getNodeText(Node node){
			ByteArrayOutputStream output = new ByteArrayOutputStream(10240);
			try{
				Transformer t = TransformerFactory.newInstance().newTransformer();        	
				t.setOutputProperty(OutputKeys.ENCODING,"GB2312");        	
				t.transform(new DOMSource(node), new StreamResult(output)); 
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// Decoded with the same GB2312 charset the transformer was told to write.
			String ret = new String(output.toByteArray(), Charset.forName("GB2312"));
			ret = ret.substring(ret.indexOf('>')+1);
			ret = ret.substring(ret.indexOf('>')+1,ret.lastIndexOf('<'));
			
			return expandSelfClosingTags(ret);
		}
	    
	    /**
	     * Returns the node's full markup without the XML declaration: the first cut starts at the
	     * declaration's closing '>', the second at the following '<', which also skips any line
	     * break after the declaration.
	     */
	    private String getXMLText(Node node){
			ByteArrayOutputStream output = new ByteArrayOutputStream(10240);
			try{
				Transformer t = TransformerFactory.newInstance().newTransformer();        	
				t.setOutputProperty(OutputKeys.ENCODING,"GB2312");        	
				t.transform(new DOMSource(node), new StreamResult(output)); 				
			}
			catch(Exception e){
				e.printStackTrace();
			}
			String ret = new String(output.toByteArray(), Charset.forName("GB2312"));
			ret = ret.substring(ret.indexOf('>'));
			ret = ret.substring(ret.indexOf('<'));
			
			return expandSelfClosingTags(ret);
		}
		
	    /**
	     * For a node containing Signature/SignedInfo returns the whole Signature element, adding
	     * the XML signature namespace to SignedInfo start tags when no namespaced SignedInfo is
	     * present; for any other node returns its inner content.
	     */
	    public String getObjText(Node node){
			if(SelectNode(node,"Signature/SignedInfo")==null){
				return getNodeText(node);
			}
			String ret = getXMLText(SelectNode(node,"Signature"));
			if(ret.indexOf("<SignedInfo xmlns")<0){
				ret = ret.replaceAll("<SignedInfo", "<SignedInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"");
			}
			return expandSelfClosingTags(ret);
		}
	    /**
	     * Matches the attribute name ignoring case and keeps the last match; returns null when the
	     * attribute is absent.
	     */
	    private String getAttributeText(Node node,String strAtribute){
			String ret = null;
			NamedNodeMap nml = node.getAttributes();
			int j = 0; 
			for(j = 0; j<nml.getLength(); j++ ){
				if(nml.item(j).getNodeName().compareToIgnoreCase(strAtribute)==0){
					ret = nml.item(j).getNodeValue();	
				}
			}
			return ret;
		}
	    //将自闭合标签"<x .../>"展开为"<x ...></x>"
	    private String expandSelfClosingTags(String nodevalue)
		{
			// Expands self-closing tags one at a time. The element name is the text between the
			// preceding '<' and the first space, or up to "/>" when no space comes first; since
			// earlier tags are already expanded, replaceFirst hits the "/>" just found, so <A
			// x="1"/><B/> becomes <A x="1"></A><B/> and then <A x="1"></A><B></B>.
			String nodetmpvalue = nodevalue;
			int beginpose = 0;
			int endpose = 0;
			String strNodeName = "";
			while (true){
				beginpose = endpose;
				endpose = nodetmpvalue.indexOf("/>",beginpose);
				// indexOf returns -1 once no "/>" remains, which ends the loop.
				if (endpose<1){
					break;
				}
				int tmppose = nodetmpvalue.lastIndexOf('<',endpose);
				int indexspace = nodetmpvalue.indexOf(' ',tmppose);
				if(indexspace<endpose)
					if(indexspace>0)
						strNodeName = nodetmpvalue.substring(tmppose+1,indexspace);
					else
						strNodeName = nodetmpvalue.substring(tmppose+1,endpose);
					
				else
					strNodeName = nodetmpvalue.substring(tmppose+1,endpose);
				nodetmpvalue = nodetmpvalue.replaceFirst("/>","></" + strNodeName + ">");	
			}
			return nodetmpvalue;
		}
	    
	    /**
	     * <b>功    能：</b>根据签名结果文件获取相应属性信息
	     * 
	     * @param strValue 签名结果XML
	     * @param stype 被解析的属性索引：
	     * 
	     * <b>1：</b>获取签名原文<br>
	     * <b>2：</b>获取原文hash之后的值<br>
	     * <b>3：</b>获取签名之后的值<br>
	     * <b>4：</b>获取证书<br>
	     * <b>5：</b>获取原文摘要算法<br>
	     * <b>6：</b>获取签名算法<br>
	     *  	     
	     * @return 签名结果文件的信息
	     * 
	     */
	    public String BJX_getXMLSignatureInfo(String strValue,int stype) throws Exception{
			
			// Reads one field of a document produced by BJX_SignedDataXML_Sign, using the same
			// element paths as the verifier; stype outside 1 to 6 returns null. Only parse and I/O
			// errors are rewrapped, and other runtime exceptions propagate unchanged.
			String strRet = "";
			try{
				
				ByteArrayInputStream xmlstream = new  ByteArrayInputStream (strValue.getBytes("GB2312"));		
				Document doc =   db.parse(xmlstream);		
				
				switch(stype){
				case 1:
					//拼原文内容
					strRet = getNodeText(SelectNode(doc,"Signature/Object"));
					break;
				case 2:
					//获取原文hash之后的值
					strRet = getNodeText(SelectNode(doc,"Signature/SignedInfo/Reference/DigestValue"));
					break;
				case 3:
					//获取签名之后的值
					strRet = getNodeText(SelectNode(doc,"Signature/SignatureValue"));
					break;
				case 4:
					//获取证书
					strRet = getNodeText(SelectNode(doc,"Signature/KeyInfo/X509Data/X509Certificate"));					
					break;
				case 5:
					//获取原文摘要算法
					strRet = getAttributeText(SelectNode(doc,"Signature/SignedInfo/Reference/DigestMethod"),"Algorithm");
					break;
				case 6:
					//获取签名算法
					strRet = getAttributeText(SelectNode(doc,"Signature/SignedInfo/SignatureMethod"),"Algorithm");
					break;
				default:
					strRet = null;
					break;
				}

			}
			catch(org.xml.sax.SAXException se){
				se.printStackTrace();
				throw new Exception("获取XML签名信息出错！");
			}
			catch(java.io.IOException ioe){
				ioe.printStackTrace();
				throw new Exception("获取XML签名信息出错！");
			}
			return strRet;
			
		}
	    
	    /**
	     * Parser created by init for this instance; DocumentBuilder is not guaranteed to be
	     * thread-safe, so one instance should not run XML methods on several threads at once.
	     */
	    DocumentBuilder db;
	    /**
	     * Parses raw bytes, so their encoding must match any declaration they carry;
	     * BJX_SignedDataXML_Sign passes default-charset bytes with the declaration removed, and
	     * without a declaration the parser assumes UTF-8.
	     */
	    public Document getDocumentFromString(byte[] strXml) throws SAXException,IOException{
			ByteArrayInputStream xmlstream = new  ByteArrayInputStream (strXml);					
			return db.parse(xmlstream);
		}

	/**
	 * <b>功   能：</b>设置配置文件所在目录，代替缺省目录
	 * 
	 * @param dir 配置文件目录
	 */
	public static void setRootPath(String dir){
		// Static and read by getConfigPath, so it affects every instance, but only from the next
		// init call.
		m_rootPath = dir;
	}
	
	/**
	 * <b>功   能：</b>设置是否输出调试信息（缺省不输出）
	 * 
	 * @param isDebug true 输出出错时的异常堆栈
	 */
	public void setDebug(boolean isDebug){
		// Controls only traces printed through debug(); methods that call printStackTrace directly
		// print regardless.
		m_debug = isDebug;
	}
	
	//调试时输出异常堆栈
	private void debug(Exception e){
		if(m_debug)
			e.printStackTrace();
	}
	
	/**
	 * <b>功   能：</b>设置签名算法
	 * 
	 * @param signMethod 签名算法名，如SHA1withRSA
	 * @return true 设置成功 / false 算法不存在
	 */
	public boolean setSignMethod(String signMethod){
		try{
			// Only checks that a provider knows the name; whether it fits the server key appears
			// later as a signing failure. The choice applies to SignedData_Sign, the verify
			// methods, file and batch signing, PKCS#7 signing and time-stamp tokens.
			Signature.getInstance(signMethod);
			m_signMethod = signMethod;
			return true;
		}catch(Exception e){
			debug(e);
			return false;
		}
	}
	
	public String getSignMethod(){
		return m_signMethod;
	}
	
	/**
	 * <b>功   能：</b>设置对称加密算法
	 * 
	 * @param encryptMethod DES/ECB/PKCS5Padding、DES/CBC/PKCS5Padding或DESede/CBC/PKCS5Padding
	 * @return true 设置成功 / false 算法不支持
	 */
	public boolean setEncryptMethod(String encryptMethod){
		// Only these three names are accepted; the choice affects getCipher and so encryptFile and
		// decryptFile, while encryptData and the other string methods keep their fixed algorithms.
		if(!"DES/ECB/PKCS5Padding".equals(encryptMethod) && !"DES/CBC/PKCS5Padding".equals(encryptMethod)
				&& !"DESede/CBC/PKCS5Padding".equals(encryptMethod))
			return false;
		m_encryptMethod = encryptMethod;
		return true;
	}
	
	public String getEncryptMethod(){
		return m_encryptMethod;
	}
	
	/**
	 * <b>功   能：</b>取得服务器证书链(PKCS#7证书格式,Base64)
	 * 
	 * @return 服务器证书及其密钥库中的证书链，失败返回null
	 */
	public String GetServerCertificateP7(){
		try{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// getCertificateChain returns null when CERT_NAME is not a key entry, which makes
			// asList throw and the method return null; the chain is encoded certificates-only in
			// PKCS#7 form.
			Certificate[] chain = oKs.getCertificateChain(CERT_NAME);
			return Base64Encode(cf.generateCertPath(Arrays.asList(chain)).getEncoded("PKCS7"));
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	//解析Base64证书
	private X509Certificate getCert(String strCert) throws Exception{
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// A Base64 decode failure yields null and the stream constructor throws, which each caller
		// turns into null or false.
		return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(Base64Decode(strCert)));
	}
	
	//服务器证书私钥
	private PrivateKey getPrivateKey() throws Exception{
		return (PrivateKey)oKs.getKey(CERT_NAME, strPwd.toCharArray());
	}
	
	//服务器证书
	private X509Certificate getServerCert() throws Exception{
		return (X509Certificate)oKs.getCertificate(CERT_NAME);
	}
	
	//签名者证书(取自签名结构中的证书)
	private static X509CertificateHolder getSignerCert(Store certs, SignerId sid){
		// Takes the first certificate matching the signer identifier; with no match next() throws
		// NoSuchElementException, which each caller catches.
		return (X509CertificateHolder)certs.getMatches(sid).iterator().next();
	}
	
	//使用签名算法对数据签名(Base64)
	private String signBytes(byte[] bData){
		try{
			// Shared by SignedFile_Sign and signAll; null on any failure.
			Signature sig = Signature.getInstance(m_signMethod);
			sig.initSign(getPrivateKey());
			sig.update(bData);
			return Base64Encode(sig.sign());
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>使用服务器证书私钥对文件签名
	 * 
	 * @param filePath 文件路径
	 * @return 签名结果(Base64)，失败返回null
	 */
	public String SignedFile_Sign(String filePath){
		try{
			// Reads the whole file into memory; the result equals signAll over a batch holding
			// only this file and verifies with SignedFile_Verify, or with verifySignAll after
			// adding the same file.
			return signBytes(Files.readAllBytes(Paths.get(filePath)));
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	//按对称加密算法构造加解密对象
	private Cipher getCipher(String strKey, int mode) throws Exception{
		byte[] bKey = Base64Decode(strKey);
		SecretKey skey = null;
		// Picks the key spec from the algorithm prefix: DESede needs at least 24 key bytes, DES at
		// least eight. CBC modes get an IV of eight zero bytes, matching encryptData_des_cbc and
		// encryptData_3des_cbc, so files and strings encrypted with the same key and algorithm are
		// interchangeable.
		if(m_encryptMethod.startsWith("DESede"))
			skey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(bKey));
		else
			skey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bKey));
		Cipher cipher = Cipher.getInstance(m_encryptMethod);
		if(m_encryptMethod.indexOf("/CBC/") != -1)
			cipher.init(mode, skey, new IvParameterSpec(new byte[8]));
		else
			cipher.init(mode, skey);
		return cipher;
	}
	
	/**
	 * <b>功    能：</b>使用密钥按对称加密算法加密文件
	 *
	 * @param strKey 密钥(Base64)
	 * @param inPath 原文件
	 * @param outPath 密文文件
	 * @return true 成功 / false 失败
	 */
	public boolean encryptFile(String strKey, String inPath, String outPath){
		return cryptFile(strKey, inPath, outPath, Cipher.ENCRYPT_MODE);
	}
	
	/**
	 * <b>功    能：</b>使用密钥按对称加密算法解密文件
	 *
	 * @param strKey 密钥(Base64)
	 * @param inPath 密文文件
	 * @param outPath 解密后的文件
	 * @return true 成功 / false 失败
	 */
	public boolean decryptFile(String strKey, String inPath, String outPath){
		return cryptFile(strKey, inPath, outPath, Cipher.DECRYPT_MODE);
	}
	
	private boolean cryptFile(String strKey, String inPath, String outPath, int mode){
		try{
			// Processes the whole file in memory with one doFinal; Files.write creates or
			// truncates outPath, and is reached only after the cipher step succeeded.
			byte[] bResult = getCipher(strKey, mode).doFinal(Files.readAllBytes(Paths.get(inPath)));
			Files.write(Paths.get(outPath), bResult);
			return true;
		}catch(Exception e){
			debug(e);
			return false;
		}
	}
	
	/**
	 * <b>功   能：</b>将文件加入批量签名数据
	 * 
	 * @param filePath 文件路径
	 * @return true 成功 / false 文件不可读
	 */
	public boolean addSignFile(String filePath){
		try{
			// Copies the file's bytes at call time, so later changes to the file do not affect the
			// batch; the batch belongs to this instance and signAll does not clear it.
			m_signDataList.add(Files.readAllBytes(Paths.get(filePath)));
			return true;
		}catch(Exception e){
			debug(e);
			return false;
		}
	}
	
	/**
	 * <b>功   能：</b>将字符串加入批量签名数据
	 * 
	 * @param strData 字符串
	 * @return true 成功
	 */
	public boolean addSignString(String strData){
		// Stores the default-charset bytes of the string.
		m_signDataList.add(strData.getBytes());
		return true;
	}
	
	//清空批量签名数据
	public void clearAllSignData(){
		m_signDataList.clear();
	}
	
	//按加入顺序连接的批量签名数据
	private byte[] getAllSignData(){
		// Concatenates items without separators, so adding "ab" then "c" signs the same bytes as
		// adding "a" then "bc"; an empty batch gives zero bytes.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		for(int i = 0; i < m_signDataList.size(); i++){
			byte[] bData = (byte[])m_signDataList.get(i);
			output.write(bData, 0, bData.length);
		}
		return output.toByteArray();
	}
	
	/**
	 * <b>功   能：</b>按加入顺序对全部批量签名数据签名
	 * 
	 * @return 签名结果(Base64)，失败返回null
	 */
	public String signAll(){
		// The batch is kept after signing, so further adds extend it.
		return signBytes(getAllSignData());
	}
	
	/**
	 * <b>功   能：</b>使用证书验证全部批量签名数据的签名
	 * 
	 * @param strCert 证书(Base64)
	 * @param strSignature 签名结果(Base64)
	 * @return true 验签成功 / false验签失败
	 */
	public boolean verifySignAll(String strCert, String strSignature){
		// Verifies against this instance's own batch, so the verifier must add the same items in
		// the same order before calling.
		try{
			Signature sig = Signature.getInstance(m_signMethod);
			sig.initVerify(getCert(strCert));
			sig.update(getAllSignData());
			return sig.verify(Base64Decode(strSignature));
		}catch(Exception e){
			debug(e);
			return false;
		}
	}
	
	/**
	 * <b>功   能：</b>秘密分割（Shamir门限方案），任意m份可恢复秘密
	 * 
	 * @param secret 秘密
	 * @param m 门限
	 * @param n 份数
	 * @param keyLength 素数位数
	 * @return n份秘密，以分号分隔，每份为"序号:门限:素数:值"(十六进制)；失败返回null
	 */
	public String secretSegment(String secret, int m, int n, int keyLength){
		// Splits the secret with Shamir's scheme over a random prime p of keyLength bits: the
		// secret is the constant term of a random polynomial of degree m-1, and share x is its
		// value at x for x from 1 to n.
		try{
			if(m < 2 || m > n)
				return null;
			SecureRandom rnd = new SecureRandom();
			BigInteger p = BigInteger.probablePrime(keyLength, rnd);
			BigInteger s = new BigInteger(1, secret.getBytes("UTF-8"));
			// The secret, read as an unsigned big-endian number, must be below p; with keyLength
			// 128 a 15-byte secret always fits, while a 16-byte one may not and then null is
			// returned.
			if(s.compareTo(p) >= 0)
				return null;
			BigInteger[] coef = new BigInteger[m];
			coef[0] = s;
			for(int i = 1; i < m; i++)
				coef[i] = new BigInteger(keyLength, rnd).mod(p);
			StringBuffer shares = new StringBuffer();
			for(int x = 1; x <= n; x++){
				BigInteger y = BigInteger.ZERO;
				// Horner evaluation: for m = 2 with coefficients s and a, y is a after the first
				// step and a*x + s mod p after the second; with p = 11, s = 5 and a = 3 the shares
				// are 1→8 and 2→0.
				for(int i = m - 1; i >= 0; i--)
					y = y.multiply(BigInteger.valueOf(x)).add(coef[i]).mod(p);
				if(x > 1)
					shares.append(';');
				// Each share is "x:m:p:y" with p and y in hex, joined by semicolons; every share
				// repeats m and p, so any subset is self-contained.
				shares.append(x).append(':').append(m).append(':').append(p.toString(16)).append(':').append(y.toString(16));
			}
			return shares.toString();
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>秘密恢复
	 * 
	 * @param shares 不少于门限份数的秘密，格式同secretSegment的结果
	 * @return 秘密，失败返回null
	 */
	public String secretRecovery(String shares){
		try{
			// m and p come from the first share only; shares are taken in order until m distinct x
			// values are found, duplicates skipped, and fewer than m distinct shares return null.
			String[] items = shares.split(";");
			String[] first = items[0].trim().split(":");
			int m = Integer.parseInt(first[1]);
			BigInteger p = new BigInteger(first[2], 16);
			ArrayList xs = new ArrayList();
			ArrayList ys = new ArrayList();
			for(int i = 0; i < items.length && xs.size() < m; i++){
				String[] share = items[i].trim().split(":");
				BigInteger x = new BigInteger(share[0]);
				if(!xs.contains(x)){
					xs.add(x);
					ys.add(new BigInteger(share[3], 16));
				}
			}
			if(xs.size() < m)
				return null;
			//拉格朗日插值求常数项
			BigInteger s = BigInteger.ZERO;
			// Lagrange interpolation at zero weights each y_j by the product of -x_k over the
			// product of x_j - x_k, mod p. With shares 1→8 and 2→0 mod 11, j=0 gives 8·9·10⁻¹ =
			// 8·9·10 = 720 ≡ 5 and j=1 adds 0, recovering 5.
			for(int j = 0; j < m; j++){
				BigInteger xj = (BigInteger)xs.get(j);
				BigInteger num = BigInteger.ONE;
				BigInteger den = BigInteger.ONE;
				for(int k = 0; k < m; k++){
					if(k == j)
						continue;
					BigInteger xk = (BigInteger)xs.get(k);
					num = num.multiply(xk.negate()).mod(p);
					den = den.multiply(xj.subtract(xk)).mod(p);
				}
				s = s.add(((BigInteger)ys.get(j)).multiply(num).multiply(den.modInverse(p))).mod(p);
			}
			// toByteArray adds a zero sign byte when the top bit is set, so 0x80 comes out as 00
			// 80; dropping that byte restores the original bytes.
			byte[] bSecret = s.toByteArray();
			if(bSecret[0] == 0)
				bSecret = Arrays.copyOfRange(bSecret, 1, bSecret.length);
			return new String(bSecret, "UTF-8");
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	//PKCS#7签名(SignedData，带原文及签名证书)
	private byte[] signP7(byte[] bData) throws Exception{
		// Produces an encapsulating SignedData with the content, the server certificate and one
		// signer using m_signMethod; its signed attributes include the messageDigest that
		// getP7SignDataInfo type 2 reads.
		X509Certificate cert = getServerCert();
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder(m_signMethod).build(getPrivateKey()), cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		return gen.generate(new CMSProcessableByteArray(bData), true).getEncoded();
	}
	
	/**
	 * <b>功   能：</b>使用服务器证书私钥进行PKCS#7签名（带原文）
	 * 
	 * @param strData 原文
	 * @return PKCS#7签名结果(Base64)，失败返回null
	 */
	public String signDataPkcs7(String strData){
		try{
			return Base64Encode(signP7(strData.getBytes()));
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>验证PKCS#7签名，并验证签名证书是否合法
	 * 
	 * @param strSignedData PKCS#7签名结果(Base64)
	 * @return true 验签成功 / false验签失败
	 */
	public boolean verifySignedDataPkcs7(String strSignedData){
		try{
			// Every signer must verify with the certificate carried inside the structure, and that
			// certificate must pass Certificate_IsValid; a structure with no signers is rejected.
			CMSSignedData signedData = new CMSSignedData(Base64Decode(strSignedData));
			Iterator it = signedData.getSignerInfos().getSigners().iterator();
			if(!it.hasNext())
				return false;
			while(it.hasNext()){
				SignerInformation signer = (SignerInformation)it.next();
				X509CertificateHolder cert = getSignerCert(signedData.getCertificates(), signer.getSID());
				if(!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)) || !Certificate_IsValid(Base64Encode(cert.getEncoded())))
					return false;
			}
			return true;
		}catch(Exception e){
			debug(e);
			return false;
		}
	}
	
	/**
	 * <b>功    能：</b>获取PKCS#7签名信息
	 * 
	 * @param strSignedData PKCS#7签名结果(Base64)
	 * @param stype <b>1：</b>原文 <b>2：</b>原文摘要 <b>3：</b>签名值 <b>4：</b>签名证书 <b>5：</b>摘要算法OID <b>6：</b>签名算法OID
	 * @return 签名信息，失败或其他值返回null
	 */
	public String getP7SignDataInfo(String strSignedData, int stype){
		try{
			CMSSignedData signedData = new CMSSignedData(Base64Decode(strSignedData));
			// Only the first signer is read. Type 1 decodes the encapsulated content with the
			// default charset and returns null for detached content; type 2 needs signed
			// attributes; types 5 and 6 are dotted OID strings.
			SignerInformation signer = (SignerInformation)signedData.getSignerInfos().getSigners().iterator().next();
			switch(stype){
			case 1:
				return new String((byte[])signedData.getSignedContent().getContent());
			case 2:
				return Base64Encode(ASN1OctetString.getInstance(signer.getSignedAttributes().get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0)).getOctets());
			case 3:
				return Base64Encode(signer.getSignature());
			case 4:
				return Base64Encode(getSignerCert(signedData.getCertificates(), signer.getSID()).getEncoded());
			case 5:
				return signer.getDigestAlgOID();
			case 6:
				return signer.getEncryptionAlgOID();
			default:
				return null;
			}
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	//制作数字信封(EnvelopedData)
	private String envelopP7(String strCert, byte[] bData) throws Exception{
		// One recipient, whose certificate public key transports the content key; the content is
		// encrypted with triple DES in CBC mode.
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(getCert(strCert)));
		return Base64Encode(gen.generate(new CMSProcessableByteArray(bData),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).build()).getEncoded());
	}
	
	//使用服务器证书私钥解开数字信封
	private byte[] openP7(String strEnvelopedData) throws Exception{
		CMSEnvelopedData envelopedData = new CMSEnvelopedData(Base64Decode(strEnvelopedData));
		// Finds the recipient entry matching the server certificate; for an envelope made for
		// another certificate the lookup gives null, the next call throws, and callers return
		// null.
		RecipientInformation recipient = envelopedData.getRecipientInfos()
				.get(new JceKeyTransRecipientId(getServerCert()));
		return recipient.getContent(new JceKeyTransEnvelopedRecipient(getPrivateKey()));
	}
	
	/**
	 * <b>功   能：</b>为证书持有者制作PKCS#7数字信封
	 * 
	 * @param strCert 接收方证书(Base64)
	 * @param strData 原文
	 * @return 数字信封(Base64)，失败返回null
	 */
	public String encodeP7EnvelopedData(String strCert, String strData){
		try{
			return envelopP7(strCert, strData.getBytes());
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>使用服务器证书私钥解开PKCS#7数字信封
	 * 
	 * @param strEnvelopedData 数字信封(Base64)
	 * @return 原文，失败返回null
	 */
	public String decodeP7EnvelopedData(String strEnvelopedData){
		try{
			// Plaintext bytes are decoded with the default charset.
			return new String(openP7(strEnvelopedData));
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>PKCS#7签名后为证书持有者制作数字信封
	 * 
	 * @param strCert 接收方证书(Base64)
	 * @param strData 原文
	 * @return 数字信封(Base64)，失败返回null
	 */
	public String encodeP7SignAndEnvelopData(String strCert, String strData){
		try{
			// Signs first and envelopes the DER SignedData, so the signature travels inside the
			// envelope and only the recipient can read either.
			return envelopP7(strCert, signP7(strData.getBytes()));
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>解开数字信封并验证其中的PKCS#7签名
	 * 
	 * @param strData 数字信封(Base64)
	 * @return 原文，解信封或验签失败返回null
	 */
	public String decodeP7SignAndEnvelopData(String strData){
		try{
			// Re-encodes the opened bytes as Base64 so the Base64-based verify and info methods
			// can be reused; the signer's certificate must pass Certificate_IsValid on this side.
			String strSignedData = Base64Encode(openP7(strData));
			if(!verifySignedDataPkcs7(strSignedData))
				return null;
			return getP7SignDataInfo(strSignedData, 1);
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>对全部批量签名数据生成时间戳请求（带随机数，要求返回证书）
	 * 
	 * @param hashAlgorithm 摘要算法，如SHA1、SHA256
	 * @return 时间戳请求(Base64)，失败返回null
	 */
	public String createTimeStampRequest(String hashAlgorithm){
		try{
			// The imprint is the hash of the concatenated batch under the named algorithm, with
			// its OID found by Bouncy Castle's default finder. A random 64-bit nonce is included,
			// and certReq asks for the service certificate in the token, which verifyTimeStamp and
			// getTimeStampInfo type 4 read.
			MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
			TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
			gen.setCertReq(true);
			return Base64Encode(gen.generate(new DefaultDigestAlgorithmIdentifierFinder().find(md.getAlgorithm()).getAlgorithm(),
					md.digest(getAllSignData()), new BigInteger(64, new SecureRandom())).getEncoded());
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>作为时间戳服务，使用服务器证书对时间戳请求签发时间戳
	 * 
	 * @param strRequest 时间戳请求(Base64)
	 * @return 时间戳响应(Base64)，失败返回null
	 */
	public String createTimeStampResponse(String strRequest){
		try{
			TimeStampRequest request = new TimeStampRequest(Base64Decode(strRequest));
			X509Certificate cert = getServerCert();
			// Uses the policy the request asks for, otherwise TSA_POLICY_OID.
			ASN1ObjectIdentifier policy = request.getReqPolicy() != null ? request.getReqPolicy() : new ASN1ObjectIdentifier(TSA_POLICY_OID);
			// Bouncy Castle requires the signing certificate to carry a critical extended key
			// usage holding only time stamping; otherwise construction throws and null is
			// returned. The SHA-1 digest calculator identifies the signing certificate inside the
			// token.
			TimeStampTokenGenerator tokenGen = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().build(m_signMethod, getPrivateKey(), cert),
					new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)), policy);
			tokenGen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
			// Accepted imprint algorithms are those in TSPAlgorithms.ALLOWED; each granted
			// response gets a random 64-bit serial number and the current time.
			TimeStampResponseGenerator respGen = new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED);
			return Base64Encode(respGen.generateGrantedResponse(request, new BigInteger(64, new SecureRandom()), new Date()).getEncoded());
		}catch(Exception e){
			debug(e);
			return null;
		}
	}
	
	/**
	 * <b>功   能：</b>验证时间戳响应是否应答该请求，并用其中的时间戳服务证书验证签名
	 * 
	 * @param strRequest 时间戳请求(Base64)
	 * @param strResponse 时间戳响应(Base64)
	 * @return true 验证成功 / false 验证失败
	 */
	public boolean verifyTimeStamp(String strRequest, String strResponse){
		try{
			TimeStampResponse response = new TimeStampResponse(Base64Decode(strResponse));
			// Checks that the response grants a token matching this request; the token signature
			// is then verified with the certificate embedded in the token, without running
			// Certificate_IsValid on it.
			response.validate(new TimeStampRequest(Base64Decode(strRequest)));
			TimeStampToken token = response.getTimeStampToken();
			X509CertificateHolder cert = getSignerCert(token.getCertificates(), token.getSID());
			token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
			return true;
		}catch(Exception e){
			debug(e);
			return false;
		}
	}
	
	/**
	 * <b>功    能：</b>获取时间戳信息
	 * 
	 * @param strResponse 时间戳响应(Base64)
	 * @param stype <b>1：</b>时间(yyyy/MM/dd HH:mm:ss) <b>2：</b>消息摘要 <b>3：</b>摘要算法OID <b>4：</b>时间戳服务证书
	 * @return 时间戳信息，失败或其他值返回null
	 */
	public String getTimeStampInfo(String strResponse, int stype){
		try{
			// A rejected response carries no token, so every stype then fails and returns null.
			// Type 1 uses the default time zone and type 3 is a dotted OID.
			TimeStampToken token = new TimeStampResponse(Base64Decode(strResponse)).getTimeStampToken();
			switch(stype){
			case 1:
				return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(token.getTimeStampInfo().getGenTime());
			case 2:
				return Base64Encode(token.getTimeStampInfo().getMessageImprintDigest());
			case 3:
				return token.getTimeStampInfo().getMessageImprintAlgOID().getId();
			case 4:
				return Base64Encode(getSignerCert(token.getCertificates(), token.getSID()).getEncoded());
			default:
				return null;
			}
		}catch(Exception e){
			debug(e);
			return null;
		}
	}

}

/*
 * Provides server-side certificate services on top of a JKS keystore: signing, signature checks on
 * strings and files, certificate parsing and trust checks, random strings, and DES/RSA encryption.
 * init reads a properties file from a fixed root directory chosen per platform. It loads the
 * keystore, password, trusted-CA alias list and validity margin into static fields, so every
 * instance shares them. Signing, private-key decryption, the server certificate and trust checks
 * all read that static keystore; only SignedData_Sign calls init on its own, so the others need
 * init to have run first. Certificates pass in and out as Base64 of their DER encoding, and most
 * failures are printed and turned into null, false or 0.
 */
package cn.org.bjca.security;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.Collection;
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
import javax.security.auth.x500.X500Principal;

import stubs.sun.misc.BASE64Decoder;
import stubs.sun.misc.BASE64Encoder;

/**
 * Keeps no per-instance state; all configuration lives in static fields that init fills.
 */
public class SecurityEngine 
{
    /**
     * Null until init loads the keystore successfully, and set back to null when init fails;
     * SignedData_Sign uses null as its cue to call init again.
     */
    protected static KeyStore oKs = null;
    /**
     * Used both as the keystore password and as the key password for the svrcert private key.
     */
    protected static String strPwd = null;
    
    //	/usr/BJCAROOT
    private static String BJCAROOT_PATH_UNIX = "/usr/BJCAROOT";
    //	指定win下的根目录
    private static String BJCAROOT_PATH_WIN = "BJCAROOT";
    //	指定配置文件名
    private static String BJCA_PROPERTY_NAME = "BJCA_SvrConfig.properties";
    //	指定证书别名
    private static String CERT_NAME = "svrcert"; 
    //配置文件根目录
    private static String BJCAROOT_Path = null;
    private static String m_caType = null;//信任ca证书列表，证书别名以分号分隔
    private static ArrayList m_caList = null;//信任ca证书列表
    /**
     * Certificate_IsValid parses this with Integer.parseInt and requires at least that many days
     * left; for example "30" rejects a certificate with 20 days remaining.
     */
    private static String m_verifyTime = null;//证书有效期检测精度,缺省为0(过期即不合法)

    /**初始化证书信息
     */
    public void init()
    {
        // Any failure here, such as a missing properties file, a missing keystore path or a wrong
        // password, ends in the catch block with oKs left null.
        try{
            KeyStore ks = KeyStore.getInstance("JKS");
            
            //取属性文件名
            Properties props = new Properties();
            // Resolves to the root directory plus BJCA_SvrConfig.properties: on Unix
            // /usr/BJCAROOT/..., on Windows the drive of user.home plus BJCAROOT.
            String propPath = getPropertyDirectory();
            InputStream is = new FileInputStream(propPath);

            //读属性文件
            props.load(is);
            // If the keystore property is absent, jksPath is null and the FileInputStream below
            // throws, so init fails as a whole.
            String jksPath = props.getProperty("keystore");
            strPwd = props.getProperty("password");
            // An absent caType gives an empty list, and Certificate_IsValid then trusts no
            // certificate.
            m_caType = props.getProperty("caType","");
            m_verifyTime = props.getProperty("verifyTime","0");
            
            is.close();
            
            //初始化ca列表
            m_caList = new ArrayList();
            // Splits on semicolons and drops empty pieces: "ca1;;ca2;" adds "ca1", skips the empty
            // piece at index 0, adds "ca2", and leaves an empty tail.
            String strTmpData = m_caType;
            String splitTag = ";";
            int splitLen = splitTag.length();
            int endIndex = strTmpData.indexOf(splitTag);
            while (endIndex != -1) 
            {
                String sData = strTmpData.substring(0, endIndex);
                if ( sData != null && !sData.equals(""))
                {
                    m_caList.add(sData);
                }            
                strTmpData = strTmpData.substring(endIndex + splitLen);
                endIndex = strTmpData.indexOf(splitTag);
            }
            // Picks up the last alias when the list does not end with a semicolon.
            if ( strTmpData != null && !strTmpData.equals("") )
            {
                m_caList.add(strTmpData);
            }
            
            System.out.println("##bjca init file path:"+jksPath);
            
            //装载证书库文件
            FileInputStream oFis = new FileInputStream( jksPath);
            // A null password throws here, so a properties file without a password entry also
            // leaves oKs null.
            ks.load(oFis, strPwd.toCharArray());
            oFis.close();
            // The keystore is published only after a full load, so oKs never holds a half-loaded
            // store; the CA list has already been replaced by this point.
            oKs = ks;
            
            System.out.println("##bjca init end###.[for test]");
        }
        catch(Exception e)
        {
            oKs = null;
            System.out.println("初始化证书设备出错！");
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }//init()
    
    /**
     *a) 本方法实现数据字符内容的签名功能
     * @param Content  待签名数据
     * @return base64格式签名数据
     */
    public String SignedData_Sign(String Content)
    { 
    	System.out.println("##bjca sign init begin##");
        // If this retry also fails, oKs is still null and getKey below throws inside the try, so
        // the method returns null.
        if (oKs == null) 
        {
            init();
        }
        byte[] signedBuf = null;
        String strSignedData = null;
		
       System.out.println("##start sign##");
       
        try 
        {
            // Reads the private key under alias svrcert. If that alias holds no private key,
            // initSign throws and the method returns null.
            Key oKey = oKs.getKey(CERT_NAME,strPwd.toCharArray());

            Signature oSign = Signature.getInstance("SHA1withRSA");
            oSign.initSign( (PrivateKey) oKey);
            // Uses the platform default charset, so the verifier must encode the text the same way
            // for the signature to match.
            oSign.update(Content.getBytes());
            signedBuf = oSign.sign();
            
            // Base64Encode strips line separators, so the signature comes back as a single line.
            strSignedData = Base64Encode(signedBuf);
            System.out.println("Signed Return: "+strSignedData);
       } 
       catch (Exception e) 
       {
           strSignedData = null;
           e.printStackTrace();
           System.out.println(e.getMessage());
       }
        System.out.println("##sign end##");
        return strSignedData;
    }

    /**对字符内容签名,验证签名.

	 * @param cert String
	 * @param strToSign String
	 * @param strSignedData String
	 * @return  boolean。验证成功返回true，失败则返回false
     */
    public boolean SignedData_Verify ( String cert, String strToSign, String strSignedData ) 
    {
        byte[] signedBuf = null;
        // The initial true is always replaced, either by the verify result or by false in the
        // catch block.
        boolean verifyRet = true;
    	
    	try 
        {
    		//装在证书
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            BASE64Decoder oDecoder = new BASE64Decoder();
            // The certificate must be Base64 of its encoded form, as GetServerCertificate produces
            // it. Only the signature is checked here; trust and expiry are checked by
            // Certificate_IsValid.
            byte[] certBuf = oDecoder.decodeBuffer(cert);
            InputStream ois = new ByteArrayInputStream(certBuf);
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
            //验证签名
            Signature oSign = Signature.getInstance("SHA1withRSA");
            oSign.initVerify(oCert);
            signedBuf = oDecoder.decodeBuffer(strSignedData);

            // The text is hashed from its platform-default-charset bytes, which must match what
            // SignedData_Sign fed the signer.
            oSign.update(strToSign.getBytes());
            verifyRet = oSign.verify(signedBuf);
            ois.close();
        }
        catch (Exception e) 
        {
            verifyRet = false;
            e.printStackTrace();
            System.out.println("Verify sign failed");
        }
        return verifyRet;
    }
    
    
    /**用给定证书验证字符内容的签名.

	 * @param strToSign String
	 * @param strSignedData String
	 * @param cert String
	 * @return  boolean。验证成功返回true，失败则返回false
     */
    public boolean SignedData_Verify_NoCert ( String strToSign, String strSignedData ,String cert) 
    {
        // Does the same check as SignedData_Verify, with the certificate passed as the last
        // argument.
        byte[] signedBuf = null;
        boolean verifyRet = true;
    	
    	try 
        {
    		//装在证书
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            BASE64Decoder oDecoder = new BASE64Decoder();
            byte[] certBuf = oDecoder.decodeBuffer(cert);
            InputStream ois = new ByteArrayInputStream(certBuf);
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
            //验证签名
            Signature oSign = Signature.getInstance("SHA1withRSA");
            oSign.initVerify(oCert);
            signedBuf = oDecoder.decodeBuffer(strSignedData);

            oSign.update(strToSign.getBytes());
            verifyRet = oSign.verify(signedBuf);
            
            boolean bValid=true;
            if ( !bValid) 
            {
            	throw new Exception(" Verify Certificate failed");
            }
            
            ois.close();
        }
        catch (Exception e) 
        {
            verifyRet = false;
            e.printStackTrace();
            System.out.println("Verify sign failed");
        }
        return verifyRet;
    }
    
    
    /**检查证书有效期.

	 * @param cert String
	 * @param sDate String
	 * @return int。到有效期的天数
     */
    public  int    Certificate_CheckValidaty ( String cert, String sDate ) 
    {
    	// Returns the whole days from the comparison date to the certificate's notAfter day; 0 is
    	// returned both on error and on the expiry day itself.
    	int iday = 0;
    	try {
    		java.text.SimpleDateFormat dateformat = new java.text.SimpleDateFormat("yyyy/MM/dd");
    		Date compDate = null;
    		// sDate must be in yyyy/MM/dd format; null or empty means now, including the current
    		// time of day.
    		if ( sDate != null && !sDate.equals("") )
    		{
    			compDate = dateformat.parse(sDate);
    		}
    		else
    		{
    			compDate = new Date();
    		}
    		// Code 12 of Certificate_GetInfo gives notAfter as yyyy/MM/dd, so the time of day is
    		// dropped and the end date parses back to midnight.
    		String strdateto = Certificate_GetInfo(cert,12);
    		Date dateto =dateformat.parse(strdateto);
    		// The divisor is 86,400,000 ms and integer division truncates toward zero. If notAfter
    		// is ten days ahead and it is now noon, 9.5 days truncate to 9; half a day past
    		// expiry, -0.5 truncates to 0.
    		long ldate = (dateto.getTime() - compDate.getTime())/(24*3600*1000);
    		iday = (int)ldate;
    		
    	}
    	catch (Exception e) {
    		iday = 0;
    		e.printStackTrace();
    	}
    	return iday;
    }
    
    
    /**验证证书是否由信任的ca签发，并按配置检查有效期.*
     * @param cert String
     *@return true，合法；false，非法
     */
     public  boolean  Certificate_IsValid( String cert ){
         // Stays false unless the certificate is signed directly by one of the configured CA
         // certificates and passes the days-remaining check.
         boolean  retValue = false;    	
         try {
             //获得证书
             CertificateFactory oCf = CertificateFactory.getInstance("X.509");
             BASE64Decoder oDecoder = new BASE64Decoder();
             byte[] certBuf = oDecoder.decodeBuffer(cert);
             ByteArrayInputStream  ois = new  ByteArrayInputStream (certBuf);
             X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
            
             //验证签名
             Certificate oTrust = null;
             //验证证书 是否是ca中心的证书
             //信任列表为空时不信任任何证书
             boolean  btrust=  false;//是否信任
             // With an empty list the loop below runs zero times; a null list makes the loop
             // throw, and the catch block also returns false.
             if ( m_caList == null || m_caList.size() == 0 )
             {
               btrust = false;	
             }
         
             for ( int i = 0; i < m_caList.size(); i ++ )
            {
               String catype = (String)m_caList.get(i);
            //从证书库取信任证书               
               oTrust =oKs.getCertificate(catype);
               if ( oTrust != null && !btrust )
               {
              //验证签名          
          		PublicKey oPbKey = oTrust.getPublicKey();
          		try {
          			// Checks only that the certificate's signature verifies under this CA's public
          			// key, so only certificates issued directly by a listed CA pass; no chain is
          			// built.
          			oCert.verify(oPbKey);//验证失败 throw exception
          			btrust = true;
          			break;
          		}
          		catch(Exception ex) {//验证失败
          			btrust = false;
          		}
               }
             }
            
               //验证证书有效期
               if ( btrust )
               {
                 // With the default "0", a certificate passes while the computed day count is zero
                 // or more; a non-numeric value makes parseInt throw, and the result is false.
                 String verifyTime = m_verifyTime;
                 if ( verifyTime != null  && !verifyTime.equals("") )
                 {
                	 // Passing null compares against the current time.
                	 int iday = Certificate_CheckValidaty(cert,null);
                	 boolean bValidaty = iday >= Integer.parseInt(verifyTime);
                	  {
                		  if ( !bValidaty ) 
                          {
                              throw new Exception("证书已过期！");
                          }
                	  }    
                 }
                 retValue=true;   
               }
              ois.close();
         } 
         catch (Exception e)
         {
        	  retValue =  false;
              System.out.println("验证失败");
              e.printStackTrace();
         }
         return retValue;
       
    }

    /**取随机数.

     * @return String is Base64 data.
     */

    public String GetRandom ()
    { 
        // Takes characters 2 to 11 of the double's decimal string; for "0.7315264918273645" that
        // is "7315264918". The Base64 of those ASCII characters is returned, not raw random bytes.
        Random ran = new SecureRandom();
        double dran = ran.nextDouble();

        String strRandom = String.valueOf(dran);
        String random = strRandom.substring(2, 12);

        return Base64Encode(random.getBytes());
    }
    
    
     /**取随机数.
     * @param len int 生成随机数字的位数.
     * @return String is Base64 data.
     */
     
     public String GetRandom(int len){
    	 
        Random ran = new SecureRandom();
        StringBuffer bufString = new StringBuffer();
        
        // Builds len characters as full ten-character blocks plus a remainder; len 25 gives times
        // 2 and mod 5.
        int times = len / 10;
        int mod = len % 10;
        
        for (int i = 0; i < times; i++)
        {
          double dran = ran.nextDouble();

          String strRandom = String.valueOf(dran);
          String random = strRandom.substring(2, 12);
          bufString.append(random);
        }

        // The remainder comes from the end of the ten-character window: for mod 5, n is 7 and
        // substring(7,12) takes 5 characters. For mod 0, n is 12 and the substring is empty.
        int n = 12 - mod;
        double dran = ran.nextDouble();
        String strRandom = String.valueOf(dran);
        String random = strRandom.substring(n, 12);
        bufString.append(random);
        return Base64Encode(bufString.toString().getBytes());
      }
   

    /**获取服务器证书.
     * @return String is Base64 data.
     */

    public String GetServerCertificate()
    {
        String cert = null;
        try 
        {
            // If the keystore is not loaded or the alias is missing, the call here or getEncoded
            // throws, and the method returns null.
            Certificate oCert = oKs.getCertificate(CERT_NAME);
            
            byte[] bcert = oCert.getEncoded();
            // The single-line Base64 of the DER encoding, the same form that the verify, parse and
            // pubKeyEncrypt methods accept.
            cert = Base64Encode(bcert);
        } 
        catch (Exception e) 
        {
            cert = null;
            System.out.println("GetServerCertificate error");            
            e.printStackTrace();
        }
        return cert;
    }


   /**获取证书相关的信息.

	* @param cert String
	* @param infoType long
	* @return String
    */
    
    public String Certificate_GetInfo(String cert, long infoType)
    {
    	// Returns null on a parse error, an unknown code or a missing field; infoType is cast to
    	// int before the switch.
    	String info = null;
    	try{
            //获得证书
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            BASE64Decoder oDecoder = new BASE64Decoder();
            byte[] certBuf = oDecoder.decodeBuffer(cert);
            InputStream ois = new ByteArrayInputStream (certBuf);
            java.text.SimpleDateFormat dateformat = new java.text.SimpleDateFormat("yyyy/MM/dd");
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
           
            //解析主题DN中的 C  O  OU S CN L E
            String striC = null;
            String striO = null;
            String striOU = null;
            String striS = null;
            String striCN = null;
            String striL = null;
            String striE = null;
            // Splits the subject DN on every comma and matches each trimmed piece by prefix, so
            // when a component repeats, the last one wins. Prefix checks such as C= cannot match
            // CN= or O= cannot match OU=, so the order of the checks does not matter.
            String infoSubjectDN =  oCert.getSubjectDN().getName();
            StringTokenizer stSubjectDN = new StringTokenizer(infoSubjectDN,",");
            while(stSubjectDN.hasMoreTokens())            {
            	String strSubj = stSubjectDN.nextToken().trim();
            	if (strSubj.indexOf("C=") == 0 ) 
            	{
                 striC=strSubj.substring(2);
                 System.out.println("striC=="+striC);	
            	}    
            	else if (strSubj.indexOf("O=") == 0 ) 
            	{
                 striO=strSubj.substring(2);
                 System.out.println("striO=="+striO);	
            	} 
            	else if (strSubj.indexOf("OU=") == 0 ) 
            	{
                 striOU=strSubj.substring(3);
                 System.out.println("striOU=="+striOU);
            	}
            	else if (strSubj.indexOf("ST=") == 0 ) 
            	{
                 striS=strSubj.substring(3);
                 System.out.println("striS=="+striS);
            	}
            	else if (strSubj.indexOf("CN=") == 0 ) 
            	{
                 striCN=strSubj.substring(3);
                 System.out.println("striCN=="+striCN);	
            	}
            	else if (strSubj.indexOf("L=") == 0 ) 
            	{
                 striL=strSubj.substring(2);
                 System.out.println("striL=="+striL);
            	}
            	else if (strSubj.indexOf("EMAILADDRESS=") == 0 ) 
            	{
                 // EMAILADDRESS= is 13 characters long, so substring(13) keeps only the value.
                 striE=strSubj.substring(13);
                 System.out.println("striE=="+striE);	
            	}            	
            }
          
            //解析备用名中的 C O OU S CN L E
            String strC = null;
            String strO = null;
            String strOU = null;
            String strS = null;
            String strCN = null;
            String strL = null;
            String strE = null;
            // Each entry is a list of [Integer type, value]. Type 4, a directory name, goes
            // through X500Principal so it prints in the same style as the subject DN; other types
            // are tokenized as plain strings and seldom match.
            Collection altNames = oCert.getSubjectAlternativeNames();
            Iterator nameIterator = null;
            List altName = null;
             if (altNames != null)
             {
               nameIterator = altNames.iterator();
               while (nameIterator.hasNext())
               {
                 altName = (List)nameIterator.next();
                 //目录名按与主题DN相同的格式输出
                 String  strName = ((Integer)altName.get(0)).intValue() == 4 ? new X500Principal(altName.get(1).toString()).toString() : altName.get(1).toString();
                 // These fields are overwritten across all alternative names, so values from the
                 // last matching name win.
                 StringTokenizer st = new StringTokenizer(strName, ",");                 
                 while(st.hasMoreTokens()){
                	 String str = st.nextToken().trim();
                	 if (str.indexOf("C=") == 0 ) 
                	 {
                         strC=str.substring(2);                       	
                	 }    
                	 else if (str.indexOf("O=") == 0 ) 
                	 {
                         strO=str.substring(2);	
                	 } 
                	 else if (str.indexOf("OU=") == 0 ) 
                	 {
                         strOU=str.substring(3);
                	 }
                	 else if (str.indexOf("ST=") == 0 ) 
                	 {
                         strS=str.substring(3);
                	 }
                	 else if (str.indexOf("CN=") == 0 ) 
                	 {
                         strCN=str.substring(3);
                	 }
                	 else if (str.indexOf("L=") == 0 ) 
                	 {
                         strL=str.substring(2);
                	 }
                	 else if (str.indexOf("EMAILADDRESS=") == 0 ) 
                	 {
                         strE=str.substring(13);
                	 }
                 }
               }                 
             }
            	                  
           // Codes: 1 version, 2 serial, 3 signature algorithm, 8 issuer CN, 11 and 12 notBefore
           // and notAfter, 13 to 19 subject C, O, OU, ST, CN, L and EMAILADDRESS, 23 to 29 the
           // same from alternative names, and 22 an extension.
           int itype = (int) infoType;
           String infostr = null;
           switch ( itype )
           {
               case 1:
                   info = String.valueOf(oCert.getVersion());
                   break;
               case 2:
                   // Lowercase hex with no leading zeros; serial 255 becomes "ff".
                   info = oCert.getSerialNumber().toString(16);
                   break;
               case 3:
                   info = oCert.getSigAlgName();
                   break;
               case 8:
                   infostr = oCert.getIssuerDN().getName();
                   StringTokenizer stIssuerDN = new StringTokenizer(infostr,",");
                   while(stIssuerDN.hasMoreTokens())
                   {
                   	// Unlike the subject loop, issuer tokens are not trimmed, so a CN that follows
                   	// ", " keeps its leading space, fails the CN= prefix test and is skipped.
                   	String strIss = stIssuerDN.nextToken();
                   	if (strIss.indexOf("CN=") == 0) 
                   	{
                        info=strIss.substring(3);              		
                   	}                   	
                   }    
            
                   break;
               case 11:
                 Date beforedate = oCert.getNotBefore();
                 info = dateformat.format(beforedate);
                 break;
               case 12:
                 Date afterdate = oCert.getNotAfter();
                 info = dateformat.format(afterdate);
               break;
               case 13:
                  info = striC;
                  break;
              case 14:
                 info = striO;
                 break;
              case 15:
                 info = striOU;
                 break;
              case 16:
                 info = striS;
                 break;
              case 17:
                 info = striCN;
                 break;
              case 18:
                 info = striL;
                 break;
              case 19:
                 info = striE;
                 break;
              case 23:
                  info = strC;
                  break;
               case 24:
                  info = strO;
                  break;
               case 25:
                  info = strOU;
                  break;
               case 26:
                  info = strS;
                  break;
               case 27:
                  info = strCN;
                  break;
               case 28:
                  info = strL;
                  break;
               case 29:
                  info = strE;
                  break;
               case 22:
                  // getExtensionValue returns the DER OCTET STRING wrapper including its header
                  // bytes. If the extension is absent, it returns null, new String throws, and the
                  // method returns null.
                  info = new String(oCert.getExtensionValue("2.16.840.1.113732.2"),"utf-8");
              //跳过前两位
                  info = info.substring(2);
              	  break;
               default:
                  info = null;
                  break;               
           }
           ois.close();
         }
         catch (Exception e)
         {
        	  info = null;
              System.out.println("解析证书失败");
              e.printStackTrace();
         }
         return info;
    	
    }
    
    
  /**获取证书指定信息.
	 * @param  base64Cert String
	 * @param  oid String
	 * @return  String
     */
     public  String  getCertInfoByOid( String base64Cert,String oid){
         String info = null;
         try{
             //获得证书
             CertificateFactory oCf = CertificateFactory.getInstance("X.509");
             BASE64Decoder oDecoder = new BASE64Decoder();
             byte[] certBuf = oDecoder.decodeBuffer(base64Cert);
             InputStream ois = new ByteArrayInputStream(certBuf);
             X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
             // Unlike code 22 of Certificate_GetInfo, the DER header bytes are not stripped, and a
             // missing extension leads to a null result through the catch block.
             info =  new String(oCert.getExtensionValue(oid),"utf-8");
         }
         catch (Exception e)
         {
        	  info = null;
              System.out.println("解析证书失败");
              e.printStackTrace();
         }
         return  info;
     }//获取证书指定信息
     
     
	/**SHA1摘要算法
	 * @param strInData 待摘要数据
	 * @return String
	 */
	public static String BJS_Hash(String strInData)
	{
		try 
		{
			// SHA-1 of the platform-default-charset bytes; the 20-byte digest becomes 28 Base64
			// characters. Any failure, including null input, returns "".
			MessageDigest   md   =   MessageDigest.getInstance("SHA1");
			md.update(strInData.getBytes());
			byte[] digest = md.digest();
			return Base64Encode(digest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
     
	/**
	 * Base64 编码
	 * @param bData a byte array
	 * @return String is Base64 data.
	 */
	public static String Base64Encode(byte[] bData) 
	{
		// Removes every occurrence of the system line separator that the encoder inserts:
		// "AAAA<sep>BBBB<sep>CC" becomes "AAAABBBBCC".
		String sData = null;
		BASE64Encoder oEncoder = new BASE64Encoder();
		String strTmpData = oEncoder.encode(bData);
		String lineSep = System.getProperty("line.separator");
		int linelen = lineSep.length();
		int endIndex = strTmpData.indexOf(lineSep);
		// flag marks that no separator has been seen yet, so the first piece is assigned rather
		// than appended to a null sData, which would prepend "null".
		boolean flag = true;
		while (endIndex != -1) 
		{
			if (flag)
			{
				sData = strTmpData.substring(0, endIndex);
			}
			else
			{
				sData = sData + strTmpData.substring(0, endIndex);
			}
			strTmpData = strTmpData.substring(endIndex + linelen);
			flag = false;
			endIndex = strTmpData.indexOf(lineSep);
			
		}
		
		if (flag)
		{
			sData = strTmpData;
		}
		else
		{
			sData = sData + strTmpData;
		}
		
		return sData;
	}
	
	/**
	 * Base64 解码
	 * @param sData is Base64 obj.
	 * @return byte[];
	 */
	public static byte[] Base64Decode(String sData) 
	{
		byte[] bData = null;
		BASE64Decoder oDecoder = new BASE64Decoder();
		try 
		{
			// Returns null on failure, so callers must expect null.
			bData = oDecoder.decodeBuffer(sData);
		}
		catch (Exception e) 
		{
			bData = null;
			System.out.println("Base64解码失败");
			e.printStackTrace();
		}
		return bData;
	}
    
	/**签名加密密码串解密.

	 * @param EncPassstr String
	 * @param sRand String
	 * @return String
	 */
    public String GetPlainInPut2(String EncPassstr, String sRand) 
    {
        // Input layout: byte 0 holds n, then n×64 bytes of RSA ciphertext for the random value,
        // then the DES ciphertext of the password.
        byte[] Passbuf = Base64Decode(EncPassstr);
        
        //首字节给出RSA密文长度（以64字节为单位）
        int keysize = Passbuf.length == 0 ? 0 : (Passbuf[0] & 0xff) * 64;
        // Requires at least keysize + 8 bytes; an empty buffer gives keysize 0 and 0 < 8, so it
        // returns null.
        if (Passbuf.length < keysize + 8)
        {
        	return null;
        }
        byte[] Encpass = new byte[Passbuf.length - 1 - keysize];
        System.arraycopy(Passbuf, 1 + keysize, Encpass, 0, Passbuf.length - 1 - keysize);
        
        byte[] Encrand = new byte[keysize];
        System.arraycopy(Passbuf, 1, Encrand, 0, keysize);
        
        try {
            // Uses the static keystore without calling init, so a missing keystore throws and
            // returns null.
            Key oKey = oKs.getKey(CERT_NAME,strPwd.toCharArray());
        
            Cipher cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cpher.init(Cipher.DECRYPT_MODE, oKey);
            byte[] rand = cpher.doFinal(Encrand);
        
            // The DES key comes from MD5 of sRand's bytes followed by the RSA-decrypted random, so
            // the caller must pass the same sRand that the other side used.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sRand.getBytes());
            md.update(rand);
            byte[] mddata = md.digest();
        
            // Fills 24 bytes, but DESKeySpec reads only the first 8, so the key is in effect the
            // first 8 bytes of the MD5 digest.
            byte[] dkey = new byte[24];
            System.arraycopy(mddata, 0, dkey, 0, 16);
            System.arraycopy(mddata, 0, dkey, 16, 8);
        
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec keyspec = new DESKeySpec(dkey);
            SecretKey deskey = keyfactory.generateSecret(keyspec);
        
            cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);
        
            byte[] pass = cpher.doFinal(Encpass);
        
            // Decoded with the platform default charset; a wrong sRand or key usually fails
            // padding checks, and the method returns null.
            return new String(pass);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return null;
        }        
    }

    
    /**使用DES对称密钥加密字符内容
     * @param key  base64编码后的DES密钥
     * @param inData  待加密数据
     * @return base64格式加密数据 
     */    
    public String encryptData(String key, String inData)
    {
        // The key must decode to at least 8 bytes, of which DES uses the first 8; a shorter or
        // null key throws inside the try, and the method returns null.
        byte[] keybuf = Base64Decode(key);
        
        try{
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec keyspec = new DESKeySpec(keybuf);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.ENCRYPT_MODE, deskey);
        
            // PKCS5 padding rounds up to a multiple of 8, so a 5-byte input becomes 8 cipher bytes
            // and 12 Base64 characters.
            byte[] data = cpher.doFinal(inData.getBytes());
            
            return Base64Encode(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**使用DES对称密钥解密字符内容
     * @param key base64编码后的DES密钥
     * @param inData  base64编码后待解密数据
     * @return String 
     */
    public String decryptData(String key, String inData) throws IOException
    {
        // Must use the same key as encryptData; a wrong key usually ends in a padding error, and
        // the method returns null rather than throwing.
        byte[] keybuf = Base64Decode(key);
        byte[] inDataByte = Base64Decode(inData);
        
        try{
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            DESKeySpec keyspec = new DESKeySpec(keybuf);
            SecretKey deskey = keyfactory.generateSecret(keyspec);

            Cipher cpher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cpher.init(Cipher.DECRYPT_MODE, deskey);
        
            byte[] data = cpher.doFinal(inDataByte);            
            
            // Decoded with the platform default charset, the same one encryptData used to encode.
            return new String(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    

    /**使用公钥加密服务器生成的DES随机密钥
     * @param base64EncodeCert  base64编码后的服务器证书
     * @param inData  待加密数据
     * @return base64编码后的加密数据
     */
    public String pubKeyEncrypt(String base64EncodeCert , String inData){
    	try{
    		//获得证书
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            BASE64Decoder oDecoder = new BASE64Decoder();
            byte[] certBuf = oDecoder.decodeBuffer(base64EncodeCert);
            InputStream ois = new ByteArrayInputStream (certBuf);
            // Only the certificate's public key is used; the certificate is not checked for trust
            // or expiry here.
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
    		//获得公钥
            PublicKey publickey = oCert.getPublicKey();       
    		 //执行RSA/ECB/PKCS1Padding算法加密
            Cipher  cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cpher.init(Cipher.ENCRYPT_MODE, publickey);
            // With PKCS1 padding, the input can be at most the key length minus 11 bytes, for
            // example 245 bytes for a 2048-bit key; longer input throws, and the method returns
            // null.
            byte [] rand = cpher.doFinal(inData.getBytes());
            return Base64Encode(rand);
    	}catch (Exception e){
    		  e.printStackTrace();  		
    	}
    	return null;
    }
    
    
    /**使用私钥解密由服务器传过来的密钥密文
     * @param inData  待解密数据
     * @return 私钥解密后的内容
     */    
    public String priKeyDecrypt(String inData){
    	// Reverses pubKeyEncrypt when that was called with the certificate from
    	// GetServerCertificate, since both use the svrcert key pair.
    	try{
    		//将base64编码的密文解码为byte[]格式
    		byte[] indataByte = Base64Decode(inData);
    		//只解密
            Key  oKey = oKs.getKey(CERT_NAME ,strPwd.toCharArray());
            Cipher  cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cpher.init(Cipher.DECRYPT_MODE, oKey);
            byte [] rand = cpher.doFinal(indataByte);
            return new String(rand);
    	}catch (Exception e)
    	{
    		e.printStackTrace();
    		return null;
    	}  	
    }
    
    
	/**读入文件
	 * @param file_path String
	 * @return byte[]
	 */
    private static  byte[] readFile(String file_path)
    {
    	byte[] bfile = null;
    	
    	try
    	{
    		BufferedInputStream bins = new BufferedInputStream(new FileInputStream(file_path), 1024);
    		if ( bins.available() > 0 )
    		{
       	        bfile = new byte[bins.available()];
                bins.read(bfile);
    		}
            bins.close();
    	}
        catch (Exception e) 
        {
        	bfile = null;
            e.printStackTrace();
        }    	
        return bfile;
    }


    /**获取配置文件目录
	* @return String
     */
    private static String getPropertyDirectory() 
    {
        String path = null;
        StringBuffer spath = null;

        // Also stores the root in BJCAROOT_Path as a side effect.
        BJCAROOT_Path = getConfigPath();
        spath = new StringBuffer();
        path = spath.append(BJCAROOT_Path).append(File.separator).append(BJCA_PROPERTY_NAME).toString();
         
        return path;
    }
    /**获取根目录
     * @return String
     */
    private static String getConfigPath() 
    {
        String path = null;
        String fileSep = System.getProperty("file.separator");
        //不同平台下路径不同
        if (fileSep.equals("/")) 
        { 
            path = BJCAROOT_PATH_UNIX; 
        }         
        else
        {
          String sUserDir = System.getProperty("user.home");
          String sDir = sUserDir.substring(0,2);
          StringBuffer spath = new StringBuffer();
          path = spath.append(sDir).append(File.separator).append(BJCAROOT_PATH_WIN).toString(); 
        }

        return path;
    }
    
    
    /**验证签名-原始文件签名验证.

	 * @param filepath String
	 * @param signature String
	 * @param cert String  
	 * @return  boolean True或者False(True-签名验证通过;False-签名验证不通过)
     */
    public boolean SignedFile_Verify ( String filepath,String signature, String cert )
    {
        byte[] signedBuf = null;

        boolean  verifyRet = true;
                
    	try 
        {
    		//装在证书
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            BASE64Decoder oDecoder = new BASE64Decoder();
            byte[] certBuf = oDecoder.decodeBuffer(cert);
            InputStream ois = new ByteArrayInputStream(certBuf);
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
            //验证签名
            Signature oSign = Signature.getInstance("SHA1withRSA");
            oSign.initVerify(oCert);
            signedBuf = oDecoder.decodeBuffer(signature);
                        
            //文件读取进行验证
            File file = new File(filepath);
            // Feeds the file to the verifier in chunks of up to 1024 bytes; a 2500-byte file runs
            // at most three passes, reading 1024, 1024 and 452 bytes.
            byte[] data = new byte[1024];
            int datalen ;
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bins = new BufferedInputStream(fis,1024);
            int filelen = (int)file.length();
            	    
            try
        	{
        	    for (int i = 0; i < filelen/1024+1; i ++)
        	    {
       	            // Stops as soon as available() reports nothing left, which also ends the loop
       	            // for an empty file.
       	            if (bins.available() > 0)
       	            {
         		        datalen = bins.read(data);
         		         oSign.update(data,0,datalen);
       	            }
       	            else
       	            {
       	            	break;
       	            }
       	        }
        	    bins.close();
        	}
            catch (Exception e)
            {
            	// Closes the stream before rethrowing, so the outer catch turns a read failure
            	// into false.
            	bins.close();
            	throw e;
            }
        	// Verification runs only after every chunk has been fed, against the Base64-decoded
        	// signature.
        	verifyRet = oSign.verify(signedBuf);
            boolean bValid=true;
            if ( !bValid) 
            {
            	throw new Exception(" Verify Certificate failed");
            }
            ois.close();
        }
        catch (Exception e) 
        {
            verifyRet = false;
            e.printStackTrace();
            System.out.println("Verify file sign failed");
        }
        return verifyRet;
    }

}

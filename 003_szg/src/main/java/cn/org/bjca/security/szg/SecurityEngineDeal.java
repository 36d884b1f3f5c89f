/*
 * Exposes the security engine of one named application through SZG_-prefixed methods, each
 * forwarding its arguments to the engine held in secEng and returning the engine's result. A
 * caller can set the root path with the static SZG_setRootPath, then obtains a wrapper from
 * SZG_getInstance, the only way to create one. Settings such as the sign and encrypt method, the
 * debug flag and the batch of data for SZG_signAll live in the engine object, not in the wrapper.
 * A few methods adapt the call: SZG_verifySignedData and SZG_pubKeyEncrypt reorder their
 * arguments, certificate validation returns an int, and the XML signature info type is narrowed to
 * short. Checked exceptions from the engine pass straight through.
 */
package cn.org.bjca.security.szg;

import bjca.org.jdom.JDOMException;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.AppNotfoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;

/**
 * Holds no state besides secEng, so two wrappers around the same engine behave the same, and with
 * no locking in the instance methods, their behaviour under concurrent use rests on the engine.
 */
public class SecurityEngineDeal {
    /**
     * Engine that every instance method delegates to: the one of the application this wrapper
     * was fetched for.
     */
    private cn.org.bjca.security.SecurityEngineDeal secEng = null;

    /**
     * Private so that SZG_getInstance is the only way to build a wrapper, and secEng is assigned
     * before any wrapper reaches a caller.
     */
    private SecurityEngineDeal() {

    }
    
    //设置根路径
    public static synchronized void SZG_setRootPath(String filePath) {
        // Static and synchronized on the wrapper class, so concurrent calls through this method
        // run one at a time; it needs no wrapper and can be called before SZG_getInstance.
        cn.org.bjca.security.SecurityEngineDeal.setRootPath(filePath);
    }


    /**
     * Each call returns a new wrapper around the engine of applicationName, so a wrapper fetched
     * earlier keeps acting on its own application's engine.
     */
    public static SecurityEngineDeal SZG_getInstance(String applicationName) throws JDOMException, IOException, InitException, AppNotfoundException {
        // If the lookup throws, no wrapper is handed out.
        SecurityEngineDeal sed = new SecurityEngineDeal();
        sed.secEng = cn.org.bjca.security.SecurityEngineDeal.getInstance(applicationName);
        return sed;
    }

    public void SZG_initAppValue() {
        secEng.initAppValue();
    }


    public void SZG_initP7Cert() {
        secEng.initP7Cert();
    }


    public String SZG_getApplicationName() {
        return secEng.getApplicationName();
    }


    public void SZG_setApplicationName(String applicationName) {
        // Changes the name on the application's engine object, which every wrapper fetched for
        // that application shares.
        secEng.setApplicationName(applicationName);
    }


    public void SZG_setDebug(boolean isDebug) throws InitException {
        secEng.setDebug(isDebug);
    }


    public void SZG_setSignMethod(String signMethod) throws AlgorithmNotFoundException {
        secEng.setSignMethod(signMethod);
    }


    public String SZG_getSignMethod() {
        return secEng.getSignMethod();
    }


    public void SZG_setEncryptMethod(String encryptMethod) throws AlgorithmNotFoundException {
        secEng.setEncryptMethod(encryptMethod);
    }


    public String SZG_getEncryptMethod() {
        return secEng.getEncryptMethod();
    }


    public String SZG_getServerCertificate() throws Base64Exception {
        return secEng.getServerCertificate();
    }

    public String SZG_getServerCertificate(int type) throws Base64Exception {
        return secEng.getServerCertificate(type);
    }


    public String SZG_genRandom() throws RandomNumberException, Base64Exception {
        return secEng.genRandom();
    }


    public String SZG_genRandom(int length) throws RandomNumberException, Base64Exception {
        return secEng.genRandom(length);
    }


    public String SZG_getCertInfo(String cert, int type) throws Base64Exception, GetCertInfoException {
        return secEng.getCertInfo(cert, type);
    }

    //根据oid获取证书扩展字段信息
    public String SZG_getCertInfoByOid(String cert, String oid) throws Base64Exception, GetCertInfoException {
        return secEng.getCertInfoByOid(cert, oid);
    }


    public int SZG_validateCert(String cert) throws CertificateException, Base64Exception, ValidateCertException, GetCertInfoException {
        // Maps the engine's boolean to 1 for true and 0 for false; failures the engine reports by
        // exception propagate rather than becoming 0.
        return secEng.validateCert(cert) ? 1 : 0;
    }


    public String SZG_signData(String data) throws Base64Exception, HashException, RsaSignException {
        // This plain sign and verify pair maps to the engine's PKCS#1 methods; the PKCS#7 form is
        // SZG_signDataPkcs7.
        return secEng.signDataPkcs1(data);
    }


    public boolean SZG_verifySignedData(String verifyCert, String data, String signature) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
        // The wrapper takes the certificate first but the engine takes it last, so the order here
        // is deliberate: passing verifyCert, data, signature straight through would hand the
        // certificate in as the data.
        return secEng.verifySignedDataPkcs1(data, signature, verifyCert);
    }


    public String SZG_signFile(String filePath) throws HashException, RsaSignException, Base64Exception {
        return secEng.signFile(filePath);
    }


    public boolean SZG_verifySignedFile(String verifyCert, String filePath, String signature) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
        // Unlike SZG_verifySignedData, the file variant keeps the certificate first in the engine
        // call too.
        return secEng.verifySignedFile(verifyCert, filePath, signature);
    }


    public String SZG_secretSegment(String secretMain, int m, int n, int keyLength) throws SecretSegmentException {
        return secEng.secretSegment(secretMain, m, n, keyLength);
    }


    public String SZG_secretRecovery(String secretSharing) throws SecretRecoveryException {
        return secEng.secretRecovery(secretSharing);
    }


    public String SZG_encryptData(String key, String data) throws EncryptDataException, IOException, Base64Exception {
        return secEng.encryptData(key, data);
    }


    public String SZG_decryptData(String key, String encryptedData) throws DecryptDataException, Base64Exception, IOException {
        return secEng.decryptData(key, encryptedData);
    }


    public boolean SZG_encryptFile(String key, String filePath, String encryptedDataFilePath) throws Base64Exception, EncryptDataException {
        // Success or failure comes back as the engine's boolean, while other errors arrive as the
        // declared exceptions; both paths are passed on as given.
        return secEng.encryptFile(key, filePath, encryptedDataFilePath);
    }


    public boolean SZG_decryptFile(String key, String encryptedDataFile, String decryptedDataFile) throws Base64Exception, DecryptDataException {
        return secEng.decryptFile(key, encryptedDataFile, decryptedDataFile);
    }


    public String SZG_pubKeyEncrypt(String userCert, String message) throws Base64Exception, GetCertInfoException, RsaEncryptException {
        // Swaps the arguments: the wrapper takes the recipient certificate first, the engine takes
        // the message first.
        return secEng.pubKeyEncrypt(message, userCert);
    }

    public String SZG_priKeyDecrypt(String data) throws Base64Exception, RsaDecryptException {
        // Takes no certificate, only the data, so the key used for decryption is chosen inside the
        // engine.
        return secEng.priKeyDecrypt(data);
    }

    /**
     * The wrapper keeps no data of its own; what this adds lives in its application's engine, where
     * SZG_signAll and SZG_verifySignAll of every wrapper for that application see it.
     */
    public boolean SZG_addSignFile(String filePath) {
        return secEng.addSignFile(filePath);
    }


    public boolean SZG_addSignString(String stringData) {
        // Adds to the same engine-held collection as SZG_addSignFile, so strings and files added
        // in any order are seen by SZG_signAll.
        return secEng.addSignString(stringData);
    }


    /**
     * Clears the data added through any wrapper for this wrapper's application.
     */
    public void SZG_clearAllSignData() {
        secEng.clearAllSignData();
    }


    public String SZG_signAll() throws RsaSignException, Base64Exception, NoSuchAlgorithmException {
        // The collection is kept in the engine and never reset by the wrapper, so call
        // SZG_clearAllSignData before starting a new batch, or data from earlier additions is
        // signed as well.
        return secEng.signAll();
    }


    public boolean SZG_verifySignAll(String verifyCert, String signature) throws Base64Exception, GetCertInfoException, RsaVerifySignException, NoSuchAlgorithmException {
        // The certificate comes first here and in the engine call; the signature is checked
        // against the data currently added for this application.
        return secEng.verifySignAll(verifyCert, signature);
    }


    public String SZG_getTotalTsReq() throws TsException, Base64Exception, NoSuchAlgorithmException {
        return secEng.getTotalTsReq();
    }


    public String SZG_signDataPkcs7(String data) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception {
        return secEng.signDataPkcs7(data);
    }


    public boolean SZG_verifySignedDataPkcs7(String signedData) throws Base64Exception, Pkcs7VerifySignException {
        return secEng.verifySignedDataPkcs7(signedData);
    }

    public String SZG_getP7SignDataInfo(String signedData, int type) throws Pkcs7DecodeException, Base64Exception {
        return secEng.getP7SignDataInfo(signedData, type);
    }


    public String SZG_encodeP7EnvelopedData(String userCert, String data) throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException {
        return secEng.encodeP7EnvelopedData(userCert, data);
    }


    public String SZG_decodeP7EnvelopedData(String encryptedData) throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException {
        return secEng.decodeP7EnvelopedData(encryptedData);
    }

    /**
     * pkcs#7签名并制作数字信封
     * @param userCert 接收方证书
     * @param data 原文
     */
    public String SZG_encodeP7SignAndEnvelopData(String userCert, String data) throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException {
        return secEng.encodeP7SignAndEnvelopData(userCert, data);
    }


    public String SZG_decodeP7SignAndEnvelopData(String data) throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException {
        return secEng.decodeP7SignAndEnvelopData(data);
    }


    public String SZG_signDataXML(String data) throws XmlSignException {
        return secEng.signDataXML(data);
    }


    public boolean SZG_verifySignedDataXML(String xmlSignedData) throws XmlVerifySignException {
        return secEng.verifySignedDataXML(xmlSignedData);
    }


    public String SZG_getXMLSignatureInfo(String xmlSignedData, int type) throws GetXMLSignInfoException, JDOMException {
        // The int type is narrowed with a cast because the engine takes a short; values outside
        // -32768 to 32767 wrap, so 65537 would arrive as 1.
        return secEng.getXMLSignatureInfo(xmlSignedData, (short) type);
    }


    public String SZG_createTimeStampRequest(String hashAlgorithm) throws HashException, TsException, Base64Exception {
        return secEng.createTimeStampRequest(hashAlgorithm);
    }


    public String SZG_createTimeStampResponse(String tsRequestData) throws Base64Exception, TsException {
        return secEng.createTimeStampResponse(tsRequestData);
    }


    public boolean SZG_verifyTimeStamp(String tsRequestData, String tsResponseData) throws Base64Exception, TsException, HashException {
        // Takes both the original request and the response, unlike SZG_getTimeStampInfo, which
        // reads only the response.
        return secEng.verifyTimeStamp(tsRequestData, tsResponseData);
    }


    public String SZG_getTimeStampInfo(String tsResponseData, int type) throws Base64Exception, TsException, ParseException {
        return secEng.getTimeStampInfo(tsResponseData, type);
    }


    public String SZG_base64Encode(byte[] data) throws Base64Exception {
        // The Base64 helpers are instance methods because they forward through secEng, so they
        // need a wrapper from SZG_getInstance.
        return secEng.Base64Encode(data);
    }


    public byte[] SZG_base64Decode(String data) throws Base64Exception {
        return secEng.Base64Decode(data);
    }

    /**
     * 计算字符串的摘要
     */
    public String SZG_hash_string(String data) throws HashException, Base64Exception {
        return secEng.BJS_HashString(data);
    }

}

/*
 * Runs a command-line demonstration: it sets the configuration root from the first argument or a
 * default directory, gets the wrapper for application "demo", then prints results of certificate
 * validation, raw and PKCS#7 signing with verification, a 2-of-3 secret split and a time-stamp
 * request and response round trip.
 */
package cn.org.bjca.security.szg;

/**
 * 示例：设置配置文件目录，取得应用的实例并输出几项功能的结果（配置文件见README）
 */
public class SzgExample {
	public static void main(String[] args) throws Exception {
		// The root path is set before SZG_getInstance, as in the test, where the instance reads
		// its configuration from that root.
		SecurityEngineDeal.SZG_setRootPath(args.length > 0 ? args[0] : "/usr/BJCAROOT");
		SecurityEngineDeal szg = SecurityEngineDeal.SZG_getInstance("demo");
		String cert = szg.SZG_getServerCertificate();
		System.out.println("应用: " + szg.SZG_getApplicationName() + "，证书合法: " + szg.SZG_validateCert(cert));
		String signed = szg.SZG_signData("hello");
		System.out.println("验签: " + szg.SZG_verifySignedData(cert, "hello", signed));
		System.out.println("秘密分割(2/3): " + szg.SZG_secretSegment("hello", 2, 3, 128));
		String p7 = szg.SZG_signDataPkcs7("hello");
		System.out.println("PKCS#7验签: " + szg.SZG_verifySignedDataPkcs7(p7) + "，原文: " + szg.SZG_getP7SignDataInfo(p7, 1));
		szg.SZG_addSignString("hello");
		String request = szg.SZG_getTotalTsReq();
		String response = szg.SZG_createTimeStampResponse(request);
		System.out.println("时间戳: " + szg.SZG_getTimeStampInfo(response, 1) + "，验证: " + szg.SZG_verifyTimeStamp(request, response));
	}
}

/*
 * Prints a few results from the default SecurityEngineDeal instance: the holder and validity of
 * its own certificate, a random value, and a PKCS#1 signature with its check. The hash is taken
 * through the static SecurityEngine method.
 */
package cn.org.bjca.security;

/**
 * 示例：取得实例并输出几项功能的结果（配置文件见README）
 */
public class SecurityEngineExample {
	public static void main(String[] args) throws Exception {
		SecurityEngineDeal deal = SecurityEngineDeal.getInstance();
		String cert = deal.getServerCertificate();
		System.out.println("证书持有者: " + deal.getCertInfo(cert, 17));
		System.out.println("证书合法: " + deal.validateCert(cert));
		System.out.println("随机数: " + deal.genRandom(16));
		String signed = deal.signDataPkcs1("hello");
		System.out.println("签名: " + signed);
		// Here the arguments go in the order certificate, data, signature.
		System.out.println("验签: " + deal.verifySignedDataPkcs1(cert, "hello", signed));
		// BJS_Hash is static, so no engine instance is needed.
		System.out.println("SHA1: " + SecurityEngine.BJS_Hash("hello"));
	}
}

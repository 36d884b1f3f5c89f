/*
 * Checked exception that carries a message; the tests expect verifySignedDataXML to throw it for
 * input that is not XML.
 */
package cn.org.bjca.exception;

public class XmlVerifySignException extends Exception {

	public XmlVerifySignException(String message) {
		super(message);
	}
}

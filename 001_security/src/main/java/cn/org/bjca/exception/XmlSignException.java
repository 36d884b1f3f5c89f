/*
 * Checked exception whose one constructor passes a caller's message to Exception.
 */
package cn.org.bjca.exception;

public class XmlSignException extends Exception {

	public XmlSignException(String message) {
		super(message);
	}
}

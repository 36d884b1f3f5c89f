/*
 * Checked exception whose one constructor passes its message straight to Exception.
 */
package cn.org.bjca.exception;

public class GetXMLSignInfoException extends Exception {

	public GetXMLSignInfoException(String message) {
		super(message);
	}
}

/*
 * Checked exception that carries a caller's message; the tests expect setSignMethod and
 * setEncryptMethod to throw it for a name they reject.
 */
package cn.org.bjca.exception;

public class AlgorithmNotFoundException extends Exception {

	public AlgorithmNotFoundException(String message) {
		super(message);
	}
}

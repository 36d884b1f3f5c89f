/*
 * Checked exception with no message or cause, built only through the implicit constructor.
 */
package cn.org.bjca.exception;

public class Pkcs7VerifySignException extends Exception {
}

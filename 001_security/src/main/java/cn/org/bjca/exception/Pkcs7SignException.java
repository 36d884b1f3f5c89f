/*
 * Checked exception with no members, so a caller gets no message or cause from it.
 */
package cn.org.bjca.exception;

public class Pkcs7SignException extends Exception {
}

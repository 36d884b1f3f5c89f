/*
 * Checked exception with only the implicit constructor, so instances carry no message.
 */
package cn.org.bjca.exception;

public class Pkcs7EncodeException extends Exception {
}

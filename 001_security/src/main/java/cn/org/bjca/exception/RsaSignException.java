/*
 * Checked exception built only through the implicit constructor, so it holds no message.
 */
package cn.org.bjca.exception;

public class RsaSignException extends Exception {
}

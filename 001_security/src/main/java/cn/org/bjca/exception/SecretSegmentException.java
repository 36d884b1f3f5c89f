/*
 * Checked exception with only the implicit constructor, so instances carry no message.
 */
package cn.org.bjca.exception;

public class SecretSegmentException extends Exception {
}

/*
 * Checked exception with only the implicit constructor, so instances carry no message or cause.
 */
package cn.org.bjca.exception;

public class AppNotfoundException extends Exception {
}

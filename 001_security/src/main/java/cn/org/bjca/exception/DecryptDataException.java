/*
 * Checked exception without a message, built only through the implicit no-argument constructor.
 */
package cn.org.bjca.exception;

public class DecryptDataException extends Exception {
}

/*
 * Checked exception without a message, with only the implicit no-argument constructor.
 */
package cn.org.bjca.exception;

public class RandomNumberException extends Exception {
}

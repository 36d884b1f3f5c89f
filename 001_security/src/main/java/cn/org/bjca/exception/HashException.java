/*
 * Checked exception with no members, so instances carry neither message nor cause.
 */
package cn.org.bjca.exception;

public class HashException extends Exception {
}

/*
 * Checked exception with no members, so a caller gets no message or cause from it.
 */
package cn.org.bjca.exception;

public class TsException extends Exception {
}

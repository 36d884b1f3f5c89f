/*
 * Checked exception with no members of its own, so it carries neither message nor cause.
 */
package cn.org.bjca.exception;

public class RsaDecryptException extends Exception {
}

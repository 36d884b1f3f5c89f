/*
 * Checked exception with no members, so thrown instances hold no message or cause.
 */
package cn.org.bjca.exception;

public class Pkcs7DecodeEnvelopeException extends Exception {
}

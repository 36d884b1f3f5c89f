/*
 * Stand-in for jdom's JDOMException, which 003_szg names only in throws clauses.
 */
package bjca.org.jdom;

public class JDOMException extends Exception {
}

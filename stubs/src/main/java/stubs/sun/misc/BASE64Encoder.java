/*
 * Stand-in for sun.misc.BASE64Encoder, which Java 9 and later no longer ship.
 * Only the member the engine calls; the work is done by java.util.Base64.
 */
package stubs.sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}

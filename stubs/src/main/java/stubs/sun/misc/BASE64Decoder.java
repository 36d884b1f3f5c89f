/*
 * Stand-in for sun.misc.BASE64Decoder, which Java 9 and later no longer ship.
 * Only the member the engine calls; the work is done by java.util.Base64,
 * whose MIME decoder skips the line breaks that Base64 certificates carry.
 */
package stubs.sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		return Base64.getMimeDecoder().decode(data);
	}
}

/*
 * Request with command id 2 that must carry no fields. isValid rejects it if any field is present.
 * isReplyValid accepts only a non-null reply whose command id is 130 and which passes its own
 * isValid. The static factory builds the request with null fields, and the trace texts come from
 * the two-step let scheme at class load.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

import java.util.Vector;

public class Adsap2ClearCertificatesRequest extends Adsap2Message {
	private final static String[] MESSAGES;
	static {
		MESSAGES = new String[] {
				Adsap2ClearCertificatesRequest.let(Adsap2ClearCertificatesRequest.let("")),
				Adsap2ClearCertificatesRequest.let(Adsap2ClearCertificatesRequest.let("")),
				Adsap2ClearCertificatesRequest.let(Adsap2ClearCertificatesRequest.let("")),
				Adsap2ClearCertificatesRequest.let(Adsap2ClearCertificatesRequest.let("")),
				Adsap2ClearCertificatesRequest.let(Adsap2ClearCertificatesRequest.let("")),
				Adsap2ClearCertificatesRequest.let(Adsap2ClearCertificatesRequest.let("")),
				Adsap2ClearCertificatesRequest.let(Adsap2ClearCertificatesRequest.let("")),
				Adsap2ClearCertificatesRequest.let(Adsap2ClearCertificatesRequest.let("")), };
	}

	protected Adsap2ClearCertificatesRequest() {
		// Command id 2 is the id that AbstractAdsap2RequestHandler.handleRequest dispatches to
		// handleClearCertificatesRequest.
		super(2, null);
	}
	protected Adsap2ClearCertificatesRequest(Vector fields) {
		super(2, fields);
	}
	@Override
	public boolean isValid() {
		// A field count of 1 or more makes the request invalid, so handleRequest would throw
		// ExceptionRequestFailed for it.
		if (getNumberOfFields() > 0) {
			Trace.logError(MESSAGES[0], MESSAGES[1]);
			return false;
		}
		return true;
	}
	@Override
	public boolean isReplyValid(Adsap2Message reply) {
		Trace.logInfo(MESSAGES[7], MESSAGES[6]);
		if (reply == null) {
			Trace.logError(MESSAGES[3], MESSAGES[2]);
			return false;
		}
		// A reply with any other id, for example 2, is logged along with that id and rejected
		// before reply.isValid is ever called.
		if (reply.getCommandId() != 130) {
			Trace.logError(MESSAGES[5], MESSAGES[4] + reply.getCommandId());
			return false;
		}
		// Once the id matches, the result depends only on the reply's own validation.
		return reply.isValid();
	}
	public static Adsap2ClearCertificatesRequest createClearCertificatesRequest() {
		return new Adsap2ClearCertificatesRequest();
	}
	private static char[] let(String string) {
		char[] result = string.toCharArray();
		// XORs with 0x24 only when the input is a single character; other lengths pass through
		// unchanged.
		if( result.length == 1 ) result[0] ^= 0x24;
		return result;
	}
	// Decodes an obfuscated message string with a repeating five-value XOR key.
	private static String let(char[] chars) {
		char[] result = chars;
		// The key cycles with period five, so index 6 gives 6 % 5 = 1 and is XORed with 79.
		for(int i=0,m=result.length;i<m;i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 23;
				break;
			case 1:
				key = 79;
				break;
			case 2:
				key = 111;
				break;
			case 3:
				key = 6;
				break;
			default:
				key = 36;
				break;
			}
			result[i] = (char)(result[i] ^ key);
		}
		String string = new String(result).intern();
		return string;
	}
}

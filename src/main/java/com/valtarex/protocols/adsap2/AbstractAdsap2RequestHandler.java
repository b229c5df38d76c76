/*
 * Base request handler that checks each incoming Adsap2Message and sends it to a per-command hook.
 * handleRequest rejects a null or invalid message with ExceptionRequestFailed, then switches on
 * command ids 1 to 4 and casts the message to the matching request type before calling the hook.
 * Any other id raises ExceptionNotSupported. The default hooks build their replies from the value
 * 256, and getCertificates returns null, so subclasses override only the commands they support.
 * Trace texts are built once at class load through the two let overloads.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

public abstract class AbstractAdsap2RequestHandler implements InterfaceAdsap2RequestHandler {
	private final static String[] MESSAGES;
	static {
		MESSAGES = new String[] {
				AbstractAdsap2RequestHandler.let(AbstractAdsap2RequestHandler.let("")),
				AbstractAdsap2RequestHandler.let(AbstractAdsap2RequestHandler.let("")),
				AbstractAdsap2RequestHandler.let(AbstractAdsap2RequestHandler.let("")),
				AbstractAdsap2RequestHandler.let(AbstractAdsap2RequestHandler.let("")),
				AbstractAdsap2RequestHandler.let(AbstractAdsap2RequestHandler.let("")),
				AbstractAdsap2RequestHandler.let(AbstractAdsap2RequestHandler.let("")),
				AbstractAdsap2RequestHandler.let(AbstractAdsap2RequestHandler.let("")),
				AbstractAdsap2RequestHandler.let(AbstractAdsap2RequestHandler.let("")), };
	}

	@Override
	public X509Certificate[] getCertificates(String session) {
		// Returns null rather than an empty array unless a subclass overrides this.
		return null;
	}

	@Override
	public void serverStopped() {
		Trace.logInfo(MESSAGES[1], MESSAGES[0]);
	}

	@Override
	public Adsap2Message handleRequest(String session, Adsap2Message message) throws ExceptionRequestFailed,
			ExceptionNotSupported {
		Adsap2StatusReply reply;
		// The null check must come before isValid, or the isValid call would throw
		// NullPointerException.
		if (message == null) {
			Trace.logError(MESSAGES[2], MESSAGES[5]);
			throw new ExceptionRequestFailed();
		}
		if (!message.isValid()) {
			Trace.logError(MESSAGES[7], MESSAGES[3]);
			throw new ExceptionRequestFailed();
		}
		// Each cast assumes the message's concrete class matches its command id; if they disagree,
		// a ClassCastException escapes instead of the declared exceptions.
		switch (message.getCommandId()) {
		case 1:
			reply = handleSetCertificatesRequest(session, (Adsap2SetCertificatesRequest) message);
			break;
		case 2:
			reply = handleClearCertificatesRequest(session, (Adsap2ClearCertificatesRequest) message);
			break;
		case 3:
			reply = handlePreAuthorizeRequest(session, (Adsap2PreauthorizeRequest) message);
			break;
		case 4:
			reply = handleAuthorizeRequest(session, (Adsap2AuthorizeRequest) message);
			break;
		default:
			// The unknown id is appended to the logged text, so for example id 5 is traced before
			// ExceptionNotSupported is thrown.
			Trace.logError(MESSAGES[6], MESSAGES[4] + message.getCommandId());
			throw new ExceptionNotSupported();
		}
		return reply;
	}

	protected Adsap2StatusReply handleSetCertificatesRequest(String session, Adsap2SetCertificatesRequest request)
			throws ExceptionRequestFailed {
		// Ignores session and request and returns a reply built from 256; the other default hooks
		// below follow the same pattern.
		return Adsap2StatusReply.createSetCertificatesReply(256);
	}

	protected Adsap2StatusReply handleClearCertificatesRequest(String session, Adsap2ClearCertificatesRequest request)
			throws ExceptionRequestFailed {
		return Adsap2StatusReply.createClearCertificatesReply(256);
	}

	protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String session, Adsap2PreauthorizeRequest request)
			throws ExceptionRequestFailed {
		return Adsap2PreauthorizeReply.createPreauthorizeReply(256);
	}

	protected Adsap2AuthorizeReply handleAuthorizeRequest(String session, Adsap2AuthorizeRequest request)
			throws ExceptionRequestFailed {
		return Adsap2AuthorizeReply.createAuthorizeReply(256);
	}
	/**
	 * Only a one-character input is XORed with 0x9; empty or longer strings are returned as plain
	 * char arrays, and let(char[]) then applies the position-dependent key.
	 */
	private static char[] let(String string) {
		char[] result = string.toCharArray();
		if( result.length == 1 ) result[0] ^= 0x9;
		return result;
	}
	// Decodes an obfuscated message string with a repeating five-value XOR key.
	private static String let(char[] chars) {
		// Works in place on the given array, with the key repeating every five positions, so index
		// 7 gives 7 % 5 = 2 and is XORed with 28.
		char[] result = chars;
		for(int i=0,m=result.length;i<m;i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 119;
				break;
			case 2:
				key = 28;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 9;
				break;
			}
			result[i] = (char)(result[i] ^ key);
		}
		// Interning returns the pooled canonical String, so equal texts share one instance.
		String string = new String(result).intern();
		return string;
	}
}

package com.valtarex.lib.exceptions;

import java.io.IOException;

/**
 * Thrown when a request to a peer, a service or the platform fails.
 */
public class ExceptionRequestFailed extends IOException {
	public ExceptionRequestFailed() {
		super();
	}
}

/*
 * A RemoteException carrying only a message, constructible only inside this package.
 */
package com.melsanor.docrender.renderengine;

import java.rmi.RemoteException;

public class ProcessingException extends RemoteException {
	ProcessingException(String s) {
		super(s);
	}
}

/*
 * Stand-in for the phone's SMS API (JSR-120, javax.wireless.messaging), with only the members
 * the game calls, so the game compiles and loads in MicroEmulator. MicroEmulator has no "sms"
 * connection: Connector.open("sms://...") fails there, so every purchase answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * JSR-120 also has BINARY_MESSAGE, newMessage with an address, receive and setMessageListener;
 * this stub has none of them.
 */
public interface MessageConnection extends Connection
{
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException, InterruptedIOException;
}

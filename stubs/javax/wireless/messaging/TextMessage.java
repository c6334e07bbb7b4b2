/*
 * Stand-in for the phone's SMS API (JSR-120, javax.wireless.messaging), with only the members
 * the game calls, so the game compiles and loads in MicroEmulator. MicroEmulator has no "sms"
 * connection: Connector.open("sms://...") fails there, so every purchase answers unpaid.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
	/**
	 * JSR-120 also declares getPayloadText, which this stub lacks.
	 */
	void setPayloadText(String data);
}

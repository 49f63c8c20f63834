/*
 * Callbacks for a call-state receiver, of which RingOnIncomingCall invokes only callStart and
 * callEnded.
 */
package com.quavalia.ringhandling;

public interface RingOnIncomingCallListener
{
	public void callStart();
	public void callEnded();
	public void successfullyFindNumber();
	public void successfullyFindMsgContent();
}

/*
 * Callback told which receiver fired and whether the screen just turned on.
 */
package com.lorlavan.quavalia.ScreenOnOffBroadCast;

public interface ScreenOnOffBroadCastListener {
	void screenOnOff(ScreenOnOffBroadCast broadCast,boolean isScreenOn);
}

/*
 * Declares the lighting operations an accessory can offer: on/off status, brightness, colour, hue,
 * saturation and colour temperature, each as setters, getters and send methods. Every method is
 * declared to throw NoSuchMethodException, so each caller, even of a getter, must catch it or pass
 * it on.
 */
package com.tutk.SmartHome.dev.Accessory;

public interface LightingAPI {
	void setLight(int isOnOff, int timer, int type, int dataLength) throws NoSuchMethodException;
	void sendChangeColorTemperature(int progress) throws NoSuchMethodException;
	void setColorTemperature(int kelvin) throws NoSuchMethodException;
	int getColorTemperature() throws NoSuchMethodException;
	void setColor(int rgb) throws NoSuchMethodException;
	int getColor() throws NoSuchMethodException;
	int getHue() throws NoSuchMethodException;
	int getHueAngle() throws NoSuchMethodException;
	/**
	 * These two send methods return an int, unlike the other send methods, which are void.
	 */
	int sendEditColor() throws NoSuchMethodException;
	int sendEditColorHue(int rgb) throws NoSuchMethodException;
	void sendChangeBrightness(int progress) throws NoSuchMethodException;
	void setBrightness(int percent) throws NoSuchMethodException;
	int getBrightness() throws NoSuchMethodException;
	int getSaturation() throws NoSuchMethodException;
	void sendChangeColorSaturation(int progress) throws NoSuchMethodException;
	void sendChangeLightingOpenStatus(int status) throws NoSuchMethodException;
	void setLightingOpenStatus(int status) throws NoSuchMethodException;
	int getLightingOpenStatus() throws NoSuchMethodException;
}

package net.lorronix.android.irplus.entities;

import java.io.Serializable;

/**
 * One remote button. equals and hashCode stay Object's, so buttons are told apart by identity.
 */
public class DButton implements Serializable {
	public String buttonLabel;
	/**
	 * Empty rather than null, so a button tag without text still yields a code that can be trimmed.
	 */
	public String infraredCode = "";

	public int backgroundColor;
	public int labelColor;
	public float labelSize;

	/**
	 * Number of columns the button takes; buttons built without setting it take one.
	 */
	public int span = 1;
	public int repeat = 0;
	public boolean isMacro = false;

	/**
	 * left, top, right, bottom; null keeps the padding of the view.
	 */
	public int[] padding;

	/**
	 * Base64 encoded image shown on the button, or null.
	 */
	public String bitmap;
	public int bitmapHeight = 0;

	public String voiceCommand;

	/**
	 * Must stay fixed, or stored devices fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3261749182760385412L;
}

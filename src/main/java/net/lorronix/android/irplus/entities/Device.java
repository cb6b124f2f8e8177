package net.lorronix.android.irplus.entities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable so stored devices can be read back; readObject fills in fields that older streams
 * lack.
 */
public class Device implements Serializable {
	public String deviceName;
	public IRCodeFormat format;
	public int columns;

	public String repeatmask;
	public String metadata;

	public int PRE_BITS = 0;
	public int BITS = 0;

	public int ONE_PULSE = 0;
	public int ONE_SPACE = 0;
	public int ZERO_PULSE = 0;
	public int ZERO_SPACE = 0;

	public int HEADER_PULSE = 0;
	public int HEADER_SPACE = 0;

	public int GAP_PULSE = 0;
	public int GAP_SPACE = 0;


	public int toggleBitPosition = -1;
	public char toggleBitStatus = '0';
	public String toggleBitType = "";

	public int frequency = 38000;
	public int repeat = 1;
	public int repeatgap = 40000;

	public boolean repeatheader = false;
	public List<DButton> buttons = new ArrayList<DButton>();

	public int rowSplit = -1;

	/**
	 * Must stay fixed, or streams written earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7504798635491610063L;
	@SuppressWarnings("unused")
	private int versionCode = 322; // used for handling backward compatibility for new fields introduced in new versions

	/**
	 * backward compatibility for new fields introduced
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// read default implementation steps ahead of setting custom values
		in.defaultReadObject();

		// scale ratio
		if (this.versionCode < 217)
			this.scaleRatio = new Device().scaleRatio;

		// room name
		if (this.versionCode < 222)
			this.roomName = new Device().roomName;

		// the filled-in fields are current now, so the next save is no longer an old stream
		this.versionCode = new Device().versionCode;
	}

	/**
	 * Flips between '0' and '1'; any other value is left as it is.
	 */
	public void doToggleBit() {
		if (toggleBitStatus == '0')
			toggleBitStatus = '1';
		else if (toggleBitStatus == '1')
			toggleBitStatus = '0';
	}

	/**
	 * Field initializers do not run on deserialization, so a field absent from the stream comes
	 * back as 0. readObject restores the default 1 when versionCode is below 217.
	 */
	public float scaleRatio = 1;

	public String hw_button_power_label = "";
	public String hw_button_volup_label = "";
	public String hw_button_voldown_label = "";

	/**
	 * Restored to "" by readObject for streams with versionCode below 222; otherwise it would read
	 * back as null.
	 */
	public String roomName = "";

	/*
	 * returns reference to DButton object if found, otherwise returns null
	 */
	public DButton getButtonByLabel(String blabel) {
		// A null label finds nothing instead of throwing.
		if (blabel == null)
			return null;

		for (DButton b : buttons)
			if (blabel.equals(b.buttonLabel))
				return b;
		return null;
	}

	/**
	 * returns reference to DButton object if found and it is not a macro button otherwise returns null case-insensitivity for html/resourcefile based custom scenes with different case in caption of
	 * button like PLAY and play
	 */
	public DButton getNonMacroButtonByLabel(String blabel) {
		// Matches ignoring case and skips macro buttons. Both blabel and every buttonLabel must be
		// non-null.
		for (DButton b : buttons)
			if (blabel.toLowerCase().equals(b.buttonLabel.toLowerCase()) && b.isMacro == false)
				return b;
		return null;
	}

}

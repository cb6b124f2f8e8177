package app.mivator;

import java.io.File;
import java.util.Locale;

/**
 * The Class FileFilters holds static file filters to be used by other classes.
 */
public abstract class FileFilters {

	/**
	 * Gets a file extension.
	 *
	 * @param file the file
	 * @return the file extension
	 */
	private static String getFileExtension(File file) {
		String extension = "";
		// The last dot is used, so "a.tar.conf" gives "conf". A name without a dot gives an empty
		// extension, which matches no filter.
		int i = file.getName().lastIndexOf('.');
		if (i >= 0) extension = file.getName().substring(i + 1);
		// Lowercasing with a fixed locale makes "IRPLUS" match on every device locale, including
		// Turkish.
		return extension.toLowerCase(Locale.ENGLISH);
	}
	
	/**
	 * Checks if file is IR+ database or XML file.
	 *
	 * @param file the file
	 * @return true, if is XML or IRPlus file
	 */
	public static boolean isXmlOrIrplus(File file) {
		return (getFileExtension(file).equals("xml") || getFileExtension(file).equals("irplus"));
	}
	
	/**
	 * Checks if is conf file.
	 *
	 * @param file the file
	 * @return true, if is conf file
	 */
	public static boolean isConfFile(File file) {
		return (getFileExtension(file).equals("conf") || getFileExtension(file).equals("cf") || getFileExtension(file).equals("lirc"));
	}

}

/*
 * Loads infrared device definitions and app state for an Android app. Device XML comes from
 * bundled assets under ircodes/, from a single file, or from a directory scan that also hands LIRC
 * config files to WinLircParser. Every XML path ends in parseDevice, which builds one Device and
 * its DButton list with a pull parser. App state (device list, settings, timers, disclaimer flag
 * and other named files) is stored as Java-serialized objects in the app's private files. Most
 * readers and writers catch every exception, so failures show up as null, false or a write that
 * silently did not happen.
 */
package app.mivator;

import android.content.Context;
import android.content.res.AssetManager;

import app.xml.AssetTag;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

import app.crypto.Codec;
import app.crypto.CipherUtil;
import app.crypto.DecodingObjectInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.common.ProtocolConstants;
import app.xml.ButtonTag;
import app.xml.DeviceTag;
import app.xml.MultiTag;
import app.xml.XmlAttributes;
import app.codec.IrCodeConverter;
import app.remote.UiHelper;

public class DeviceStore {

    /**
     * Used to open, write and delete app-private files and to show parse errors as toasts.
     */
    private Context context;
    private AssetManager assets;
    /**
     * Sorted cache of the asset folder names under ircodes, filled by listBrands. It is returned
     * directly, so every caller shares this same mutable set.
     */
    private Set brandNames = new TreeSet();

    public DeviceStore(Context context) {
        this.context = context;
        this.assets = context.getAssets();
    }

    /**
     * Fallback reader for irplus.db that goes through DecodingObjectInputStream instead of a plain
     * ObjectInputStream. readDevices calls it only after the plain read fails, and its exceptions
     * propagate to that caller.
     */
    private Object readLegacyDevices() throws IOException, ClassNotFoundException {
        FileInputStream in = context.openFileInput("irplus.db");
        ObjectInputStream obs = new DecodingObjectInputStream(in);
        Object obj = obs.readObject();
        obs.close();

        return obj;
    }

    /**
     * Opens an asset path and parses it with the given label replacements. parseDevice calls it
     * when an XML file points at another asset. An open or close failure gives null, and parse
     * errors are handled inside parseDevice.
     */
    private Device loadAssetDevice(String fileName, final Map buttonReplacements) {
        try {
            final InputStream in = assets.open(fileName);
            final Device device = parseDevice(in, buttonReplacements);
            in.close();
            return device;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Private method for parsing IR and button data into DButton objects
     *
     * @param is The InputStream of the XML device file
     * @param buttonReplacements Map of button labels and replacements
     * @return A fully populated Device object, or null on error
     */
    private Device parseDevice(
        final InputStream is,
        final Map buttonReplacements) {
        // Replacements collected from an asset tag for the referenced file. It is a fresh map for
        // each parse, so the caller's buttonReplacements are not passed on to that file.
        final Map subs = new HashMap();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the stream itself.
            parser.setInput(is, null);
            int event = parser.getEventType();
            Device device = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        final String name = parser.getName();

                        if (name.equalsIgnoreCase(ProtocolConstants.ROOT_TAG)) {
                            // The root tag must come before any DeviceTag, MultiTag or ButtonTag
                            // element. Otherwise those branches hit a null device, and the parse
                            // returns null.
                            device = new Device();
                        } else if (name.equalsIgnoreCase(AssetTag.getTagName())) {
                            // Asset references are relative to ircodes/, so an ASSET value of
                            // Sony/TV.xml opens ircodes/Sony/TV.xml.
                            final String assetName = "ircodes/" + XmlAttributes.read(parser, AssetTag.ASSET);

                            // Check for replacements
                            final String replaces = parser.getAttributeValue(null, "replaces");

                            if (replaces != null) {
                                // The attribute holds pairs separated by ';', each written as
                                // label|replacement. For example PWR|Power;VOL|Volume maps PWR to
                                // Power and VOL to Volume. A pair without '|' throws on pair[1],
                                // and the outer catch then returns null.
                                final String[] replacementSet = replaces.split(";");
                                final int length = replacementSet.length;

                                for (int index = 0; index < length; index++) {
                                    final String pair[] = replacementSet[index].split("\\|");

                                    subs.put(pair[0], pair[1]);
                                }
                            }

                            // An asset tag ends this parse. The referenced file's result replaces
                            // anything built so far, and the rest of this document is never read.
                            return loadAssetDevice(assetName, subs);
                        } else if (name.equalsIgnoreCase(DeviceTag.getTagName())) {
                            final String mft = (String)XmlAttributes.read(parser, DeviceTag.MANUFACTURER);
                            // deviceName first gets the model alone. A non-empty manufacturer
                            // turns it into manufacturer - model, so Sony and RM1 give Sony - RM1.
                            final String mdl = device.deviceName = (String)XmlAttributes.read(parser, DeviceTag.MODEL);

                            if (!mft.isEmpty())
                                device.deviceName = mft + " - " + mdl;

                            // Each cast must match the type XmlAttributes.read yields for that
                            // key. A ClassCastException lands in the outer catch, and the whole
                            // parse returns null.
                            device.format  = (IRCodeFormat)XmlAttributes.read(parser, DeviceTag.FORMAT);
                            device.metadata  = (String)XmlAttributes.read(parser, DeviceTag.METADATA);
                            device.columns = (Integer)XmlAttributes.read(parser, DeviceTag.COLUMNS);
                            device.frequency = (Integer)XmlAttributes.read(parser, DeviceTag.FREQUENCY);
                            device.PRE_BITS = (Integer)XmlAttributes.read(parser, DeviceTag.PRE_BITS);
                            device.BITS = (Integer)XmlAttributes.read(parser, DeviceTag.BITS);
                            device.ONE_PULSE = (Integer)XmlAttributes.read(parser, DeviceTag.ONE_PULSE);
                            device.ONE_SPACE = (Integer)XmlAttributes.read(parser, DeviceTag.ONE_SPACE);
                            device.ZERO_PULSE = (Integer)XmlAttributes.read(parser, DeviceTag.ZERO_PULSE);
                            device.ZERO_SPACE = (Integer)XmlAttributes.read(parser, DeviceTag.ZERO_SPACE);
                            device.HEADER_PULSE = (Integer)XmlAttributes.read(parser, DeviceTag.HEADER_PULSE);
                            device.HEADER_SPACE = (Integer)XmlAttributes.read(parser, DeviceTag.HEADER_SPACE);
                            device.GAP_PULSE = (Integer)XmlAttributes.read(parser, DeviceTag.GAP_PULSE);
                            device.GAP_SPACE = (Integer)XmlAttributes.read(parser, DeviceTag.GAP_SPACE);
                            device.repeat = (Integer)XmlAttributes.read(parser, DeviceTag.REPEAT);
                            device.repeatgap = (Integer)XmlAttributes.read(parser, DeviceTag.REPEATGAP);
                            device.repeatheader = (Boolean)XmlAttributes.read(parser, DeviceTag.REPEATHEADER);
                            device.repeatmask = (String)XmlAttributes.read(parser, DeviceTag.REPEATMASK);
                            device.rowSplit = (Integer)XmlAttributes.read(parser, DeviceTag.ROW_SPLIT);
                            device.scaleRatio = (Float)XmlAttributes.read(parser, DeviceTag.SCALE_RATIO);

                            // Toggle bit attributes
                            final String tMask = (String)XmlAttributes.read(parser, DeviceTag.TOGGLE_BIT_MASK);

                            // A toggle mask takes precedence over an explicit position. The mask
                            // is converted using device.BITS, so BITS has to be read before this
                            // point, as it is above.
                            if (tMask != null)
                                device.toggleBitPosition = IrCodeConverter.indexOfOne(tMask, device.BITS);
                            else
                                device.toggleBitPosition = (Integer)XmlAttributes.read(parser, DeviceTag.TOGGLE_BIT_POSITION);
                            device.toggleBitType = (String)XmlAttributes.read(parser, DeviceTag.TOGGLE_BIT_TYPE);
                        } else if (name.equalsIgnoreCase(MultiTag.getTagName())) {
                            // Both defaults stay if the reads throw. Label size is read first, so
                            // a failure there also leaves span at 1 even when MULTIPLE is present.
                            float size = 12; // Default span label size
                            int span = 1; // Default span of one element

                            try {
                                size = (Float)XmlAttributes.read(parser, ButtonTag.LABEL_SIZE);
                                span = (Integer)XmlAttributes.read(parser, MultiTag.MULTIPLE);
                            } catch (Exception e) {
                            }

                            // A multi tag adds a blank spacer button: empty label and code, zero
                            // colours, and the chosen label size and span.
                            DButton button = new DButton();
                            button.buttonLabel = "";
                            button.infraredCode = "";
                            button.backgroundColor = 0;
                            button.labelColor = 0;
                            button.labelSize = size;
                            button.span = span;

                            device.buttons.add(button);

                        } else if (name.equalsIgnoreCase(ButtonTag.getTagName())) {
                            String buttonLabel = (String)XmlAttributes.read(parser, ButtonTag.LABEL);

                            // A missing label becomes a random UUID, so each unlabelled button
                            // still gets its own label, and that label never matches a replacement
                            // key.
                            if (buttonLabel == null)
                                buttonLabel = UUID.randomUUID().toString();

                            // If button label replacements are used in layout
                            if (!buttonReplacements.isEmpty() && buttonReplacements.get(buttonLabel) != null)
                                buttonLabel = (String)buttonReplacements.get(buttonLabel);

                            final DButton button = new DButton();
                            button.buttonLabel = buttonLabel;
                            button.labelColor = (Integer)XmlAttributes.read(parser, ButtonTag.LABEL_COLOR);
                            button.backgroundColor = (Integer)XmlAttributes.read(parser, ButtonTag.BG_COLOR);
                            final int fill = (Integer)XmlAttributes.read(parser, ButtonTag.FILL_COLOR);

                            // A fill color overrides both label and background colors
                            if (fill != 0) {
                                button.labelColor = fill;
                                button.backgroundColor = fill;
                            }

                            // The autosize lookup below receives the label after replacement, so
                            // the replacement text decides the size, not the original label.
                            final float size = (Float)XmlAttributes.read(parser, ButtonTag.LABEL_SIZE);

                            // Check for autosize
                            if(size == -1.0f)
                                button.labelSize = UiHelper.textSizeFor(buttonLabel);
                            else
                                button.labelSize = size;

                            button.repeat = (Integer)XmlAttributes.read(parser, ButtonTag.REPEAT);
                            button.span = (Integer)XmlAttributes.read(parser, ButtonTag.SPAN);
                            button.isMacro = (Boolean)XmlAttributes.read(parser, ButtonTag.MACRO);
                            button.padding = (int[])XmlAttributes.read(parser, ButtonTag.PADDING);
                            button.bitmap = (String)XmlAttributes.read(parser, ButtonTag.BITMAP);
                            button.bitmapHeight = (Integer)XmlAttributes.read(parser, ButtonTag.BITMAP_HEIGHT);
                            button.voiceCommand = (String)XmlAttributes.read(parser, ButtonTag.VOICE_COMMAND);

                            // The IR code is the text content of the button tag
                            if (parser.next() == XmlPullParser.TEXT)
                                button.infraredCode = parser.getText().replaceAll("\\s+"," ").trim().replaceAll("(\\r|\\n|\\t)", "");

                            device.buttons.add(button);
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        // Parsing stops at the closing root tag. Any content after it is
                        // ignored.
                        if (parser.getName().equalsIgnoreCase(ProtocolConstants.ROOT_TAG))
                            return device;
                    }
                    break;
                }

                // Advances one event per iteration. getEventType then re-reads it so the loop
                // condition can see END_DOCUMENT.
                parser.next();
                event = parser.getEventType();
            }

            // This is reached when the document ends without a closing root tag. It returns
            // whatever was built, which is null if no root tag was seen.
            return device;
        } catch (final Exception e) {
            // Any failure, including a tag seen before the root tag or a bad attribute, shows its
            // message as a toast when a context exists and then yields null.
            if (context != null)
                UiHelper.showToast(context, e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Deletes a file from the app-private files directory.
     */
    public void deleteNamedFile(final String filename) {
        context.deleteFile(filename);
    }

    /**
     * Returns the file names in the manufacturer's asset folder with ".xml" removed, sorted by the
     * TreeSet. An I/O error gives an empty set. replace removes every ".xml" occurrence in a name,
     * not just a trailing one.
     */
    public Set listModels(String manufacturer) {
        final Set models = new TreeSet();

        try {
            String mftDir = manufacturer;

            // Two manufacturer names list another brand's folder: ICAN lists ircodes/ADB and
            // EASYONE lists ircodes/SETONE. This mapping is applied only here.
            if (mftDir.equals("ICAN"))
                mftDir = "ADB";

            if (mftDir.equals("EASYONE"))
                mftDir = "SETONE";

            final List files = Arrays.asList(assets.list("ircodes/" + mftDir));

            for (Iterator model = files.iterator(); model.hasNext(); )
                models.add(((String)model.next()).replace(".xml", ""));
        } catch (IOException e) {
        }

        return models;
    }

    public Set listBrands() {
        // The assets are listed only while the set is empty. An I/O error or an empty folder
        // leaves it empty, so the next call tries again.
        if (brandNames.isEmpty()) {
            try {
                final String brands[] = assets.list("ircodes");
                brandNames.addAll(Arrays.asList(brands));
            } catch (IOException e) {
            }
        }

        return brandNames;
    }

    /**
     * Reads noads.db as a serialized Object[]. A missing file, bad content or another stored type
     * all give null.
     */
    public Object[] readNoAds() {
        try {
            FileInputStream in = context.openFileInput("noads.db");
            ObjectInputStream obs = new ObjectInputStream(in);
            return (Object[])obs.readObject();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * First tries a plain deserialization of irplus.db, then the decoding reader in
     * readLegacyDevices, and returns null if both fail. writeDevices writes the plain form, so
     * after a save the first attempt is the one that succeeds.
     */
    public List readDevices() {
        try {
            FileInputStream in = context.openFileInput("irplus.db");
            ObjectInputStream obs = new ObjectInputStream(in);
            Object obj = obs.readObject();
            obs.close();

            return (List) obj;
        } catch (Exception e) {
        }

        try {
            return (List) readLegacyDevices();
        } catch (Exception ioe) {
        }

        return null;
    }

    /**
     * Reads whatever writeSettings stored, or gives null if the file is missing or cannot be
     * deserialized.
     */
    public Object readSettings() {
        try {
            FileInputStream in = context.openFileInput("settings.db");
            ObjectInputStream obs = new ObjectInputStream(in);
            Object obj = obs.readObject();
            obs.close();

            return obj;
        } catch (Exception e) {
        }

        return null;
    }

    public byte[] readAsset(String assetName) {
        try {
            InputStream stream = assets.open(assetName);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            // read until the end: available() and a single read may cover only part of it
            while ((n = stream.read(chunk)) != -1)
                buffer.write(chunk, 0, n);
            stream.close();
            // Returns the whole asset as bytes, or null on any error.
            return buffer.toByteArray();
        } catch (Exception e) {}

        return null;
    }

    public Object readCache() {
        try {
            // Deserializes a byte array from the bundled asset internal/cache.db. It passes that
            // array, with a reversed string, to CipherUtil.decrypt and then runs the result
            // through Codec.decode. Any failure on the way gives null.
            byte[] bytes = (byte[])new ObjectInputStream(assets.open("internal/cache.db")).readObject();
            return Codec.decode(CipherUtil.decrypt(new StringBuffer("AES/ECB/PKCS5Padding").reverse().toString(), bytes));
        } catch (Exception e) {}

        return null;
    }

    /**
     * Loads a bundled device definition from a manufacturer's asset directory
     *
     * @param manufacturer The manufacturer directory
     * @param fileName The device file name without extension
     * @return A fully populated Device object
     */
    public Device loadDevice(String manufacturer, String fileName) {
        try {
            // For manufacturer Sony and fileName TV this opens ircodes/Sony/TV.xml.
            final String path = "ircodes/" + manufacturer + "/" + fileName + ".xml";
            final InputStream in = assets.open(path);
            final Device device = parseStream(in);
            in.close();
            // Parenthesised parts and one following space are removed from the name set by the
            // parser. For example "Sony - TV (old) X" becomes "Sony - TV X". A file that fails to
            // parse gives null.
            if (device != null)
                device.deviceName = (manufacturer + " - " + fileName).replaceAll("\\(.*?\\) ?", "");
            return device;
        } catch (final IOException e) {
            return null;
        }
    }

    /**
     * Parses a device definition from an XML stream
     *
     * @param stream The stream target
     * @return A fully populated Device object
     */
    public Device parseStream(final InputStream stream) {
        // Parses with an empty replacement map, so the label-replacement lookup in parseDevice is
        // skipped.
        return parseDevice(stream, new HashMap());
    }

    /**
     * Method which takes an XML file and loads it into memory
     *
     * @param file The target file
     * @return A fully populated Device object
     */
    public Device loadFileDevice(final File file) {
        try {
            // Gives null if the file cannot be opened or closed. Parse failures also give null,
            // through parseDevice.
            final InputStream in = new BufferedInputStream(new FileInputStream(file));
            final Device device = parseStream(in);
            in.close();
            return device;
        } catch (final IOException e) {
            return null;
        }
    }

    /**
     * Loads the XML and LIRC device files found in a directory.
     * @return A List of Device objects
     */
    public List listDevices(final String importDir) {
        final List devices = new ArrayList();
        final List xmlFiles = new ArrayList();
        final List lircFiles = new ArrayList();
        // listFiles gives null when the path is not a readable directory, and the check below
        // covers that case.
        final File[] fileList = new File(importDir).listFiles();

        if (fileList != null && fileList.length > 0) {
            for (final File file : fileList) {
                // A file that passes both filters is put in both lists and can yield two devices.
                if (FileFilters.isXmlOrIrplus(file))
                    xmlFiles.add(file);

                if (FileFilters.isConfFile(file))
                    lircFiles.add(file);
            }
        }

        // XML files are loaded before LIRC files, so all XML devices come first in the result.
        // Files that give null are skipped.
        for (final File file : (List<File>) xmlFiles) {
            if (file != null) {
                final Device device = loadFileDevice(file);

                if (device != null)
                    devices.add(device);
            }
        }

        for (final File file : (List<File>) lircFiles) {
            if (file != null) {
                final Device device = WinLircParser.parseFile(file);

                if (device != null)
                    devices.add(device);
            }
        }

        return devices;
    }

    /**
     * Returns the stored flag, or false when disclaimer.db is missing or unreadable.
     */
    public boolean readDisclaimer() {
        try {
            FileInputStream in = context.openFileInput("disclaimer.db");
            ObjectInputStream obs = new ObjectInputStream(in);
            Boolean bl = (Boolean)obs.readObject();
            obs.close();

            return bl;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Generic counterpart of writeObjectFile. It gives null on any failure, so a stored null
     * cannot be told apart from a missing file.
     */
    public Object readObjectFile(String fileName) {
        try {
            FileInputStream in = this.context.openFileInput(fileName);
            ObjectInputStream obs = new ObjectInputStream(in);
            Object obj = obs.readObject();
            obs.close();
            return obj;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Reads whatever writeTimers stored, or gives null on any failure.
     */
    public Object readTimers() {
        try {
            FileInputStream in = context.openFileInput("timers.db");
            ObjectInputStream obs = new ObjectInputStream(in);
            Object obj = obs.readObject();
            obs.close();

            return obj;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Replaces irplus.db in private mode with a plain serialization, the form readDevices tries
     * first. Errors are swallowed, so callers cannot tell whether the save happened.
     */
    public void writeDevices(Object objects) {
        try {
            FileOutputStream out = context.openFileOutput("irplus.db", Context.MODE_PRIVATE);
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(objects);
            obs.close();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces settings.db. Any failure is swallowed, the same as in the other writers.
     */
    public void writeSettings(Object o) {
        try {
            FileOutputStream out = context.openFileOutput("settings.db", Context.MODE_PRIVATE);
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(o);
            obs.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes one serialized object under the given private file name, which readObjectFile reads
     * back.
     */
    public void writeObjectFile(Object obj, String fileName) {
        try {
            FileOutputStream out = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(obj);
            obs.close();
        } catch (Exception e) {
        }
    }

    /**
     * The array is written as a single object, so one readObject with an Object[] cast reads it
     * back, as readNoAds does.
     */
    public void writeObjectArray(Object[] objArray, String fileName) {
        try {
            FileOutputStream out = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject((Object) objArray);
            obs.close();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other writers, it takes any File path and lets IOException reach the caller.
     * getBytes uses the platform default charset.
     */
    public void writeTextFile(String text, File textFile) throws IOException {
        FileOutputStream fileOutput = new FileOutputStream(textFile);
        fileOutput.write(text.getBytes());
        fileOutput.close();
    }

    /**
     * Replaces timers.db, the file readTimers reads back.
     */
    public void writeTimers(Object o) {
        try {
            FileOutputStream out = context.openFileOutput("timers.db", Context.MODE_PRIVATE);
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(o);
            obs.close();
        } catch (Exception e) {
        }
    }

    /**
     * The boolean is boxed to a Boolean when written, which matches the cast in readDisclaimer.
     */
    public void writeDisclaimer(boolean b) {
        try {
            FileOutputStream out = context.openFileOutput("disclaimer.db", Context.MODE_PRIVATE);
            ObjectOutputStream obs = new ObjectOutputStream(out);
            obs.writeObject(b);
            obs.close();
        } catch (Exception e) {
        }

    }
}

/*
 * Loads game assets and localized strings from packed resource files and caches them. A resource
 * id packs an item index into its low 15 bits and a packed file number from bit 16 up, and its top
 * bit marks an item stored in its own file. init reads the offset table from r0 and decodes each
 * image and raw blob in table order, so getBytes can keep one stream open and only skip forward;
 * it then loads the string offset table of the chosen language. Strings are read through a second
 * shared stream with a cursor, so reading them in ascending order avoids reopening the file.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    
    /**
     * Only used as the receiver for getClass().getResourceAsStream; created once in init.
     */
    static private ResourceLoader instance = null;
    /**
     * Absolute byte offsets read from the start of r0: entries 0 to 60 are images, 61 to 69 are
     * raw blobs, and getSize reads index 70 plus a file number as that packed file's end offset. A
     * negative entry holds the negated size of an item kept in its own file, and a zero entry
     * marks an item that starts a new packed file.
     */
    static private int[] resourceOffsets;
    /**
     * Absolute byte offsets of the 171 strings within the current language file, filled by
     * loadLanguage.
     */
    static private int[] stringOffsets;
    
    /**
     * Byte position that resourceStream has reached in file resourceName, or -2 when no stream may
     * be reused and the next read must reopen.
     */
    static private int readPosition = -2;
    static private DataInputStream resourceStream;
    static private String resourceName;
    
    /**
     * Index of the string that stringStream is positioned at, or -2 when the stream must be
     * reopened.
     */
    static private int stringIndex = -2;
    static private DataInputStream stringStream;
    
    static private Image[] images;
    /**
     * Slot n caches item 61 + n; images are cached by item number.
     */
    static private byte[][] rawData;
    
    static private String[] languageNames;
    static private String[] languageCodes;
    /**
     * Number of the l file that strings are read from; changed only when loadLanguage succeeds.
     */
    static private int languageIndex = 0;
    
    /**
     * When set, getLanguageNames lists only language files 0 and 5 instead of the platform's
     * native ones.
     */
    public static boolean altLanguageMode = false;
    
    private ResourceLoader() {
    }
    
    public static void init() {
        
        if (instance == null) {
            instance = new ResourceLoader();
        }
        
        // Any exception in this block is swallowed, so a failure partway leaves later images,
        // blobs or the string table unloaded.
        try {
            int counter;
            InputStream resourceInputStream;
            
            resourceName = "r0";
            resourceInputStream = instance.getClass().getResourceAsStream(resourceName);
            resourceStream = new DataInputStream(resourceInputStream);
            
            resourceOffsets = new int[71];
            for (counter = 0; counter < resourceOffsets.length; counter++) {
                resourceOffsets[counter] = resourceStream.readInt();
            }
            // 71 ints of 4 bytes leave the stream at byte 284; recording this lets the first
            // getBytes skip forward on this same stream instead of reopening r0.
            readPosition = resourceOffsets.length * 4;
            
            // Items are visited in table order, and a zero offset starts the next packed file, so
            // each id gets its file number in bits 16 and up; for example, after one zero offset,
            // item 40 becomes 40 | (1 << 16) and is read from r1.
            int currentFile = 0;
            
            images = new Image[61];
            for (counter = 0; counter < 61; counter++) {
                if (resourceOffsets[counter] < 0) {
                    continue;
                }
                if (resourceOffsets[counter] == 0) {
                    currentFile++;
                }
                // images[counter] is still null here, so getImage reads and decodes the bytes
                // rather than returning a cached image.
                images[counter] = getImage(counter | (currentFile << 16));
            }
            
            rawData = new byte[9][];
            for (counter = 61; counter < 70; counter++) {
                if (resourceOffsets[counter] < 0) {
                    continue;
                }
                if (resourceOffsets[counter] == 0) {
                    currentFile++;
                }
                // getBytes never stores into rawData itself; this assignment is what fills the
                // cache.
                rawData[counter - 61] = getBytes(counter | (currentFile << 16));
            }
            
            // negative offsets mark resources stored in their own files
            for (counter = 0; counter < 61; counter++) {
                if (resourceOffsets[counter] >= 0) {
                    continue;
                }
                // The top bit makes getBytes open the file named by the bare item number, such as
                // "12", and take its size from the negated offset.
                images[counter] = getImage(counter | 0x80000000);
            }
            
            for (counter = 61; counter < 70; counter++) {
                if (resourceOffsets[counter] >= 0) {
                    continue;
                }
                rawData[counter - 61] = getBytes(counter | 0x80000000);
            }
            
            // The string stream has not been positioned for the new table, so the cursor is reset
            // before the language loads.
            stringIndex = -2;
            stringOffsets = new int[171];
            // Setting 2 is used as the number of the l file to load.
            loadLanguage(MenuStore.getSetting(2));
            
            // Language 0 maps to label group 0 and any other language n maps to group n + 4; for
            // example, language 2 gives group 6.
            int labelGroup;
            if (MenuStore.getSetting(2) == 0) {
                labelGroup = MenuStore.getSetting(2);
            } else {
                labelGroup = MenuStore.getSetting(2) + 4;
            }
            GameMIDlet.getGameMidlet().gameMenu.setPurchaseLabels(labelGroup);
            
            MenuStore.setSetting(4, 0);
            
        } catch (Exception err) {
            
        }
        
    }
    
    /**
     * Returns an item's bytes from the rawData cache when present, otherwise reads them from the
     * item's file; returns null for id -1. A packed item is read by skipping forward on the open
     * resourceStream when possible, and otherwise through a fresh stream from openStream.
     */
    public static byte[] getBytes(int bytenumber) {
        
        byte[] arrayToReturn = null;
        
        if (bytenumber != -1) {
            
            // Only items 61 and up have a raw cache slot; images are cached as decoded Image
            // objects instead.
            if ((bytenumber & 0x7fff) >= 61) {
                arrayToReturn = rawData[(bytenumber & 0x7fff) - 61];
            }
            
            if (arrayToReturn == null) {
                
                try {
                    
                    DataInputStream streamToRead;
                    
                    int filenumber = (bytenumber & 0x7fffffff) >> 16;
                    
                    // Reuse needs a live cursor, the same packed file, an item not behind the
                    // cursor, and a packed item; for example, a cursor at 5000 and an item offset
                    // of 5300 skip 300 bytes.
                    if (readPosition != -2 && resourceOffsets[bytenumber & 0x7fff] >= readPosition && resourceName.equals("r" + filenumber) && (bytenumber & 0x80000000) == 0) {
                        
                        resourceStream.skipBytes(resourceOffsets[bytenumber & 0x7fff] - readPosition);
                        streamToRead = resourceStream;
                        
                    } else {
                        
                        // The old stream cannot seek backwards or change file, so it is closed
                        // before openStream starts at the item.
                        if (resourceStream != null) {
                            
                            resourceStream.close();
                            resourceStream = null;
                            
                        }
                        
                        // Recorded even for stand-alone items; their readPosition of -2 set below
                        // still blocks reuse.
                        resourceName = "r" + filenumber;
                        streamToRead = openStream(bytenumber);
                        
                    }
                    
                    arrayToReturn = new byte[getSize(bytenumber)];
                    
                    streamToRead.readFully(arrayToReturn);
                    
                    // A packed stream stays open as resourceStream with its cursor just past this
                    // item, ready for the next item in offset order; a stand-alone file's stream
                    // is closed instead.
                    if ((bytenumber & 0x80000000) == 0) {
                        
                        readPosition = resourceOffsets[bytenumber & 0x7fff] + arrayToReturn.length;
                        resourceStream = streamToRead;
                        
                    } else {
                        
                        readPosition = -2;
                        streamToRead.close();
                        
                    }
                    
                } catch (Exception err) {
                    
                }
                
            }
        }
        
        return arrayToReturn;
    }
    
    /**
     * Returns a stream starting at the item's first byte, owned by the caller. It is a memory
     * stream over cached raw data when present, otherwise the stand-alone file named by the item
     * number, or packed file r<n> skipped to the item's offset. Returns null for id -1.
     */
    public static DataInputStream openStream(int streamnumber) {
        
        DataInputStream streamToReturn = null;
        
        if (streamnumber != -1) {
            
            try {
                
                if ((streamnumber & 0x7fff) >= 61) {
                    
                    int byteNumber = (streamnumber & 0x7fff) - 61;
                    
                    if (rawData[byteNumber] != null) {
                        streamToReturn = new DataInputStream(new ByteArrayInputStream(rawData[byteNumber]));
                    }
                    
                }
                
                if (streamToReturn == null) {
                    
                    String nameOfFileToOpen;
                    
                    if ((streamnumber & 0x80000000) != 0) {
                        nameOfFileToOpen = "" + (streamnumber & 0x7fff);
                    } else {
                        nameOfFileToOpen = "r" + ((streamnumber & 0x7fffffff) >> 16);
                    }
                    InputStream resourceInputStream = instance.getClass().getResourceAsStream(nameOfFileToOpen);
                    
                    streamToReturn = new DataInputStream(resourceInputStream);
                    
                    if ((streamnumber & 0x80000000) == 0) {
                        streamToReturn.skipBytes(resourceOffsets[streamnumber & 0x7fff]);
                    }
                    
                }
                
            } catch (Exception e) {
                
            }
            
        }
        
        // The shared cursor no longer describes a stream that getBytes may reuse, so it is
        // cleared.
        readPosition = -2;
        return streamToReturn;
        
    }
    
    /**
     * Returns the image cached by init, or else decodes getBytes output with Image.createImage
     * without storing it; yields null for id -1 or when the bytes are missing or do not decode.
     */
    public static Image getImage(int imagenumber) {
        
        Image imageToReturn = null;
        
        if (imagenumber != -1) {
            
            if ((imageToReturn = images[imagenumber & 0x7fff]) == null) {
                
                byte[] bytesofimage = getBytes(imagenumber);
                
                try {
                    imageToReturn = Image.createImage(bytesofimage, 0, bytesofimage.length);
                } catch (Exception err) {
                    
                }
            }
        }
        
        return imageToReturn;
    }
    
    /**
     * A packed item's size is the distance to the next non-negative offset, skipping stand-alone
     * entries; for example, offsets 1000, -500 and 1800 for items 3, 4 and 5 give item 3 800
     * bytes. When that next offset is not larger, as with a zero that starts a new file, or the
     * scan reaches 70, the end offset at index 70 plus the file number is used instead.
     */
    private static int getSize(int fileNumber) {
        
        int size = 0;
        
        if (fileNumber != -1) {
            
            int itemNumber = fileNumber & 0x7fff;
            
            if ((fileNumber & 0x80000000) == 0) {
                
                int pos = itemNumber + 1;
                
                while (resourceOffsets[pos] < 0) {
                    pos++;
                }
                
                if (pos < 70 && resourceOffsets[pos] > resourceOffsets[itemNumber]) {
                    size = resourceOffsets[pos] - resourceOffsets[itemNumber];
                } else {
                    size = resourceOffsets[70 + ((fileNumber & 0x7fffffff) >> 16)] - resourceOffsets[itemNumber];
                }
                
            } else {
                
                // A stand-alone item stores its size negated, so -1200 means 1200 bytes.
                size = -resourceOffsets[itemNumber];
                
            }
        }
        
        return size;
    }
    
    /**
     * Closing both streams and setting both cursors to -2 makes the next getBytes or getString
     * reopen its file.
     */
    public static void closeStreams() {
        
        try {
            
            if (resourceStream != null) {
                readPosition = -2;
                resourceStream.close();
                resourceStream = null;
            }
            
            if (stringStream != null) {
                stringIndex = -2;
                stringStream.close();
                stringStream = null;
            }
            
        } catch (Exception err) {
        }
        
    }
    
    /**
     * Builds the language list once by opening l0, l1 and so on until one is missing; each file
     * begins with a code string and then a name string. Later calls return the cached array.
     */
    public static String[] getLanguageNames() {
        
        if (languageNames == null) {
            
            Vector names = new Vector();
            Vector codes = new Vector();
            
            try {
                
                InputStream resourceInputStream;
                int i = 0;
                
                // Number of leading language files that count as native: platform 7 or 9 gives 2,
                // and any other platform gives 1.
                int lastNativeLanguage = 1;
                
                if (GameMIDlet.getGameMidlet().getPlatform() == 6) {
                    
                    lastNativeLanguage = 1;
                    
                } else if (GameMIDlet.getGameMidlet().getPlatform() == 7) {
                    
                    lastNativeLanguage = 2;
                    
                } else if (GameMIDlet.getGameMidlet().getPlatform() == 9) {
                    
                    lastNativeLanguage = 2;
                    
                }
                
                // An IOException ends the scan but keeps the entries collected so far.
                while ((resourceInputStream = instance.getClass().getResourceAsStream("l" + i)) != null) {
                    
                    stringStream = new DataInputStream(resourceInputStream);
                    
                    // Normal mode keeps files below lastNativeLanguage, and alternate mode keeps
                    // only files 0 and 5; skipped files are still opened, so numbering continues.
                    if (!altLanguageMode ? i < lastNativeLanguage : (i == 0 || i == 5)) {
                        codes.addElement(stringStream.readUTF());
                        names.addElement(stringStream.readUTF());
                    }
                    
                    stringStream.close();
                    stringStream = null;
                    i++;
                    
                }
                
            } catch (IOException err) {
                
            }
            
            languageNames = new String[names.size()];
            for (int i = 0; i < languageNames.length; i++) {
                languageNames[i] = (String)names.elementAt(i);
            }
            
            languageCodes = new String[codes.size()];
            for (int i = 0; i < languageCodes.length; i++) {
                languageCodes[i] = ((String)codes.elementAt(i)).substring(0, 2);
            }
            
            // stringStream was borrowed for the scan and is now closed, so the string cursor must
            // not be reused.
            stringIndex = -2;
        }
        
        return languageNames;
    }
    
    /**
     * Returns the number of the first l file whose code shares its first two characters with the
     * microedition.locale property, so "de-DE" matches a code beginning "de". Returns -1 when the
     * property is absent or nothing matches.
     */
    public static int findLocaleIndex() {
        
        int localeIndex = -1;
        
        try {
            
            InputStream resourceInputStream;
            int index = 0;
            String locale;
            
            if ((locale = System.getProperty("microedition.locale")) != null) {
                
                while ((resourceInputStream = instance.getClass().getResourceAsStream("l" + index)) != null) {
                    
                    stringStream = new DataInputStream(resourceInputStream);
                    
                    String currentLocale = stringStream.readUTF();
                    
                    stringStream.close();
                    stringStream = null;
                    
                    if (currentLocale.substring(0, 2).equals(locale.substring(0, 2))) {
                        localeIndex = index;
                        break;
                    }
                    
                    index++;
                }
            }
            
            // stringStream was borrowed for the scan, so the next getString must reopen the
            // language file.
            stringIndex = -2;
        } catch (Exception err) {
            
        }
        
        return localeIndex;
    }
    
    /**
     * Switches strings to file l<lng> by reading its 171-entry offset table; when the file is
     * absent nothing changes, so the previous language stays in effect.
     */
    public static void loadLanguage(int lng) {
        
        try {
            
            InputStream resourceInputStream;
            if ((resourceInputStream = instance.getClass().getResourceAsStream("l" + lng)) == null) {
                return;
            }
            
            stringStream = new DataInputStream(resourceInputStream);
            
            // skip the language header before the offset table
            stringStream.skipBytes(7);
            stringStream.readUTF();
            
            for (int i = 0; i < stringOffsets.length; i++) {
                stringOffsets[i] = stringStream.readInt();
            }
            
            // The stream sits past the table rather than at a string, so the cursor is invalidated
            // and the first getString reopens the file.
            stringIndex = -2;
            languageIndex = lng;
            
        } catch (Exception e) {
            
        }
    }
    
    /**
     * Replaces only the first match and returns source unchanged when itemToReplace is absent.
     */
    private static String replaceFirst(String source, String itemToReplace, String replacement) {
        
        int firstOccurence;
        
        if ((firstOccurence = source.indexOf(itemToReplace)) >= 0) {
            return source.substring(0, firstOccurence) + replacement + source.substring(firstOccurence + itemToReplace.length());
        }
        
        return source;
    }
    
    /**
     * Synchronized like getFormattedString, because both move the shared string stream and cursor.
     */
    public synchronized static String getString(int stringnumber) {
        return getFormattedString(stringnumber, null);
    }
    
    /**
     * Reads string stringnumber through the shared stream, skipping forward when the cursor is at
     * or before it and otherwise reopening the language file at the string's absolute offset. For
     * example, after string 10 is read the cursor is 11, so asking for 14 skips offsets[14] -
     * offsets[11] bytes, while asking for 5 reopens. Returns null for -1.
     */
    public synchronized static String getFormattedString(int stringnumber, String[] values) {
        
        String stringToReturn = null;
        
        if (stringnumber != -1) {
            
            try {
                
                if (stringIndex != -2 && stringnumber >= stringIndex) {
                    stringStream.skipBytes(stringOffsets[stringnumber] - stringOffsets[stringIndex]);
                } else {
                    InputStream resourceInputStream;
                    
                    if (stringStream != null) {
                        stringStream.close();
                        stringStream = null;
                    }
                    
                    resourceInputStream = instance.getClass().getResourceAsStream("l" + languageIndex);
                    stringStream = new DataInputStream(resourceInputStream);
                    
                    stringStream.skipBytes(stringOffsets[stringnumber]);
                    
                }
                
                stringToReturn = stringStream.readUTF();
                
                // String 170 is the last in the table, so no following position is kept and the
                // next read reopens.
                if (stringnumber < 170) {
                    stringIndex = stringnumber + 1;
                } else {
                    stringIndex = -2;
                }
                
                // One value fills "%U"; several values fill "%0U", "%1U" and so on by position,
                // each only at its first occurrence.
                if (values != null) {
                    
                    if (values.length == 1) {
                        stringToReturn = replaceFirst(stringToReturn, "%U", values[0]);
                    } else {
                        for (int i = 0; i < values.length; i++) {
                            stringToReturn = replaceFirst(stringToReturn, "%" + i + "U", values[i]);
                        }
                    }
                    
                }
                
            } catch (Exception err) {
                
            }
        }
        
        return stringToReturn;
        
    }
    
}

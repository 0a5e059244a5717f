/*
 * Keeps localized tables in static fields filled from a binary resource. getString loads the
 * default table on first use and returns an empty string while loading fails, trying again on each
 * later call because loaded stays false. load opens a resource and passes it to readTable, which
 * reads the strings, key/value pairs and word groups in that order, and then reads the locale
 * settings only when a table had already been loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds localized strings in static tables read from a resource stream. The first getString() loads
 * "/en.loc" on demand.
 */
public final class StringTable {

  private static short[][] offsets;
  private static String[][] groups;
  private static String[] strings;
  private static String[] keys;
  private static String[] values;
  private static boolean loaded;
  private static boolean loadFailed;
  public static String extraThird = null;
  public static String extraSecond = null;
  public static String extraFirst = null;
  public static String extraTag = null;
  public static String unknownText = "?";
  public static char perMilleSign = '\u2030';
  public static char percentSign = '%';
  public static char groupSeparator = ',';
  public static char decimalSeparator = '.';
  public static char decimalPoint = '.';
  public static char zeroDigit = '0';
  public static char minusSign = '-';
  public static String localeName = "English";
  public static String localeCode = "en";

  private static void loadDefault() {
    try {
      load("/en.loc");
      loaded=true;
      loadFailed=false;
    } catch (IOException ioe) {
      loadFailed=true;
    }
  }

  /**
   * Get a localized string
   * 
   * @param code the index in the table
   * @return the string
   */
  public static final String getString(int code) {
    if (!loaded) {
      loadDefault();
      if (loadFailed) {
        return "";
      }
    }
    // A code outside 0 to strings.length - 1 throws ArrayIndexOutOfBoundsException.
    return strings[code];
  }

  public static void load(String filename) throws IOException {
    // filename.getClass() is String.class, so a path with a leading slash resolves from the
    // resource root; a missing resource becomes an IOException.
    InputStream is = filename.getClass().getResourceAsStream(filename);
    if (is == null) {
      throw new IOException();
    }
    try {
      readTable(new DataInputStream(is));
    } finally {
      // Each table is assigned as soon as it is complete, so a read failure partway leaves earlier
      // tables replaced and later ones unchanged; the stream is closed either way.
      is.close();
    }
  }

  public static void readTable(DataInputStream dis) throws IOException {
    // The format starts with an int count and then that many UTF strings, indexed by getString's
    // code.
    int len = dis.readInt();
    String[] newStrings = new String[len];
    for (int i = 0; i < newStrings.length; i++) {
      newStrings[i] = dis.readUTF();
    }
    strings = newStrings;

    String[] newKeys;
    String[] newValues;
    len = dis.readInt();
    newKeys = new String[len];
    newValues = new String[len];
    for (int i = 0; i < newKeys.length; i++) {
      newKeys[i] = dis.readUTF();
      newValues[i] = dis.readUTF();
    }
    keys = newKeys;
    values = newValues;

    len = dis.readInt();
    String[][] newGroups = new String[len][];
    short[][] newOffsets = new short[len][];
    for (int s = 0; s < newGroups.length; s++) {
      // Each group has an unsigned-byte word count (0 to 255), the words, then one unsigned-byte
      // offset fewer than there are words, each widened to short.
      len = dis.readUnsignedByte();
      String[] words = new String[len];
      for (int i = 0; i < words.length; i++) {
        words[i] = dis.readUTF();
      }
      short[] offsetTable = new short[len - 1];
      for (int i = 0; i < offsetTable.length; i++) {
        offsetTable[i] = (short) dis.readUnsignedByte();
      }
      newGroups[s] = words;
      newOffsets[s] = offsetTable;
    }
    offsets = newOffsets;
    groups = newGroups;

    // The locale block is read only when a table was loaded earlier, so the first default load
    // stops after the groups.
    if (loaded) {
      localeCode = dis.readUTF();
      localeName = dis.readUTF();
      minusSign = dis.readChar();
      zeroDigit = dis.readChar();
      decimalPoint = dis.readChar();
      decimalSeparator = dis.readChar();
      groupSeparator = dis.readChar();
      percentSign = dis.readChar();
      perMilleSign = dis.readChar();
      unknownText = dis.readUTF();
      String tag = dis.readUTF();
      // An empty tag means no extra strings follow, and the three extras are reset to null.
      if (tag.length() > 0) {
        extraTag = tag;
        extraFirst = dis.readUTF();
        extraSecond = dis.readUTF();
        extraThird = dis.readUTF();
      } else {
        extraTag = null;
        extraFirst = null;
        extraSecond = null;
        extraThird = null;
      }
    }
    loaded=true;
    loadFailed=false;
  }
}

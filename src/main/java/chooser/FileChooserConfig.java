package chooser;

/** What a FileChooserDialog lets the user pick. */
public class FileChooserConfig {

    public static final int MODE_FILE = 0;
    public static final int MODE_DIRECTORY = 1;

    /** MODE_FILE or MODE_DIRECTORY. */
    public int selectionMode = MODE_FILE;
}

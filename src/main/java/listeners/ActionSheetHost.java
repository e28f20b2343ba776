package listeners;

/** A screen that hosts the detail sheets; their info tile shows its large-size warning. */
public interface ActionSheetHost {

    /** The premium offer for files over the free size limit. */
    void showLargeSizeWarning();
}

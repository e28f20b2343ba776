package models;

/** A section title in the apps list (ApplicationsAdapter view type 2). */
public class HeaderItem {

    private final String text;

    public HeaderItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

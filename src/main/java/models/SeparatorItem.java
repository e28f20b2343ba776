package models;

/** A marker row between list sections; the row before it shows no divider. */
public class SeparatorItem {
}

/* Stand-in for the client's string list item: a caption with its tag. */
package com.quaneria.base.string;

public class StringListItem {
    private final String text;
    private final String tag;

    public StringListItem(String text, String tag) {
        this.text = text;
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }
}

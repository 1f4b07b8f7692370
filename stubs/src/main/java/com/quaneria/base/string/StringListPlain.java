/* Stand-in for the client's plain string list: the items of an enumeration list "Caption~tag|Caption~tag". */
package com.quaneria.base.string;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringListPlain implements Iterable<StringListItem> {
    private final List<StringListItem> items = new ArrayList<>();

    /** Parses "Caption~tag|Caption~tag"; an item without '~' is its own tag. */
    public StringListPlain(String slist) {
        if (slist != null && !slist.isEmpty())
            for (String entry : slist.split("\\|")) {
                int tilde = entry.indexOf('~');
                items.add(tilde < 0 ? new StringListItem(entry, entry)
                        : new StringListItem(entry.substring(0, tilde), entry.substring(tilde + 1)));
            }
    }

    /** The number of items. */
    public int d() {
        return items.size();
    }

    @Override
    public Iterator<StringListItem> iterator() {
        return items.iterator();
    }
}

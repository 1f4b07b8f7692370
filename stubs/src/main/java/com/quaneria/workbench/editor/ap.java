/* Stand-in for the client's property editor helpers: the enumeration list of a screen property. */
package com.quaneria.workbench.editor;

import com.quaneria.base.markers.GtEnumeratedItemList;
import com.quaneria.base.string.StringListPlain;
import com.quaneria.orlang.model.bf;
import com.quaneria.orlang.model.bg;
import com.quaneria.workbench.wp.WPDefinition;

import java.util.StringJoiner;

public final class ap {
    private ap() {
    }

    /**
     * The enumeration of a (dotted) property of the screen: its @GtEnumeratedItemList, else the constants of its
     * enum type; null when it has none.
     */
    public static StringListPlain b(WPDefinition<?> wp, String propertyPath) {
        bf property = new bg(wp).a(propertyPath);
        if (property == null)
            return null;
        GtEnumeratedItemList list = property.annotation(GtEnumeratedItemList.class);
        if (list != null)
            return new StringListPlain(list.a());
        if (!property.e.isEnum())
            return null;
        StringJoiner items = new StringJoiner("|");
        for (Object constant : property.e.getEnumConstants())
            items.add(((Enum<?>) constant).name() + "~" + ((Enum<?>) constant).name());
        return new StringListPlain(items.toString());
    }
}

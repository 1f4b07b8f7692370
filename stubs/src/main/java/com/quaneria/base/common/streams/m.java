/* Stand-in for the client's stream holder: data kept aside (e.g. in a temporary file) and opened as a stream. */
package com.quaneria.base.common.streams;

import java.io.IOException;
import java.io.InputStream;

public interface m {
    /** Opens the held data. */
    InputStream a() throws IOException;
}

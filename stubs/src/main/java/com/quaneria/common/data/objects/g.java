/* Stand-in for the client's data-object marker interface. */
package com.quaneria.common.data.objects;

import java.io.Serializable;

public interface g extends Serializable {
}

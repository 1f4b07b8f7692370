/* Stand-in for the client's data-object marker interface. */
package com.quaneria.common.data.objects;

public interface k {
}

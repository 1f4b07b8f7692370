/* Stand-in for the client's browser feature marker interface. */
package com.quaneria.bui.browser;

public interface IFeatureDefinition {
}

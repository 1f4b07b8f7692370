/* Stand-in for the client's trigger generator module marker interface. */
package com.quaneria.trigger.model;

public interface ITriggerGeneratorModule {
}

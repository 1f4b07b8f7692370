/*
 * Implements ITriggerGeneratorModule but declares no fields or methods itself.
 */
package com.quaneria.relax.system.service;

import com.quaneria.trigger.model.ITriggerGeneratorModule;

public class SystemTriggerGenerator implements ITriggerGeneratorModule {
}

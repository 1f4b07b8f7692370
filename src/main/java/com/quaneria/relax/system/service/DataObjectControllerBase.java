/*
 * Abstract public class that declares no fields or methods itself.
 */
package com.quaneria.relax.system.service;

public abstract class DataObjectControllerBase {
}

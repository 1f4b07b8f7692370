/*
 * Holds no members; it only implements the m interface and Serializable.
 */
package com.quaneria.relax.system.ext;

import com.quaneria.common.data.objects.m;

import java.io.Serializable;

public class ExtRecordSave implements m, Serializable
{
}

package com.quaneria.relax.system.data;

import com.quaneria.common.rmi.interfaces.l;

import java.io.Serializable;

/**
 * Sistem genelindeki ayarlari yukler.
 */
public class TxSystemSettingLoad implements l,Serializable
{
}

package com.quaneria.relax.system.feature;

public class f$a implements e {
}

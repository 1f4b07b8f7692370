package com.quaneria.relax.system.feature;

public class f implements e {
}

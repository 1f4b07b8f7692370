package com.quaneria.relax.system.b;

import java.util.Comparator;

class c$1 implements Comparator {}

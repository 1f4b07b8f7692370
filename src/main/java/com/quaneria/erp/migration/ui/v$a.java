package com.quaneria.erp.migration.ui;

import com.quaneria.jface.ar;

public class v$a implements ar {}

package com.quaneria.erp.migration.ui;

class x$b {}

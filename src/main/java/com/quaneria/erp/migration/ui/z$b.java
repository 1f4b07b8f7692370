package com.quaneria.erp.migration.ui;

class z$b {}

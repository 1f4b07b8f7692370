package com.quaneria.erp.migration.ui;

class y$b {}

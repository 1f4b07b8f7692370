package com.quaneria.erp.migration.ui;

class w$d {}

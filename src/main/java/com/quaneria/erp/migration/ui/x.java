package com.quaneria.erp.migration.ui;

public class x  {
	
}

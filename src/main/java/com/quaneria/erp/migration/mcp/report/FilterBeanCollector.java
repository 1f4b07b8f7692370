package com.quaneria.erp.migration.mcp.report;

import com.quaneria.scripting.DataFilterContainerBean;

import java.util.List;

/**
 * A {@link DataFilterContainerBean} that resolves filter properties against a bean class and
 * builds filter conditions from a property, operator and value; problems are collected in the
 * given error list.
 */
class FilterBeanCollector extends DataFilterContainerBean<Object>{

	/**
	 * @param beanClass - the resolved owner entity of the filter(s)
	 */
	FilterBeanCollector(Class<?> beanClass, List<String> errors){
		// Problems go into the caller's list, which the caller clears before each filter to read
		// only that filter's errors.
		super(null, beanClass, errors);
	}
	
	protected Object instantiate() throws Exception{
		return null;
	}
	protected void prepare(){
		
	}
	
	
}

/*
 * Serializable contract for scheduled work data that rebinds its objects to a Hibernate session
 * and reacts to being duplicated. Default gives both methods empty bodies.
 */
package com.quaneria.relax.system.service;

import com.quaneria.common.rmi.DefaultRmiObjectListHandler;

import java.io.Serializable;

import org.hibernate.Session;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepName;

@Keep
@KeepName
@KeepClassMemberNames
public interface IScheduledWorkData extends Serializable {
    public static final int TYPE_REPORT = 1;

    /**
     * Implementations replace held references with objects obtained from the session s.
     */
    public void loadServerObjects(Session s, boolean clone);

    /**
     * Called after the data has been duplicated. Default does nothing here.
     */
    void afterDuplicate();

    @Keep
    @KeepName
    @KeepClassMemberNames
    abstract class Default extends DefaultRmiObjectListHandler implements IScheduledWorkData {
        private static final long serialVersionUID = 1L;

        public void loadServerObjects(Session s, boolean clone) {
        }

        public void afterDuplicate() {
        }
    }
}

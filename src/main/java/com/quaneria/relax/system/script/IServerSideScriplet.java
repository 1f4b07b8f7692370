/*
 * Declares a one-method interface that returns a data validation context, with ProGuard
 * annotations keeping its name and members unchanged.
 */
package com.quaneria.relax.system.script;

import com.quaneria.relax.system.objects.g;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
@KeepClassMemberNames
public interface IServerSideScriplet {
    g calcDataValidationContext();
}

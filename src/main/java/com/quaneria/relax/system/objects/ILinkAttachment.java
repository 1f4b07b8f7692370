package com.quaneria.relax.system.objects;

/**
 * Marker of link attachments.
 */
public interface ILinkAttachment {
}

/*
 * Holds a notification's type, object and subject identifiers as public mutable strings.
 */
package org.veltevo.veltevo2;

public class EMNotification {
	public String notificationTypeId = null;
	public String objectId = null;
	public String subjectId = null;
	
    public EMNotification(String nid, String oid, String sid){
    	notificationTypeId = nid;
    	objectId = oid;
    	subjectId = sid;
    }
}

/*
 * Holds the display data for one notification row: text, route, icon string, date, id and labels
 * for two actions. It also has a public bitmap slot for a loaded image. Every constructor with
 * five or fewer arguments ends in the five-argument one, which fills the omitted values with null.
 * The action labels have no setters, so only the seven-argument constructor sets them.
 */
package org.veltevo.veltevo2.models;

import android.graphics.Bitmap;

import java.util.Date;

public class NotificationItemModel {
    private String icon;
    private String text;
    private String route;
    private Date   date;
    private String notificationId;
    private String primaryAction;
    private String secondaryAction;
    /**
     * No constructor sets the image, so it stays null until a caller assigns it.
     */
    public Bitmap image;

    public NotificationItemModel(String text) {
        this(text, null, null, null, null);
    }

    public NotificationItemModel(String text, String route) {
        this(text, route, null, null, null);
    }

    public NotificationItemModel(String text, String route, String icon) {
        this(text, route, icon, null, null);
    }

    public NotificationItemModel(String text, String route, String icon, Date date) {
        this(text, route, icon, date, null);
    }

    public NotificationItemModel(String text, String route, String icon, Date date, String notificationId) {
        this.text = text;
        this.route = route;
        this.icon = icon;
        this.date = date;
        this.notificationId = notificationId;
    }

    public NotificationItemModel(String text, String route, String icon, Date date,  String notificationId, String primaryAction, String secondaryAction) {
        // Chaining to the four-argument constructor sets notificationId to null through the
        // five-argument one, so the next line must reassign it. Without that line the id would be
        // lost.
        this(text, route, icon, date);
        this.notificationId = notificationId;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }


    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRoute() {
        return this.route;
    }

    public void setRoute(String route) { this.route = route; }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNotificationId(String id) {
        this.notificationId = id;
    }

    public String getNotificationId() {
        return this.notificationId;
    }

    public String getPrimaryAction() {
        return this.primaryAction;
    }

    public String getSecondaryAction() {
        return this.secondaryAction;
    }
}

package org.veltevo.veltevo2.models;

/**
 * One row of the "more" navigation menu: its text, an optional subtitle, the route it opens and
 * its icon drawable.
 */
public class MenuItemModel {
    private String text;
    private String subtitle;
    private String route;
    private int icon;

    public MenuItemModel(String text, String subtitle, String route, int icon) {
        this.text = text;
        this.subtitle = subtitle;
        this.route = route;
        this.icon = icon;
    }

    public String getText() {
        return this.text;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getRoute() {
        return this.route;
    }

    public int getIcon() {
        return this.icon;
    }
}

/*
 * Holds one overlay menu entry: its label, the destination key the click handler switches on, and
 * a resource string.
 */
package org.valvolor.app.Activities.NavOverlayMenu;

public class NavItem {
    public String label;
    public String destination;
    public String resource;

    public NavItem(String label, String destination, String resource) {
        this.label = label;
        this.destination = destination;
        this.resource = resource;
    }
}

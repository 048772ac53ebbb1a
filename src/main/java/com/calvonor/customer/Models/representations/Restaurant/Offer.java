/*
 * Read-only offer filled by deserialisation. isActive is a separate flag from the title, and this
 * class neither filters nor sorts offers by it.
 */
package com.calvonor.customer.Models.representations.Restaurant;

/**
 * A restaurant offer. The title decides where it is shown: "Happy Hours", "Deals", "Events" or
 * the weekly deals list for any other title.
 */
public class Offer {
    private String title;
    private String description;
    private boolean isActive;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return isActive;
    }
}

/*
 * Pairs a category id with its display name; both fields are final, so a category never changes
 * after construction.
 */
package com.ixtenix.talkingfriends.addon;

/**
 * A category of the add-on catalog, such as "myitems" for the bought add-ons.
 */
public class AddOnCategory {

    public final String id;
    public final String name;

    public AddOnCategory(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "AddOnCategory [id=" + id + ", name=" + name + "]";
    }
}

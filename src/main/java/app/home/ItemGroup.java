/*
 * Pairs a display name with its list of MenuItem entries, keeping the list reference as given.
 */
package app.home;

import java.util.List;

/**
 * Named group of menu items.
 */
public final class ItemGroup {
    public final String name;
    public final List<MenuItem> items;

    public ItemGroup(String name, List<MenuItem> items) {
        this.name = name;
        this.items = items;
    }
}

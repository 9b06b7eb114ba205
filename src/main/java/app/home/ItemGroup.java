package app.home;

import java.util.ArrayList;

/**
 * Named group. items is a raw ArrayList, so its element type is unchecked.
 */
public record ItemGroup(
        String name,
        ArrayList items
) {}

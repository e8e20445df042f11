/*
 * Holds one full-screen menu entry: the id reported on click, the title and description shown, and
 * a drawable resource id.
 */
package com.ralroren.ui;

/**
 * Full Screen Menu Item
 */

public final class MenuItem {
        int id;
        String title;
        String description;
        int iconRes;
        public MenuItem(int id, String title, String description, int iconRes){
            this.title = title;
            this.iconRes = iconRes;
            this.description = description;
            this.id = id;
        }
}

/*
 * Holds one app's label, package name and selection flag. The constructor leaves Selected false
 * and setSelected marks it. equals matches on package name and label alone, which lets List.remove
 * and list comparisons find an entry whatever its flag.
 */
package com.talsavel.flashnotification.model;

/**
 * The stored form of a ticked app: AppInfoToShow without the icon. Gson saves lists of it as JSON
 * under "apps_list".
 */
public class AppInfo {
    String Name;
    String PackageName;
    /**
     * Gson writes the fields under their names as they stand, so renaming a field changes the keys
     * in the stored JSON.
     */
    boolean Selected;

    public AppInfo(String name, String packageName) {
        this.Name = name;
        this.PackageName = packageName;
    }

    public String getPackageName() {
        return PackageName;
    }

    public String getName() {
        return Name;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    /**
     * Equal when package name and label match, as AppInfoToShow is. The selection is not
     * compared: stored entries are selected and fresh rows are not, and they must still match.
     */
    @Override
    public boolean equals(Object o) {
        return this.PackageName.equals(((AppInfo) o).getPackageName()) &&
                this.Name.equals(((AppInfo) o).getName());
    }
}

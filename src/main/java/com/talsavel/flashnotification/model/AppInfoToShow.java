/*
 * Holds one app's display name, package name, icon and selection flag for a list row, and can turn
 * them into an AppInfo.
 */
package com.talsavel.flashnotification.model;

import android.graphics.drawable.Drawable;

public class AppInfoToShow {
    String Name;
    String PackageName;
    Drawable Icon;
    boolean Selected;

    /**
     * The icon stays null until setIcon is called, and each new entry starts unselected.
     */
    public AppInfoToShow (String name, String packageName) {
        this.Name = name;
        this.PackageName = packageName;
        this.Selected = false;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Drawable getIcon() {
        return Icon;
    }

    public void setIcon(Drawable icon) {
        Icon = icon;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }


    /**
     * Two entries are equal only when both package name and display name match; the argument is
     * cast to AppInfoToShow before comparing.
     */
    @Override
    public boolean equals(Object o) {
        return this.PackageName.equals(((AppInfoToShow)o).getPackageName()) &&
                this.Name.equals(((AppInfoToShow)o).getName());
    }

    /**
     * Only name, package and selection carry over; the icon is not passed on.
     */
    public AppInfo toApplicationInfo () {
        AppInfo appInfo =  new AppInfo(this.Name, this.PackageName);
        appInfo.setSelected(this.isSelected());

        return appInfo;
    }
}

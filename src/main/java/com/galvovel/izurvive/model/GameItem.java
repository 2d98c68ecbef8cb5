package com.galvovel.izurvive.model;

/**
 * An entry of the drawer's game list: an installed app is opened by its package name, a game
 * without one by its web page.
 */
public class GameItem {
    private final String title;
    private final int iconId;
    private final String packageName;
    private final String webUrl;

    /**
     * @param iconId a drawable resource, or -1 for none
     * @param packageName the app's package, or null for a web-only entry
     */
    public GameItem(String title, int iconId, String packageName, String webUrl) {
        this.title = title;
        this.iconId = iconId;
        this.packageName = packageName;
        this.webUrl = webUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getWebUrl() {
        return webUrl;
    }
}

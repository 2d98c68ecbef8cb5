/*
 * Holds a skin pack for sale and whether the user owns it. Ownership comes from either the free
 * flag or the purchased flag, and a pack with a new purchase state is made by copying an existing
 * one. Identity is the id alone, so a purchased and an unpurchased copy of the same pack are equal
 * and hash alike.
 */
package com.galvovel.izurvive.model;

import java.io.Serializable;
import java.util.List;

public class SkinPack implements Serializable  {

    private String id;
    private List<SkinType> skinTypes;
    private String title;
    private String shortDescription;
    private String longDescription;
    private boolean free;
    private String skuId;
    private boolean deprecated;
    private boolean purchased;

    public SkinPack(String id, List<SkinType> skinTypes, String title, String shortDescription, String longDescription, boolean free, String skuId, boolean deprecated, boolean purchased) {
        this.id = id;
        this.skinTypes = skinTypes;
        this.title = title;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.free = free;
        this.skuId = skuId;
        this.deprecated = deprecated;
        this.purchased = purchased;
    }

    /**
     * Shortcut for a pack not yet purchased.
     */
    public SkinPack(String id, List<SkinType> skinTypes, String title, String shortDescription, String longDescription, boolean free, String skuId, boolean deprecated) {
        this(id, skinTypes, title, shortDescription, longDescription, free, skuId, deprecated, false);
    }

    /**
     * Copies every value but purchased from the given pack; the skinTypes list object is shared,
     * not cloned.
     */
    public SkinPack(SkinPack pSkinPack, boolean purchased) {
        this(pSkinPack.getId(), pSkinPack.getSkinTypes(), pSkinPack.getTitle(), pSkinPack.getShortDescription(), pSkinPack.getLongDescription(), pSkinPack.isFree(), pSkinPack.getSkuId(), pSkinPack.isDeprecated(), purchased);
    }

    /**
     * Example: a paid pack (free false) that was bought (purchased true) is owned, while a paid
     * pack not yet bought is not.
     */
    public boolean isOwned() {
        return free || purchased;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkinPack skinPack = (SkinPack) o;

        // Compares ids only, in line with hashCode; title, the free flag and the purchase state
        // are ignored.
        return id.equals(skinPack.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getId() {
        return id;
    }

    public List<SkinType> getSkinTypes() {
        return skinTypes;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public boolean isFree() {
        return free;
    }

    public String getSkuId() {
        return skuId;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public boolean isPurchased() {
        return purchased;
    }
}

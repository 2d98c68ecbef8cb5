/*
 * Serializable map annotation: a named marker with a type, owner, free-text note, group, skin and
 * coordinate. The group supplies visibility and, together with the skin, part of the marker
 * drawable name. Equality and hash code cover only group, note, name, owner and type. Changing the
 * coordinate or skin therefore keeps an annotation equal to its earlier self, which lets the
 * dragging overlay find an item after its annotation has moved.
 */
package com.galvovel.izurvive.model;

import android.content.Context;

import com.galvovel.izurvive.activity.App;

import java.io.Serializable;

import org.osmdroid.util.GeoPoint;

public class Annotation implements Serializable {

    private GeoPoint coordinate;
    private String name;
    private AnnotationType type;
    private String owner;
    private String mapNota;
    private Group group;
    /**
     * Defaults to SkinType.DEFAULT, but the three-argument constructor overwrites it with whatever
     * is passed, null included.
     */
    private SkinType skinType = SkinType.DEFAULT;


    public Annotation() {
        // default constructor
    }

    public Annotation(AnnotationType type, Group group, SkinType skin) {
        this();
        this.type = type;
        this.group = group;
        this.skinType = skin;
    }

    /**
     * check if current User is owner of this annotation
     * @return bool isOwner
     */
    public boolean isOwner() {
        // Returns false for a null owner, as String.equals does with a null argument, provided the
        // username itself is not null.
        return App.getUsername().equals(owner);
    }

    /**
     * used to show annotation names in map
     * could be overwritten in inheriting class
     * @return name
     */
    public String getDisplayingName() {
        return this.name;
    }

    /**
     * used when publishing the annotation
     * could be overwritten in inheriting class
     * @return name
     */
    public String getPublishingName() {
        return this.name;
    }

    public boolean isVisible() {
        // An annotation without a group counts as hidden.
        return this.group != null && this.group.isVisible();
    }

    public int getDrawableIdentifier(Context context) {
        // Builds a name such as marker_skin_<skin>_red and looks it up by name; getIdentifier
        // returns 0 when no such drawable exists. The annotation needs a group with a colour set.
        String drawableName = "marker_skin_" + this.skinType.getDrawableIdentifier() + "_" + this.group.getColor().getIdentifier();
        final int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        return drawableId;
    }

    public int getIconDrawableIdentifier(Context context) {
        // Same lookup as getDrawableIdentifier, except that a null context falls back to the
        // application context.
        if(context == null) {
            context = App.getAppContext();
        }
        String drawableName = "marker_skin_" + this.skinType.getDrawableIdentifier() + "_" + this.group.getColor().getIdentifier();
        final int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        return drawableId;
    }

    /**
     * user has rights to edit annotation? Currently always returns true
     *
     * @return bool for rights
     */
    public boolean userHasRights() {
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash and equals use the same five fields, so equal annotations always hash alike; a null
        // field contributes 0.
        result = prime * result
                + ((group == null) ? 0 : group.hashCode());
        result = prime * result
                + ((mapNota == null) ? 0 : mapNota.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result
                + ((owner == null) ? 0 : owner.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Annotation other = (Annotation) obj;
        if (group == null) {
            if (other.group != null)
                return false;
        } else if (!group.equals(other.group))
            return false;
        if (mapNota == null) {
            if (other.mapNota != null)
                return false;
        } else if (!mapNota.equals(other.mapNota))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (owner == null) {
            if (other.owner != null)
                return false;
        } else if (!owner.equals(other.owner))
            return false;
        // Enum constants are singletons, so comparing by identity is enough and also covers null.
        if (type != other.type)
            return false;
        return true;
    }

    public GeoPoint getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(GeoPoint coordinate) {
        this.coordinate = coordinate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AnnotationType getType() {
        return type;
    }

    public void setType(AnnotationType type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getMapNota() {
        return mapNota;
    }

    public void setMapNota(String mapNota) {
        this.mapNota = mapNota;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }


    public SkinType getSkinType() {
        return skinType;
    }

    public void setSkinType(SkinType skin) {
        this.skinType = skin;
    }

    public static double microDegreesToDegrees(int microDegrees) {
        // Example: 45123456 micro-degrees becomes 45.123456 degrees.
        return ((double) microDegrees / 1E6d);
    }


}

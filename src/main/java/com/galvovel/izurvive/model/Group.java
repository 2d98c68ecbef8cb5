/*
 * Serializable group of annotations, identified by name and password, with a display colour and a
 * visibility flag that Annotation reads.
 */
package com.galvovel.izurvive.model;

import java.io.Serializable;

public class Group implements Serializable {

    private String name;
    private String password;
    private GroupColor color;
    private boolean visible;

    public Group() {
        // default constructor
    }

    public Group(String name, String password, GroupColor color, boolean visible) {
        this.name = name;
        this.password = password;
        this.color = color;
        this.visible = visible;
    }

    /**
     * Leaves the colour null and the group visible; Annotation's drawable lookups need a colour,
     * so one must be set before they are used.
     */
    public Group(String name, String password){
        this(name, password, null, true);
    }

    @Override
    public int hashCode() {
        // Only name and password take part in hashing and equality. Two groups that differ only in
        // colour or visibility are therefore equal, and changing those two fields does not move a
        // group within a hash-based collection.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((password == null) ? 0 : password.hashCode());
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
        Group other = (Group) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (password == null) {
            if (other.password != null)
                return false;
        } else if (!password.equals(other.password))
            return false;
        return true;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getPassword() {
        return password;
    }


    public void setPassword(String password) {
        this.password = password;
    }


    public GroupColor getColor() {
        return color;
    }


    public void setColor(GroupColor color) {
        this.color = color;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }



}

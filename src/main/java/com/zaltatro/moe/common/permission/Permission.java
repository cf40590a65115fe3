/*
 * Immutable record of one permission's outcome: its name, whether it was granted, and whether a
 * rationale should be shown before asking again.
 */
package com.zaltatro.moe.common.permission;

public class Permission {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRationale;

    public Permission(String name, boolean granted) {
        // Delegates with shouldShowRationale false, the form used for granted permissions.
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRationale = shouldShowRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Permission that = (Permission) o;
        // All three fields take part in equality, and name must be non-null because it is
        // dereferenced here and in hashCode.
        if (granted != that.granted) return false;
        if (shouldShowRationale != that.shouldShowRationale) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Folds each boolean in as 0 or 1 with the usual 31 multiplier, matching the fields that
        // equals compares.
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRationale +
                '}';
    }
}

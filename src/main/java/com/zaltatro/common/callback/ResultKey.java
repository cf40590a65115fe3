/*
 * KeyEntry subclass whose equality is decided only by comparing the getKey() result of both
 * objects.
 */
package com.zaltatro.common.callback;

public class ResultKey extends KeyEntry {
    public ResultKey(int code, String text, int value) {
        super(code, text, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj) {
            return true;
        }
        // Instances of ResultKey subclasses also pass this check.
        if(!(obj instanceof ResultKey)) {
            return false;
        }
        ResultKey resultKey = (ResultKey) obj;
        // Compared with ==, ignoring every other piece of state the two keys hold.
        return getKey() == resultKey.getKey();
    }
}

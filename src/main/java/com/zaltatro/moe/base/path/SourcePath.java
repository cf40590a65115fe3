package com.zaltatro.moe.base.path;

/**
 * Names the screen or view a user action comes from. Screens, dialogs and view holders implement
 * it, and EventCodeResolver joins both names into the key of the reported event code.
 */
public interface SourcePath {

    String getSourcePath();

    String getOtherName();
}

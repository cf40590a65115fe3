/*
 * Carries a keyword and a source path string to EventBus subscribers; only the keyword can be read
 * back.
 */
package com.zaltatro.moe.search.event;

public class SearchEvent {
    private String keyword;
    private String sourcePath;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}

/*
 * Holds one user-created topic in read-only fields and gives it identity by id, so two objects
 * with the same id count as the same topic in sets and maps.
 */
package com.zaltatro.fanxing.shortvideo.topic.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/** A topic the user created: its id, title, participant count and mark. Equal by id. */
public class UserTopicEntity implements ImageMarker {
    private String id;
    private String title;
    private long participants;
    private String mark;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getParticipants() {
        return participants;
    }

    public String getMark() {
        return mark;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserTopicEntity)) {
            return false;
        }
        String otherId = ((UserTopicEntity) o).id;
        // Null ids equal only each other: two topics without an id are equal, and one with an id
        // never equals one without.
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null id keeps hashCode in line with equals, since all id-less topics
        // are equal.
        return id != null ? id.hashCode() : 0;
    }
}

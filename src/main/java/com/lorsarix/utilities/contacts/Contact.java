/*
 * A value holding a contact id and the ids of the groups it belongs to; isInGroup is a set lookup.
 */
package com.lorsarix.utilities.contacts;

import java.util.Collections;
import java.util.Set;

public class Contact {
    private final String id;
    private final Set<String> groups;

    public Contact(String id) {
        // With no groups, isInGroup always returns false.
        this(id, Collections.<String>emptySet());
    }

    public Contact(String id, Set<String> groups) {
        this.id = id;
        // The set is kept as passed, not copied.
        this.groups = groups;
    }

    public String getId() { return this.id; }

    /** Whether the contact is a member of the group with this row id. */
    public boolean isInGroup(String groupId) { return this.groups.contains(groupId); }
}

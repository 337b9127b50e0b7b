/*
 * Process-wide store of notification UI state keyed by string: whether each expandable group is
 * expanded, whether it is marked changed, and a stable numeric id for each combined item. Groups
 * are keyed by getUniqString and items by getStringId, so objects with equal keys share state.
 * Unknown keys read as collapsed and unchanged.
 */
package com.brilenor.widget.logic;

import com.brilenor.widget.nots.ExpandableNotificationGroup;
import com.brilenor.widget.ui.events.CombinedItem;

import java.util.HashMap;

public class NotificationExpander {

    private static NotificationExpander expander;
    private HashMap<String, Boolean> expandCache = new HashMap<>();
    private HashMap<String, Boolean> changedCache = new HashMap<>();
    private HashMap<String, Long> idsCache = new HashMap<>();
    /**
     * Next id to hand out. It starts at 1, so ids come out as 1, 2, 3 in first-seen order.
     */
    private Long maxID = 1L;


    public static synchronized NotificationExpander get() {
        if (expander == null) {
            expander = new NotificationExpander();
        }
        return expander;
    }

    /**
     * Flips the cached state and passes it to the group; this class changes the cache only through
     * set and collapseAll.
     */
    public void toggle(ExpandableNotificationGroup group) {
        group.setExpanded(!isExpanded(group));
    }

    /**
     * Only keys already seen are set to false; unseen groups read false anyway.
     */
    public void collapseAll() {
        for (String key : expandCache.keySet()) {
            expandCache.put(key, false);
        }
    }

    public boolean isExpanded(ExpandableNotificationGroup group) {
        Boolean val = expandCache.get(group.getUniqString());
        return val == null ? false : val;
    }

    public void set(ExpandableNotificationGroup group, boolean expanded) {
        expandCache.put(group.getUniqString(), expanded);
    }

    public void setChanged(ExpandableNotificationGroup obj) {
        changedCache.put(obj.getUniqString(), true);
    }

    public boolean isChanged(ExpandableNotificationGroup obj) {
        Boolean changed = changedCache.get(obj.getUniqString());
        return changed == null ? false : changed;
    }
    public void unchange(ExpandableNotificationGroup obj) {
        changedCache.put(obj.getUniqString(), false);
    }

    /**
     * The first call for a string id assigns the next counter value and later calls return it.
     * Example: items A, B, A get 1, 2, 1.
     */
    public long uniqID(CombinedItem obj) {
        Long id = idsCache.get(obj.getStringId());
        if (id == null) {
            id = maxID;
            idsCache.put(obj.getStringId(), id);
            maxID++;
        }
        return id;
    }
}

// Stand-in for the IntelliJ Platform API (the host IDE, not available here): action registry.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Host side: {@link #registerAction(String, AnAction)} registers the actions and groups of plugin.xml. */
public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();

    private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public void registerAction(String id, AnAction action) {
        actions.put(id, action);
    }

    public void unregisterAction(String id) {
        actions.remove(id);
    }

    public AnAction getAction(String id) {
        return actions.get(id);
    }

    public String getId(AnAction action) {
        return actions.entrySet().stream().filter(e -> e.getValue() == action)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public String[] getActionIds() {
        return actions.keySet().toArray(new String[0]);
    }
}

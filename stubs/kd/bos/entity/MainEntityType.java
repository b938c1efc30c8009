/*
 * Host stand-in: an entity's metadata: its name and its fields (key to display name).
 */
package kd.bos.entity;

import java.util.Map;

public class MainEntityType {

    private final String name;

    private final Map<String, String> fields;

    public MainEntityType(String name, Map<String, String> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAllFields() {
        return fields;
    }
}

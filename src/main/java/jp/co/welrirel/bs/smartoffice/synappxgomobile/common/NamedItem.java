package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * A list entry with a display name and an id.
 */
public class NamedItem {

    private String name;
    private String id;

    public NamedItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Uses the value as both name and id.
     */
    public NamedItem(String value) {
        // For entries with no separate id. For example, "A4" gives name "A4" and id "A4".
        this(value, value);
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}

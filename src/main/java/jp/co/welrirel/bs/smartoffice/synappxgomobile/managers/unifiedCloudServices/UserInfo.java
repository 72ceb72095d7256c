/*
 * Holds a user's aliases as a list, parsed from and rejoined into a colon-separated string.
 * contains checks for an exact match against any alias.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    public static final String ALIAS_DELIMITER = ":";

    private List<String> aliases;

    /**
     * Null or "" gives an empty list. For example, "a::b:" gives [a, b], because the empty piece
     * between colons is skipped and split drops trailing empties.
     */
    public UserInfo(String strAliases) {
        aliases = new ArrayList<>();
        if (strAliases != null && !strAliases.isEmpty()) {
            String[] items = strAliases.split(ALIAS_DELIMITER);
            int count = items.length;
            if (count != 0) {
                aliases.clear();

                for (int i = 0; i < count; i++) {
                    String alias = items[i];
                    if (!alias.isEmpty()) {
                        aliases.add(alias);
                    }
                }
            }
        }
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show here.
     */
    public UserInfo(List<String> aliases){
        this.aliases = new ArrayList<>();

        this.aliases = aliases;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    /**
     * Joins aliases with ":" and no trailing delimiter, for example [a, b, c] gives "a:b:c" and an
     * empty list gives "".
     */
    public String getAliasesAsString() {
        int count = aliases.size();

        String result = "";

        for (int i = 0; i < count; i++) {
            result += aliases.get(i);

            if (i < count - 1) {
                result += ALIAS_DELIMITER;
            }
        }

        return result;
    }

    public boolean isEmpty() {
        return aliases.isEmpty();
    }

    /**
     * Matching is exact and case-sensitive, and a null argument always gives false.
     */
    public boolean contains(String other) {
        for (int i = 0; i < aliases.size() ; i++) {
            String current = aliases.get(i);
            if (other != null && other.equals(current)) {
                return true;
            }
        }

        return false;
    }
}

/*
 * Immutable pair of a type string and a title, set once in the constructor and exposed through
 * getters only.
 */
package uk.co.calreno.teamfirst.models;

public class NavItem {

    private String type;
    private String title;

    public NavItem(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getType() {

        return type;

    }

    public String getTitle() {

        return title;

    }


}

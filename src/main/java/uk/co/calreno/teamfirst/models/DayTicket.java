/*
 * Plain holder for one name string, with no JSON parsing.
 */
package uk.co.calreno.teamfirst.models;

public class DayTicket {

    public String name;

    public DayTicket(String name) {
        this.name = name;
    }

}

/*
 * Holds one row of the days table; the id is a primitive long, so it always has a value and
 * defaults to 0, while day_date and convention_id may be null. DayDao reads and writes these
 * fields in that order.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "days".
 */
public class Day {

    private long id;
    private String day_date;
    private Long convention_id;

    public Day() {
    }

    public Day(long id) {
        this.id = id;
    }

    public Day(long id, String day_date, Long convention_id) {
        this.id = id;
        this.day_date = day_date;
        this.convention_id = convention_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDay_date() {
        return day_date;
    }

    public void setDay_date(String day_date) {
        this.day_date = day_date;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}

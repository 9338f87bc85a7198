/*
 * Plain data holder for one EVENTS_HAVE_WALLS row. It links an event id to a wallOfIdea_id with a
 * name, a position and a convention id, and has no key field and no session link, so
 * EventsHaveWallsDao only reads and writes it field by field.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "EVENTS_HAVE_WALLS".
 */
public class EventsHaveWalls {
    /**
     * Every field is boxed, so a NULL column reads back as null instead of zero.
     */
    private Long event_id;
    private Long wallOfIdea_id;
    private String name;
    private Integer position;
    private Long convention_id;

    public EventsHaveWalls() {
    }

    /**
     * Argument order matches the cursor column order used by EventsHaveWallsDao.readEntity.
     */
    public EventsHaveWalls(Long event_id, Long wallOfIdea_id, String name, Integer position, Long convention_id) {
        this.event_id = event_id;
        this.wallOfIdea_id = wallOfIdea_id;
        this.name = name;
        this.position = position;
        this.convention_id = convention_id;
    }

    public Long getEvent_id() {
        return event_id;
    }

    public void setEvent_id(Long event_id) {
        this.event_id = event_id;
    }

    public Long getWallOfIdea_id() {
        return wallOfIdea_id;
    }

    public void setWallOfIdea_id(Long wallOfIdea_id) {
        this.wallOfIdea_id = wallOfIdea_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}

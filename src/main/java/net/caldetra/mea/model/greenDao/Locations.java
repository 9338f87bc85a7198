/*
 * Plain data holder for one LOCATIONS row, with no session and no active methods. LocationsDao
 * reads and writes it through the getters, setters and the four-argument constructor.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "LOCATIONS".
 */
public class Locations {

    /**
     * Boxed types let each field hold null, which LocationsDao stores as SQL NULL.
     */
    private Long id;
    private Long visited_ts;
    private Boolean needSync;
    private Long convention_id;

    public Locations() {
    }

    public Locations(Long id) {
        this.id = id;
    }

    /**
     * Argument order must match the order LocationsDao.readEntity passes the columns in: id,
     * visited_ts, needSync, convention_id.
     */
    public Locations(Long id, Long visited_ts, Boolean needSync, Long convention_id) {
        this.id = id;
        this.visited_ts = visited_ts;
        this.needSync = needSync;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVisited_ts() {
        return visited_ts;
    }

    public void setVisited_ts(Long visited_ts) {
        this.visited_ts = visited_ts;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}

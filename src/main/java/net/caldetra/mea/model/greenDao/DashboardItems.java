/*
 * Holds one row of the DASHBOARD_ITEMS table as plain mutable fields. DashboardItemsDao fills it
 * from a cursor or binds it into statements in the column order id, row, position, data,
 * convention_id. Every field is a boxed type, so null stands for a NULL column.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "DASHBOARD_ITEMS".
 */
public class DashboardItems {

    /**
     * Stays null until insert when SQLite should assign the key; DashboardItemsDao then writes the
     * new row id back here.
     */
    private Long id;
    private Integer row;
    private Integer position;
    private String data;
    private Long convention_id;

    public DashboardItems() {
    }

    public DashboardItems(Long id) {
        this.id = id;
    }

    public DashboardItems(Long id, Integer row, Integer position, String data, Long convention_id) {
        this.id = id;
        this.row = row;
        this.position = position;
        this.data = data;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getRow() {
        return row;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}

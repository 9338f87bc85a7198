/*
 * Holds one POI row as a mutable object: a Long id, the strings label, name, reference and type, x
 * and y Double values, a poiLayer_id and a convention_id. Every field is boxed, so each may be
 * null. The no-argument and id-only constructors leave every other field null.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "POI".
 */
public class Poi {

    private Long id;
    private String label;
    private String name;
    private String reference;
    private String type;
    private Double x;
    private Double y;
    private Long poiLayer_id;
    private Long convention_id;

    public Poi() {
    }

    public Poi(Long id) {
        this.id = id;
    }

    /**
     * Four String parameters in a row, two Doubles and three Longs mean swapped arguments still
     * compile. The order after id is label, name, reference, type, then x, y, poiLayer_id,
     * convention_id.
     */
    public Poi(Long id, String label, String name, String reference, String type, Double x, Double y, Long poiLayer_id, Long convention_id) {
        this.id = id;
        this.label = label;
        this.name = name;
        this.reference = reference;
        this.type = type;
        this.x = x;
        this.y = y;
        this.poiLayer_id = poiLayer_id;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public Long getPoiLayer_id() {
        return poiLayer_id;
    }

    public void setPoiLayer_id(Long poiLayer_id) {
        this.poiLayer_id = poiLayer_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}

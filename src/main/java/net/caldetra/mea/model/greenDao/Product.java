/*
 * Plain data holder for one PRODUCT row, read and written by ProductDao; every field is a nullable
 * wrapper, so a NULL column maps to null rather than to a default number.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "PRODUCT".
 */
public class Product {

    private Long id;
    /**
     * Kept as a bare number; nothing in this class resolves it to an object.
     */
    private Long productRegionID;
    /**
     * Kept as Float; ProductDao stores it in a REAL column and reads it back with getFloat.
     */
    private Float distance;
    private String name;
    private String desc;
    private String image;
    private Long convention_id;

    public Product() {
    }

    public Product(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order ProductDao reads in readEntity.
     */
    public Product(Long id, Long productRegionID, Float distance, String name, String desc, String image, Long convention_id) {
        this.id = id;
        this.productRegionID = productRegionID;
        this.distance = distance;
        this.name = name;
        this.desc = desc;
        this.image = image;
        this.convention_id = convention_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductRegionID() {
        return productRegionID;
    }

    public void setProductRegionID(Long productRegionID) {
        this.productRegionID = productRegionID;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}

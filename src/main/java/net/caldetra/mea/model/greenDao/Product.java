package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "PRODUCT".
 */
public class Product {

    private Long id;
    private Long productRegionID;
    private Float distance;
    private Long convention_id;

    public Product() {
    }

    public Product(Long id) {
        this.id = id;
    }

    public Product(Long id, Long productRegionID, Float distance, Long convention_id) {
        this.id = id;
        this.productRegionID = productRegionID;
        this.distance = distance;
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

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}

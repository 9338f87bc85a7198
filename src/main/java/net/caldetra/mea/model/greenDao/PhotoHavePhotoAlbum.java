/*
 * Holds one link between a photo and a photo album, together with a convention_id, as three boxed
 * Long fields that may each be null. It has no id of its own. The table that stores it has no
 * primary key, so identical links can be stored more than once.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "PHOTO_HAVE_PHOTO_ALBUM".
 */
public class PhotoHavePhotoAlbum {
    private Long photo_id;
    private Long photoAlbum_id;
    private Long convention_id;

    public PhotoHavePhotoAlbum() {
    }

    public PhotoHavePhotoAlbum(Long photo_id, Long photoAlbum_id, Long convention_id) {
        this.photo_id = photo_id;
        this.photoAlbum_id = photoAlbum_id;
        this.convention_id = convention_id;
    }

    public Long getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(Long photo_id) {
        this.photo_id = photo_id;
    }

    public Long getPhotoAlbum_id() {
        return photoAlbum_id;
    }

    public void setPhotoAlbum_id(Long photoAlbum_id) {
        this.photoAlbum_id = photoAlbum_id;
    }

    public Long getConvention_id() {
        return convention_id;
    }

    public void setConvention_id(Long convention_id) {
        this.convention_id = convention_id;
    }

}

/*
 * Mutable banner record whose images list holds BannerImageModel entries; equality and hashing
 * cover the id, name, link and the whole list.
 */
package hu.belnenia.miluklub.stub

import java.util.Objects

open class BannerModel {
    var id: Long? = null
    var name: String? = null
    var link: String? = null
    /**
     * Compared element by element in order, so the same images in another order make two banners
     * unequal.
     */
    var images: ArrayList<BannerImageModel>? = null

    override fun toString(): String {
        return "BannerModel(id=$id, name=$name, link=$link, images=$images)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BannerModel) return false
        return id == other.id && name == other.name && link == other.link && images == other.images
    }

    override fun hashCode(): Int {
        return Objects.hash(id, name, link, images)
    }
}

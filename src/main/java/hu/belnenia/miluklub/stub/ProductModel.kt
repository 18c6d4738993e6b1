/*
 * The full product record, with its text fields, lists of polymorphic content blocks, shops,
 * related products and article ids, a review average and an image. The block lists are read by
 * Jackson through the $type property on ProductBlockModel, so each element becomes the matching
 * subclass. Equality and hashing both cover all nineteen fields, including the nested models and
 * lists.
 */
package hu.belnenia.miluklub.stub

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Objects

data class ProductModel(
    var id: Long? = null,
    var name: String? = null,
    var imageURL: String? = null,
    @field:JsonProperty("isHidden")
    var isHidden: Boolean? = null,
    var description: String? = null,
    var introduction: String? = null,
    var information: String? = null,
    var bannerText: String? = null,
    var ingredients: ArrayList<ProductBlockModel>? = null,
    var nutritions: ArrayList<ProductBlockModel>? = null,
    var preparation: ArrayList<ProductBlockModel>? = null,
    var warnings: ArrayList<ProductBlockModel>? = null,
    var packaging: ArrayList<ProductBlockModel>? = null,
    var shops: ArrayList<ProductShopModel>? = null,
    var relatedProducts: ArrayList<ProductModel>? = null,
    var relatedArticles: ArrayList<Long>? = null,
    var reviewAverage: Double? = null,
    var galeryItems: ArrayList<ProductBlockModel>? = null,
    var image: ProductImageModel? = null,
) {
    override fun equals(other: Any?): Boolean {
        other as ProductModel
        // Each block list is compared in order, element by element, through each block subclass's
        // equals; relatedProducts recurses into the full equality of every related product.
        return id == other.id && name == other.name && imageURL == other.imageURL &&
            isHidden == other.isHidden && description == other.description &&
            introduction == other.introduction && information == other.information &&
            bannerText == other.bannerText && ingredients == other.ingredients &&
            nutritions == other.nutritions && preparation == other.preparation &&
            warnings == other.warnings && packaging == other.packaging && shops == other.shops &&
            relatedProducts == other.relatedProducts && relatedArticles == other.relatedArticles &&
            Objects.equals(reviewAverage, other.reviewAverage) && galeryItems == other.galeryItems &&
            image == other.image
    }

    /**
     * This hashes the same nineteen fields that equals compares, so equal products always hash the
     * same.
     */
    override fun hashCode(): Int = Objects.hash(
        id, name, imageURL, isHidden, description, introduction, information, bannerText,
        ingredients, nutritions, preparation, warnings, packaging, shops, relatedProducts, relatedArticles,
        reviewAverage, galeryItems, image
    )
}

/*
 * Shows a list of ArticleModel entries as expanded article cards in a RecyclerView.
 * onBindViewHolder passes each model to the holder's bind. bind loads the header image and fills
 * in the title, author, lead, labels and read/recommended flags. It also wires taps so the card
 * opens the article details screen, and a label opens a knowledge-base search filtered by that
 * label after logging an analytics event. addArticles appends items and reports only the new
 * range, while setAdapterList and emptyList replace or clear the list and redraw everything.
 */
package hu.belnenia.miluklub.presentation.knowledgebase.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.google.firebase.analytics.ktx.logEvent

import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.presentation.articledetails.ArticleDetailsActivity
import hu.belnenia.miluklub.presentation.base.BaseActivity
import hu.belnenia.miluklub.presentation.base.IBasePresenter
import hu.belnenia.miluklub.presentation.base.uicomponents.ArticleExpanded
import hu.belnenia.miluklub.presentation.base.uicomponents.TextLabel
import hu.belnenia.miluklub.presentation.knowledgebase.KnowledgeBaseSearchActivity
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.util.CryptoHelper
import hu.belnenia.miluklub.util.ImageHelper

import org.koin.core.KoinComponent

/**
 * The host activity is used for navigation, the loader, resources and image loading; the presenter
 * supplies analytics and the profile id.
 */
class ArticleModelRecyclerViewAdapter(
    var parent: BaseActivity,
    var presenter: IBasePresenter
) : RecyclerView.Adapter<ArticleModelRecyclerViewAdapter.ArticleViewHolder>(), KoinComponent {
    inner class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(articleModel: ArticleModel, position: Int) {
            // The card is looked up again on every bind, so the field points at this holder's
            // current view before setupLabels and the setters below use it.
            articleExpanded = itemView.findViewById(R.id.articleExpanded)
            // The position tag lets the image loader skip results for recycled views
            itemView.findViewById<ShapeableImageView>(R.id.ivArticleHeaderImage)!!
                .setTag(R.id.glide_glide_imageRequest, position)
            // If the model yields no main image URL, nothing is loaded and the placeholder set in
            // onViewRecycled stays visible.
            ImageHelper.getMainImageUrlFromArticleModel(articleModel)?.let {
                // Passes the screen width converted to dp as the target size, along with the same
                // tag key and position, so the loader can compare them with the view's tag.
                ImageHelper.loadImageUsingCacheIntoAdapter(
                    parent,
                    it,
                    itemView.findViewById<ShapeableImageView>(R.id.ivArticleHeaderImage)!!,
                    R.drawable.placeholder,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(parent)),
                    R.id.glide_glide_imageRequest,
                    position
                )
            }
            articleModel.let { articleModel ->
                articleModel.title?.let {
                    articleExpanded.setTitleName(it)
                }
                articleModel.author?.let {
                    articleExpanded.setAuthorName(it.name!!)
                }
                articleModel.lead?.let { lead ->
                    articleExpanded.setDetailsText(lead)
                }
                setupLabels(articleModel)
                articleModel.isRead?.let {
                    articleExpanded.setRead(it)
                }
                articleModel.isRelevant?.let {
                    articleExpanded.setRecommended(it)
                }
                // Shows the host's loader, then opens the details screen with the article URL as
                // its only extra.
                articleExpanded.setOnButtonClickedListener {
                    parent.showLoader()
                    parent.navigate(
                        ArticleDetailsActivity::class.java,
                        *arrayOf(Pair("EXTRA_PARAM_ARTICLE_URL", articleModel.url!!))
                    )
                }
            }
            // Only the first row gets top padding of margin_large, so the list starts below the
            // top edge. Every other row is reset to zero because a reused holder may still carry
            // the first row's padding.
            if (position == 0) {
                articleExpanded.setPadding(
                    0,
                    parent.resources.getDimension(R.dimen.margin_large)
                        .toInt(),
                    0,
                    0
                )
            } else {
                articleExpanded.setPadding(0, 0, 0, 0)
            }
            // Every card's inner layout gets margin_big bottom padding, which spaces consecutive
            // cards apart.
            articleExpanded.findViewById<ConstraintLayout>(R.id.clParent).setPadding(
                0,
                0,
                0,
                parent.resources.getDimension(R.dimen.margin_big)
                    .toInt()
            )
        }

        lateinit var articleExpanded: ArticleExpanded

        /**
         * Builds one TextLabel per label model, in the model's order, and hands the whole list to
         * the card in one call.
         */
        private fun setupLabels(articleModel: ArticleModel) {
            val list: ArrayList<TextLabel> = arrayListOf()
            articleModel.labels!!.forEach { it ->
                val label = TextLabel(parent.applicationContext)
                label.articleLabelModel = it
                label.setLabelText(it.label!!)
                label.setOnClickListener {
                    presenter.firebaseAnalytics.logEvent("search_label") {
                        param(
                            "category",
                            "Knowledgebase"
                        )
                        // The profile id is sent as an MD5 hash rather than raw.
                        param(
                            "id",
                            CryptoHelper.convertToMD5(presenter.getProfileModel()?.id.toString())
                        )
                    }
                    // With a childId, the search screen receives the label type ordinal, the child
                    // id and the visible label text; without one, only the type and text are sent.
                    // For example, childId 7 yields three extras and a null childId yields two.
                    if (label.articleLabelModel!!.childId != null) {
                        parent.navigate(
                            KnowledgeBaseSearchActivity::class.java,
                            *arrayOf(
                                Pair(
                                    "EXTRA_PARAM_LABEL_TYPE",
                                    label.articleLabelModel!!.labelType!!.ordinal
                                ),
                                Pair(
                                    "EXTRA_PARAM_CHILD_ID",
                                    label.articleLabelModel!!.childId!!
                                ),
                                Pair(
                                    "EXTRA_PARAM_LABEL_NAME",
                                    label.findViewById<AppCompatButton>(R.id.apcLabel).text
                                )
                            )
                        )
                    } else {
                        parent.navigate(
                            KnowledgeBaseSearchActivity::class.java,
                            *arrayOf(
                                Pair(
                                    "EXTRA_PARAM_LABEL_TYPE",
                                    label.articleLabelModel!!.labelType!!.ordinal
                                ),
                                Pair(
                                    "EXTRA_PARAM_LABEL_NAME",
                                    label.findViewById<AppCompatButton>(R.id.apcLabel).text
                                )
                            )
                        )
                    }
                }
                list.add(label)
            }
            articleExpanded.addLabelList(list)
        }
    }

    /**
     * getItemCount and onBindViewHolder read this list, and getAdapterList returns this same
     * instance.
     */
    private var articleModelList = arrayListOf<ArticleModel>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ArticleViewHolder {
        var inflated = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.component_list_item_article_expanded,
            viewGroup, false
        )
        return ArticleViewHolder(inflated)
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        val articleModel: ArticleModel = articleModelList[position]
        holder.bind(articleModel, position)
    }

    /**
     * Resetting to the placeholder keeps a recycled row from showing the previous article's image
     * until its new load completes.
     */
    override fun onViewRecycled(holder: ArticleViewHolder) {
        val ivArticleHeaderImage =
            holder.itemView.findViewById<ShapeableImageView>(R.id.ivArticleHeaderImage)!!
        ivArticleHeaderImage.setImageResource(R.drawable.placeholder)
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return articleModelList.size
    }

    fun getAdapterList(): ArrayList<ArticleModel> {
        return articleModelList
    }

    /**
     * The insert range starts at the old size. With 10 items and 5 new ones, positions 10 to 14
     * are reported as inserted and existing rows are not rebound.
     */
    fun addArticles(articlesList: ArrayList<ArticleModel>) {
        val range = articleModelList.size
        articleModelList.addAll(articlesList)
        notifyItemRangeInserted(range, articlesList.size)
    }

    /**
     * Adopts the caller's list as the backing store instead of copying it, so the caller's later
     * changes to that list appear here; the argument must be an ArrayList for the cast.
     */
    fun setAdapterList(articleModelList: List<ArticleModel>) {
        this.articleModelList = articleModelList as ArrayList<ArticleModel>
        notifyDataSetChanged()
    }

    /**
     * Clears the current list in place, so if it came from setAdapterList, the caller's list is
     * emptied too.
     */
    fun emptyList() {
        this.articleModelList.clear()
        notifyDataSetChanged()
    }
}

/*
 * Renders related articles as RecyclerView rows, each with a title and a square image. The owner
 * hands over a list through setAdapterList, which triggers a full rebind. Each bind sets the
 * title, starts a cached image load tagged with the row position, and wires both the title and the
 * image to post an EventArticleClicked carrying the article URL on the injected EventBus. Recycled
 * rows are reset to the placeholder image.
 */
package hu.belnenia.miluklub.presentation.articledetails.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.belnenia.miluklub.R
import hu.belnenia.miluklub.events.EventArticleClicked
import hu.belnenia.miluklub.presentation.articledetails.IArticleDetailsPresenter
import hu.belnenia.miluklub.stub.ArticleModel
import hu.belnenia.miluklub.util.ImageHelper
import kotlinx.android.synthetic.main.component_list_item_related_article.view.*
import org.koin.core.KoinComponent
import org.koin.core.inject

class RelatedArticleListItemAdapter(
    var context: Context,
    var presenter: IArticleDetailsPresenter
) : RecyclerView.Adapter<RelatedArticleListItemAdapter.RelatedArticleListItemViewHolder>(), KoinComponent{

    /**
     * Koin resolves this lazily on first use, which here is the first click.
     */
    private val eventBus: EventBus by inject()
    private var list = ArrayList<ArticleModel>()

    fun setAdapterList(articlesList: ArrayList<ArticleModel>) {
        // Keeps the caller's list by reference without copying it, so later changes the caller
        // makes show up on the next rebind.
        list = articlesList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RelatedArticleListItemViewHolder {
        val itemView: View = LayoutInflater.from(viewGroup.context)
            .inflate(
                R.layout.component_list_item_related_article, viewGroup, false
            )
        return RelatedArticleListItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(
        holder: RelatedArticleListItemViewHolder,
        position: Int
    ) {
        holder.bind(list[position], position)
    }

    override fun onViewRecycled(holder: RelatedArticleListItemViewHolder) {
        // Resets the image before the row is reused, so a row bound to another article does not
        // show the previous article's picture while the new one loads.
        val holderView: ImageView = holder.itemView.findViewById(R.id.ivImage)
        holderView.setImageResource(R.drawable.placeholder)
        super.onViewRecycled(holder)
    }

    inner class RelatedArticleListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var articleModel: ArticleModel? = null
        fun bind(
            articleModel: ArticleModel,
            position: Int
        ) {
            this.articleModel = articleModel
            with(itemView.tvTitle) { text = articleModel.title }
            // When the article has no square image URL, no load starts and ivImage keeps whatever
            // drawable it currently has.
            ImageHelper.getSquareImageUrlFromArticleModel(articleModel)?.let {
                // The position tag lets the image loader skip results for a view that has since been recycled
                itemView.ivImage.setTag(R.id.view_holder_article, position)
                ImageHelper.loadImageUsingCacheIntoAdapter(
                    context,
                    it,
                    itemView.ivImage,
                    R.drawable.placeholder,
                    ViewHelper.pixelToDp(ViewHelper.getScreenWidth(context)),
                    R.id.view_holder_article,
                    position
                )
            }
            itemView.tvTitle.setOnClickListener {

                // The listener captures the bound article's url, and navigation is left to
                // whichever subscriber handles EventArticleClicked.
                eventBus.post(EventArticleClicked(articleModel.url))
            }
            itemView.ivImage.setOnClickListener {
                eventBus.post(EventArticleClicked(articleModel.url))
            }
        }
    }

}

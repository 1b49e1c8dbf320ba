/*
 * Shows a growing list of news articles in a RecyclerView, filling each row with title, excerpt,
 * date and image, and passing taps to the given callback. The adapter changes the list it was
 * given directly, so the caller's list and the adapter's view of it stay the same object. New
 * pages are appended with addItems, and clearItems resets the list for a fresh load.
 */
package com.dalvonia.vpn.ui.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.models.NewsArticle

class NewsAdapter(
    private val articles: MutableList<NewsArticle>,
    private val onArticleClick: (NewsArticle) -> Unit
) : RecyclerView.Adapter<NewsAdapter.NewsViewHolder>() {

    class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivNewsImage: ImageView = view.findViewById(R.id.ivNewsImage)
        val tvNewsTitle: TextView = view.findViewById(R.id.tvNewsTitle)
        val tvNewsExcerpt: TextView = view.findViewById(R.id.tvNewsExcerpt)
        val tvNewsDate: TextView = view.findViewById(R.id.tvNewsDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_article, parent, false)
        return NewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        val article = articles[position]
        holder.tvNewsTitle.text = article.title
        holder.tvNewsExcerpt.text = article.excerpt
        holder.tvNewsDate.text = article.createdAt

        // Load image via Coil
        holder.ivNewsImage.load(article.imageUrl) {
            crossfade(true)
            placeholder(R.drawable.bg_icon_card)
            error(R.drawable.bg_icon_card)
        }

        // The listener is set again on every bind, so a recycled row always reports the article
        // bound to it now, not an earlier one.
        holder.itemView.setOnClickListener {
            onArticleClick(article)
        }
    }

    override fun getItemCount(): Int = articles.size

    fun addItems(newItems: List<NewsArticle>) {
        // The old size is the index of the first new row: with 10 articles and 5 added, rows 10 to
        // 14 are reported as inserted, without redrawing the existing rows.
        val startPos = articles.size
        articles.addAll(newItems)
        notifyItemRangeInserted(startPos, newItems.size)
    }

    fun clearItems() {
        articles.clear()
        // Every position becomes invalid after the clear, so a full refresh is used rather than a
        // ranged notification.
        notifyDataSetChanged()
    }
}

/*
 * Shows a single news article, fetched by the id passed in the launching intent. onCreate binds
 * the views before fetchDetail starts, because the coroutine writes into the lateinit views. The
 * request runs on the IO dispatcher and switches to Main to update the screen or show a toast. If
 * no id is given, the activity closes at once.
 */
package com.dalvonia.vpn.ui.news

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope

import coil.load

import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.NewsDetailRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsDetailActivity : AppCompatActivity() {

    private lateinit var ivDetailImage: ImageView
    private lateinit var tvDetailTitle: TextView
    private lateinit var tvDetailDate: TextView
    private lateinit var tvDetailContent: TextView
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)

        initViews()

        // A missing extra and an empty string both become "", so either case finishes the activity
        // without any request.
        val newsId = intent.getStringExtra("NEWS_ID") ?: ""
        if (newsId.isNotEmpty()) {
            fetchDetail(newsId)
        } else {
            finish()
        }
    }

    private fun initViews() {
        ivDetailImage = findViewById(R.id.ivDetailImage)
        tvDetailTitle = findViewById(R.id.tvDetailTitle)
        tvDetailDate = findViewById(R.id.tvDetailDate)
        tvDetailContent = findViewById(R.id.tvDetailContent)
        toolbar = findViewById(R.id.toolbarDetail)

        // The toolbar acts as the action bar with its title hidden, and its up arrow simply closes
        // this screen.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun fetchDetail(newsId: String) {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // If no user id is stored, an empty string is sent in the request.
        val userId = prefs.getString("user_id", "") ?: ""

        // lifecycleScope cancels the request if the activity is destroyed first, so no late update
        // reaches a closed screen.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.service.getNewsDetail(
                    NewsDetailRequest(userId, newsId)
                )
                withContext(Dispatchers.Main) {
                    // Success needs both an HTTP success code and a body status of 200. A
                    // successful reply with null data leaves the screen blank and shows no toast.
                    if (response.isSuccessful && response.body()?.status == 200) {
                        val article = response.body()?.data
                        if (article != null) {
                            tvDetailTitle.text = article.title
                            tvDetailDate.text = article.createdAt
                            
                            // Article content is HTML
                            val contentText = article.content ?: ""
                            // Null content turns into empty text, and legacy mode keeps the block
                            // spacing between HTML paragraphs.
                            tvDetailContent.text = HtmlCompat.fromHtml(contentText, HtmlCompat.FROM_HTML_MODE_LEGACY)

                            ivDetailImage.load(article.imageUrl) {
                                crossfade(true)
                                placeholder(R.drawable.bg_icon_card)
                                error(R.drawable.bg_icon_card)
                            }
                        }
                    } else {
                        Toast.makeText(this@NewsDetailActivity, "Failed to load detail", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the call ends here, and the toast must be shown back on the
                // main thread.
                withContext(Dispatchers.Main) {
                    Log.e("NewsDetailActivity", "Error fetching news detail", e)
                    Toast.makeText(this@NewsDetailActivity, "Connection Error", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

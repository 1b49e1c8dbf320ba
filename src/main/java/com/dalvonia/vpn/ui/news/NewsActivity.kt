/*
 * Shows a paged list of news articles, loading more pages from the API as the user scrolls and
 * replacing the list on pull to refresh, inside a side drawer that leads to other screens.
 * onCreate binds views, styles the header and background, wires the drawer, then requests page 1.
 * fetchNews is the single entry point for loads from onCreate, the swipe listener and the scroll
 * listener. It shares isLoading, isLastPage and currentPage with the scroll listener, which reads
 * those flags to decide whether to ask for more. The request runs on the IO dispatcher, and every
 * update after it returns is made back on the main thread.
 */
package com.dalvonia.vpn.ui.news

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.navigation.NavigationView
import com.dalvonia.vpn.MainActivity
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.NewsListRequest
import com.dalvonia.vpn.ui.AccountPlansActivity
import com.dalvonia.vpn.ui.BandwidthActivity
import com.dalvonia.vpn.ui.HowItWorksActivity
import com.dalvonia.vpn.ui.LeaderboardActivity
import com.dalvonia.vpn.ui.P2PActivity
import com.dalvonia.vpn.ui.ReferralActivity
import com.dalvonia.vpn.ui.SettingsActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsActivity : AppCompatActivity() {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navView: NavigationView
    private lateinit var btnMenu: ImageButton
    private lateinit var tvHeader: TextView
    private lateinit var rvNews: RecyclerView
    lateinit var swipeRefresh: SwipeRefreshLayout

    lateinit var newsAdapter: NewsAdapter
    
    /**
     * Paging state: `isLoading` guards overlapping requests, `isLastPage` stops scroll loads, and
     * `currentPage` is the page in flight or else the last page loaded.
     */
    var isLoading = false
    var isLastPage = false
    var currentPage = 1
    /**
     * Page size sent with each request. It is also the minimum item count before scroll loading
     * starts, and the short-page threshold that marks the end when the response has no pagination.
     */
    private val limit = 15

    /**
     * initViews must run first, because the styling and navigation steps read the lateinit views
     * it assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        initViews()
        applyWeb3Shaders()
        setupNavigation()
        
        // Initial fetch
        fetchNews(true)
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawerLayoutNews)
        navView = findViewById(R.id.navViewNews)
        btnMenu = findViewById(R.id.btnMenuNews)
        tvHeader = findViewById(R.id.tvNewsHeader)
        rvNews = findViewById(R.id.rvNews)
        swipeRefresh = findViewById(R.id.swipeRefreshNews)

        val layoutManager = LinearLayoutManager(this)
        rvNews.layoutManager = layoutManager
        
        // The adapter starts empty. fetchNews clears it on refresh and appends each page. Tapping
        // an item opens NewsDetailActivity with the article id under the "NEWS_ID" extra.
        newsAdapter = NewsAdapter(mutableListOf()) { article ->
            val intent = Intent(this, NewsDetailActivity::class.java)
            intent.putExtra("NEWS_ID", article.id)
            startActivity(intent)
        }
        rvNews.adapter = newsAdapter

        // A pull during a running load makes fetchNews return early. The spinner then stays until
        // that load finishes and clears it.
        swipeRefresh.setOnRefreshListener {
            fetchNews(true)
        }

        // Infinite scroll listener
        rvNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                if (!isLoading && !isLastPage) {
                    // Loads more once the last item is on screen. For example, with 15 items,
                    // first visible position 10 and 5 visible, 10 + 5 >= 15. The >= 0 check skips
                    // the -1 the layout manager returns when nothing is visible. The >= limit
                    // check keeps a first page shorter than 15 from requesting page 2.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && totalItemCount >= limit) {
                        fetchNews(false)
                    }
                }
            }
        })

        // Apply custom colors to swipe refresh
        swipeRefresh.setColorSchemeColors(
            Color.parseColor("#00F0FF"),
            Color.parseColor("#7000FF")
        )
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#091124"))
    }

    private fun applyWeb3Shaders() {
        // Linear Gradient Text Shader for the "News" header
        tvHeader.post {
            val paint = tvHeader.paint
            // post defers this until after layout, so the width is measured. If it is still 0, the
            // gradient is skipped and the header keeps its plain text color.
            val width = tvHeader.width.toFloat()
            if (width > 0f) {
                // With null positions the three colors are spread evenly from the left edge to the
                // right edge of the text. CLAMP repeats the end colors beyond that span.
                val shader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(
                        Color.parseColor("#00F0FF"),
                        Color.parseColor("#7000FF"),
                        Color.parseColor("#FF2EDB")
                    ),
                    null,
                    Shader.TileMode.CLAMP
                )
                paint.shader = shader
                // Setting the shader on the paint does not redraw by itself, so invalidate forces
                // the header to draw with it.
                tvHeader.invalidate()
            }
        }

        // Animate the background if it is an AnimationDrawable
        val rootLayout = findViewById<android.view.View>(R.id.newsRootLayout)
        // The safe cast yields null when the layout background is anything else, so the animation
        // block is simply skipped.
        val animationDrawable = rootLayout.background as? AnimationDrawable
        animationDrawable?.apply {
            // Each frame change cross-fades over 4000 ms in and out.
            setEnterFadeDuration(4000)
            setExitFadeDuration(4000)
            start()
        }
    }

    /**
     * Only one request runs at a time; a scroll or swipe during a load is ignored. The page number
     * is set before the request, so a non-refresh call asks for the next page, e.g. 2 after page
     * 1. A failed request puts the previous number back, so the next call asks for that page again.
     */
    fun fetchNews(isRefresh: Boolean) {
        if (isLoading) return

        // Captured before either branch changes the page, so every failure path below can restore
        // it.
        val previousPage = currentPage
        if (isRefresh) {
            currentPage = 1
            isLastPage = false
        } else {
            currentPage++
        }

        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        // Read from the same preferences file that setupNavigation uses for the drawer header.
        val userId = prefs.getString("user_id", "") ?: ""
        
        // Set on the main thread before launching, so a second call in the same frame already
        // returns at the guard above.
        isLoading = true
        if (isRefresh) {
            swipeRefresh.isRefreshing = true
        }

        // lifecycleScope cancels this coroutine when the activity is destroyed, so no result is
        // applied after that.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.service.getNewsList(
                    NewsListRequest(userId, currentPage, limit)
                )

                // Paging flags, the adapter and the spinner are only touched here on the main
                // thread, never from the IO dispatcher.
                withContext(Dispatchers.Main) {
                    isLoading = false
                    swipeRefresh.isRefreshing = false

                    if (response.isSuccessful) {
                        val newsResponse = response.body()
                        // The load counts as successful only if the HTTP call succeeds and the
                        // body's own status is 200. Anything else restores the page and shows a
                        // toast.
                        if (newsResponse != null && newsResponse.status == 200) {
                            // A null data list is treated as an empty page rather than an error.
                            val newArticles = newsResponse.data ?: emptyList()
                            val pagination = newsResponse.pagination

                            if (isRefresh) {
                                // Clearing here, not when the refresh starts, keeps the old items
                                // visible until the new first page arrives.
                                newsAdapter.clearItems()
                            }

                            if (newArticles.isNotEmpty()) {
                                newsAdapter.addItems(newArticles)
                            }

                            // Update last page status using pagination values if available
                            if (pagination != null) {
                                // For example, page 3 with totalPages 3 sets the flag, and the
                                // scroll listener stops requesting pages.
                                isLastPage = currentPage >= pagination.totalPages
                            } else {
                                // If pagination not provided, check if returned items are less than limit
                                if (newArticles.size < limit) {
                                    // Only a short page marks the end. A full page of 15 leaves
                                    // the flag unchanged, so the next scroll to the bottom asks
                                    // for another page.
                                    isLastPage = true
                                }
                            }
                        } else {
                            currentPage = previousPage
                            Toast.makeText(this@NewsActivity, "Failed to load news", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        currentPage = previousPage
                        Toast.makeText(this@NewsActivity, "Failed to load news", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Covers any exception thrown by the call or while reading its result. It shows a
                // connection message instead of the failed-load one.
                withContext(Dispatchers.Main) {
                    isLoading = false
                    swipeRefresh.isRefreshing = false
                    currentPage = previousPage
                    Log.e("NewsActivity", "Error fetching news", e)
                    Toast.makeText(this@NewsActivity, "Connection Error", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setupNavigation() {
        val prefs = getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        val headerView = navView.getHeaderView(0)
        // The header shows the stored name and email, falling back to "User" and "Email" when they
        // are absent.
        headerView.findViewById<TextView>(R.id.tvNavUsername).text = prefs.getString("user_name", "User")
        headerView.findViewById<TextView>(R.id.tvNavEmail).text = prefs.getString("user_email", "Email")

        btnMenu.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }

        navView.setNavigationItemSelectedListener { item ->
            drawerLayout.closeDrawer(GravityCompat.START)
            // Each destination except News starts its activity and finishes this one, so this
            // screen is not left in the back stack. Logout calls performLogout and finishes
            // without starting another screen here.
            when (item.itemId) {
                R.id.nav_home -> {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                R.id.nav_news -> {
                    // Already on News
                }
                R.id.nav_bandwidth -> {
                    startActivity(Intent(this, BandwidthActivity::class.java))
                    finish()
                }
                R.id.nav_how_it_works -> {
                    startActivity(Intent(this, HowItWorksActivity::class.java))
                    finish()
                }
                R.id.nav_leaderboard -> {
                    startActivity(Intent(this, LeaderboardActivity::class.java))
                    finish()
                }
                R.id.nav_referral -> {
                    startActivity(Intent(this, ReferralActivity::class.java))
                    finish()
                }
                R.id.nav_p2p -> {
                    startActivity(Intent(this, P2PActivity::class.java))
                    finish()
                }
                R.id.nav_account -> {
                    startActivity(Intent(this, AccountPlansActivity::class.java))
                    finish()
                }
                R.id.nav_settings -> {
                    startActivity(Intent(this, SettingsActivity::class.java))
                    finish()
                }
                R.id.nav_logout -> {
                    ApiClient.performLogout()
                    finish()
                }
            }
            // Returning true marks the selected item as handled for the navigation view.
            true
        }
    }
}

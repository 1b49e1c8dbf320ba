/*
 * Drives the paged news list and the detail screen against the stub API. The tests expect 20
 * articles, 15 on the first page and 5 on the second, with id 20 listed first. Scrolling to the
 * last loaded row asks for the next page, and isLoading, isLastPage and currentPage are read
 * straight off the activity to tell when a load has settled. withApiDown makes calls fail so the
 * tests can check that a failed refresh or page keeps what is shown and can be asked for again.
 * Article images are checked by rendering them and sampling one pixel.
 */
package com.dalvonia.vpn

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvonia.vpn.ui.news.NewsActivity
import com.dalvonia.vpn.ui.news.NewsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @Before
    fun setUp() {
        api.reset()
        signUp("jill")
    }

    @Test
    fun pagesToTheLastPageAndOpensDetail() {
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvNews)
        waitUntil { activity.newsAdapter.itemCount == 15 && !activity.isLoading }
        // Fifteen rows are not yet the end, so another page must still be allowed.
        assertFalse(activity.isLastPage)

        // Row 14 is the last of the 15 loaded, so reaching it triggers the second page.
        rv.scrollToPosition(14)
        waitUntil { activity.newsAdapter.itemCount == 20 && !activity.isLoading }
        assertTrue(activity.isLastPage)
        assertEquals(2, activity.currentPage)

        rv.scrollToPosition(0)
        // Idling the main looper lets the scroll settle and binds row 0 before its view holder is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        waitUntil { showsNewsImage(first.findViewById(R.id.ivNewsImage)) }
        first.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, detail.component!!.className)
        // The first row carries id "20", so the list is ordered with the highest id first.
        assertEquals("20", detail.getStringExtra("NEWS_ID"))
    }

    @Test
    fun failedRefreshKeepsTheList() {
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        waitUntil { activity.newsAdapter.itemCount == 15 && !activity.isLoading }
        withApiDown {
            // With the API down the refresh fails: a toast is shown, the 15 loaded rows stay and
            // the swipe indicator is turned off.
            activity.fetchNews(true)
            waitUntil { !activity.isLoading }
        }
        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast())
        assertEquals(15, activity.newsAdapter.itemCount)
        assertFalse(activity.swipeRefresh.isRefreshing)
    }

    @Test
    fun failedNextPageIsAskedForAgain() {
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvNews)
        waitUntil { activity.newsAdapter.itemCount == 15 && !activity.isLoading }
        withApiDown {
            rv.scrollToPosition(14)
            waitUntil { ShadowToast.getTextOfLatestToast() == "Connection Error" && !activity.isLoading }
        }
        // Scrolling back to the top and idling lets a second scroll to row 14 fire a new page
        // request; the failed one must not have set isLastPage or moved currentPage on.
        rv.scrollToPosition(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        rv.scrollToPosition(14)
        waitUntil { activity.newsAdapter.itemCount == 20 && !activity.isLoading }
        assertEquals(2, activity.currentPage)
    }

    /** Whether the view holds the stand-in's article image (solid #3C78FF) once the crossfade has run. */
    private fun showsNewsImage(view: ImageView): Boolean {
        // Runs 200 ms of looper time so the image crossfade has finished before sampling.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        val drawable = view.drawable ?: return false
        // The bitmap takes the drawable's bounds and only its centre pixel is compared, so a
        // placeholder or half-faded image does not match.
        val bitmap = Bitmap.createBitmap(drawable.bounds.width(), drawable.bounds.height(), Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) == 0xFF3C78FF.toInt()
    }

    private fun detail(id: String?): NewsDetailActivity {
        val intent = Intent(appContext(), NewsDetailActivity::class.java)
        // A null id adds no extra at all, which is how the missing-id case is built.
        id?.let { intent.putExtra("NEWS_ID", it) }
        return Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun detailRendersHtmlAndHandlesUnknownOrMissingId() {
        val activity = detail("7")
        val content = activity.findViewById<TextView>(R.id.tvDetailContent)
        waitUntil { content.text.isNotEmpty() }
        assertEquals("Referral rewards #7", activity.findViewById<TextView>(R.id.tvDetailTitle).text.toString())
        assertTrue(content.text.toString().startsWith("Referral rewards number 7."))
        // The content is HTML, so its tags must be rendered rather than shown and "<b>" must not
        // appear in the text.
        assertFalse(content.text.contains("<b>"))
        waitUntil { showsNewsImage(activity.findViewById(R.id.ivDetailImage)) }

        // Id "999" is unknown to the stub and should only toast; a missing id finishes the screen
        // at once.
        detail("999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Failed to load detail" }
        assertTrue(detail(null).isFinishing)
    }
}

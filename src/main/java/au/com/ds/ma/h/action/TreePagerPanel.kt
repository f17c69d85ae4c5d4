/*
 * Shows one pager page per note in the navigation hierarchy, each page a NoteListView that is
 * wrapped in a pull-to-refresh layout when cloud sync is enabled. A bus listener reacts to
 * hierarchy updates: it either refreshes the existing adapter's notes or builds a new adapter, and
 * it jumps to the active parent index when that is part of the update. Page swipes write the
 * selected position back to the navigation controller as the active parent index, so the pager and
 * the controller track each other.
 */
package au.com.ds.ma.h.action

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import au.com.ds.app.Dimensions
import au.com.ds.app.R
import au.com.ds.ma.sync.CloudSignIn
import au.com.ds.ma.sync.CloudSyncTask
import au.com.ds.app.ActivityBindings
import au.com.ds.ma.events.AppEventBus
import au.com.ds.ma.events.UpdateKind
import au.com.ds.ma.events.UpdateSet
import au.com.ds.ma.navigation.MainViewMode
import au.com.ds.ma.navigation.NavigationController
import au.com.ds.oakleaf.TextUtils
import au.com.ds.oakleaf.model.Note
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.onPageChangeListener
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.topPadding

class TreePagerPanel(context: Context?) : FrameLayout(context!!), AnkoLogger {

    val navigationHelper: NavigationController by ActivityBindings.client.lazy.instance()

    val dims: Dimensions by ActivityBindings.client.lazy.instance()

    val cloudAccountManager: CloudSignIn by ActivityBindings.client.lazy.instance()

    val cloudSyncService: CloudSyncTask by ActivityBindings.client.lazy.instance()

    private val bus: AppEventBus by ActivityBindings.client.lazy.instance()

    lateinit var pagerView: ViewPager

    val noTitle: String = resources.getString(R.string.no_title)

    /**
     * The list view mode the current adapter was built for; when it differs from the controller's
     * mode, the listener replaces the adapter instead of updating it in place.
     */
    var currentMainViewMode: MainViewMode.ListViewMode? = null

    private val busListener = object {
        fun onEventMainThread(event: UpdateSet) = event.let {
            // Only updates carrying HIERARCHY are handled; an ACTIVE_PARENT update without
            // HIERARCHY does nothing here.
            if (event.updates.contains(UpdateKind.HIERARCHY)) {
                // Check if tab is at the end of note list (and keep it there when pages are added or removed)
                val atEnd = pagerView.getCurrentItem() >= navigationHelper.hierarchy.size
                if (currentMainViewMode == navigationHelper.mainViewMode.listViewMode && !atEnd) {
                    (pagerView.getAdapter() as TreePageAdapter).updateNotes(navigationHelper.hierarchy)
                } else {
                    // Setting a fresh adapter resets the pager's position, so the last page is
                    // selected again below when the user was at the end.
                    pagerView.setAdapter(TreePageAdapter(navigationHelper.hierarchy))
                    if (atEnd) {
                        pagerView.setCurrentItem(navigationHelper.hierarchy.size - 1)
                    }
                    currentMainViewMode = navigationHelper.mainViewMode.listViewMode
                }
                if (event.updates.contains(UpdateKind.ACTIVE_PARENT)) {
                    // An index of -1 leaves the page unchanged; setting currentItem fires
                    // onPageSelected, which writes the same index back to the controller.
                    navigationHelper.activeParentIndex
                            .let { if (it > -1) pagerView.currentItem = it }
                }
            }
        }
    }

    init {

        AnkoContext.createDelegate(this).apply {
            bus.register(busListener)
            pagerView = viewPager {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

                onPageChangeListener {
                    onPageSelected { pos -> navigationHelper.activeParentIndex = pos }
                }
            }
        }

    }

    // the listener is on the bus while the panel is attached
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bus.register(busListener)
    }

    override fun onDetachedFromWindow() {
        bus.unregister(busListener)
        super.onDetachedFromWindow()
    }

    /**
     * Builds pages from a note list that updateNotes can swap out without creating a new adapter.
     */
    internal inner class TreePageAdapter(private var notes: List<Note>) : PagerAdapter() {

        override fun getPageTitle(position: Int): CharSequence? {
            return titleAt(position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return createPage(container, position)
        }

        override fun getCount(): Int = notes.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself, so a page object matches only its own
            // view.
            return `object` == view
        }

        fun titleAt(position: Int): String {
            // A null or blank title falls back to the no_title string; any other title is passed
            // through TextUtils.trim.
            var title = notes[position].title
            if (title == null || title.isBlank()) {
                title = noTitle
            } else {
                title = TextUtils.trim(title)
            }
            return title
        }

        fun createPage(container: ViewGroup, position: Int): View {
            val pageView: View
            val noteList = NoteListView(container.context)
            noteList.layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            // With cloud enabled the page is a SwipeRefreshLayout wrapping the list; pulling past
            // 400 px starts syncPending(true), and the list keeps a reference to the layout.
            if (cloudAccountManager.isCloudEnabled()) {

                pageView = SwipeRefreshLayout(container.context).apply {
                    topPadding = dims.statusBarHeight
                    layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
                    setDistanceToTriggerSync(400)
                    setOnRefreshListener { cloudSyncService.syncPending(true) }
                }
                noteList.swipeRefresh = pageView as SwipeRefreshLayout
                pageView.addView(noteList)
            } else {
                pageView = noteList
                // The status bar padding goes on whichever view is the outermost page.
                noteList.topPadding = dims.statusBarHeight
                noteList.layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
            }
            noteList.selectPosition(position)
            container.addView(pageView)
            return pageView
        }

        /**
         * Handles both page shapes from createPage: a bare NoteListView, or a wrapper whose first
         * child is the list, releasing the list before removing the page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (`object` is NoteListView) {
                `object`.release()
                container.removeView(`object`)
            } else if (`object` is ViewGroup) {
                val firstChild = `object`.getChildAt(0)
                if (firstChild is NoteListView) {
                    firstChild.release()
                }
                container.removeView(`object`)
            }
        }

        fun updateNotes(notes: List<Note>) {
            this.notes = notes
            // PagerAdapter's default getItemPosition keeps existing pages, so this refreshes the
            // page count and titles rather than rebuilding visible pages.
            notifyDataSetChanged()
            this@TreePagerPanel.info("Updating!")
        }
    }

}

/*
 * Builds a navigation-drawer screen entirely in code with Anko: a themed background image, a
 * coordinator layout holding a collapsing app bar (toolbar, tabs and an optional ad banner) and a
 * sliding pane with a note tree pager and a note details view, plus a menu panel as the drawer.
 * All views are created in setUp during construction, which then applies the theme and schedules
 * the ad check, so every lateinit view exists before any listener or event can touch it. A bus
 * listener reacts to theme, edit and ad events, and two back-press handlers open the details pane
 * or the menu. The app bar offset, the drawer slide and the pane slide each move or restyle
 * sibling views.
 */
package au.com.ds.ma.h.action

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SlidingPaneLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import au.com.ds.app.Dimensions
import au.com.ds.app.R
import au.com.ds.app.ActivityBindings
import au.com.ds.ma.device.PolicyManager
import au.com.ds.ma.events.ActiveNoteEditEvent
import au.com.ds.ma.events.AppEventBus
import au.com.ds.ma.events.AppThemeUpdated
import au.com.ds.ma.events.EditAction
import au.com.ds.ma.events.RefreshAdsEvent
import au.com.ds.ma.device.Tier
import au.com.ds.ma.navigation.BackPressDispatcher
import au.com.ds.ma.navigation.BackPressDispatcher.BackAction
import au.com.ds.ma.navigation.NavigationController
import au.com.ds.ma.theme.ThemeKey
import au.com.ds.ma.theme.ThemeManager
import au.com.ds.ma.h.view.AspectImageView
import au.com.ds.ma.h.view.TouchExcludingSlidingPane
import com.github.salomonbrys.kodein.instance
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.tabLayout

class NoteDrawerLayout : DrawerLayout {

	/**
	 * ActivityBindings.client is read when the view is constructed; each instance is fetched from
	 * it only on first access.
	 */
	val dims : Dimensions by ActivityBindings.client.let { kodein -> lazy { kodein.instance<Dimensions>() } }
	val navigationHelper : NavigationController by ActivityBindings.client.let { kodein -> lazy { kodein.instance<NavigationController>() } }
	val eventBus : AppEventBus by ActivityBindings.client.let { kodein -> lazy { kodein.instance<AppEventBus>() } }
	val backNavigationController : BackPressDispatcher by ActivityBindings.client.let { kodein -> lazy { kodein.instance<BackPressDispatcher>() } }

	val policyService : PolicyManager by ActivityBindings.client.let { kodein -> lazy { kodein.instance<PolicyManager>() } }
	val appThemeService : ThemeManager by ActivityBindings.client.let { kodein -> lazy { kodein.instance<ThemeManager>() } }

	/**
	 * Set in setUp from the construction context, so any context that is not an AppCompatActivity
	 * throws a ClassCastException there.
	 */
	lateinit var activity: AppCompatActivity
	lateinit var treeListAndDetailsPanel: TouchExcludingSlidingPane
	lateinit var tabLayout: TabLayout
	lateinit var noteTreePagerPanel: TreePagerPanel
	lateinit var toolbarPanel: AppToolbar
	lateinit var drawerToggle: ActionBarDrawerToggle
	lateinit var noteDetailsPanel: NoteDetailView
	lateinit var menuPanel: MenuPanel
	lateinit var rootContentPanel: FrameLayout
	lateinit var appBarLayout: AppBarLayout
	lateinit var stretchView: AspectImageView

	/**
	 * Null whenever no banner is attached to the app bar; refreshAds is the only code that sets it
	 * or clears it.
	 */
	var adView: AdView? = null
	// on the bus while the layout is attached
	private lateinit var busListener: Any

	/**
	 * Both splitter drawables are rebuilt by each applyTheme call, so the first call in setUp must
	 * run before either the slide listener or updateSplitterShadow reads them.
	 */
	lateinit var thinSplitterForSlider: Drawable
	lateinit var shadowSplitterForSlider: Drawable

	/**
	 * The non-null assertion throws on a null context, and setUp runs here, so every lateinit view
	 * is assigned before the view can be attached.
	 */
	constructor(context: Context?): super(context!!) {
		setUp()
	}

	/**
	 * Records which drawable the slide listener last installed so it swaps drawables only when the
	 * offset crosses 1f.
	 */
	var isThinSplitter = false

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		eventBus.register(busListener)
	}

	override fun onDetachedFromWindow() {
		eventBus.unregister(busListener)
		super.onDetachedFromWindow()
	}

	/**
	 * The Anko delegate adds each view built in the DSL below directly to this layout, in the
	 * order written.
	 */
	private fun setUp() = AnkoContext.createDelegate(this).apply {
		this@NoteDrawerLayout.activity = ctx as AppCompatActivity

		busListener = object: Any() {
			fun onEventMainThread(updateEvent : AppThemeUpdated) {
				applyTheme(updateEvent)
			}

			fun onEventMainThread(event: ActiveNoteEditEvent) {
				if (event.type == EditAction.START) {
					// Only a slideable pane that is currently open is closed, so starting an edit
					// never moves a side-by-side layout.
					if (treeListAndDetailsPanel.isSlideable && treeListAndDetailsPanel.isOpen) {
						treeListAndDetailsPanel.closePane()
					}
				}
			}

			fun onEventMainThread(event: RefreshAdsEvent) {
				refreshAds()
			}

		}
		eventBus.register(busListener)

		// Opens the pane only when it is slideable and closed, and returns true only in that case.
		backNavigationController.handlers[BackAction.CLOSE_DETAILS_PANEL] = {
			if (treeListAndDetailsPanel.isSlideable && !treeListAndDetailsPanel.isOpen) {
				treeListAndDetailsPanel.openPane()
				true
			} else {
				false
			}
		}

		// Returns true only when it opened the menu drawer, false when the drawer was already
		// open.
		backNavigationController.handlers[BackAction.OPEN_SLIDE_MENU] = {
			if (!isDrawerOpen(menuPanel)) {
				openDrawer(menuPanel)
				true
			} else {
				false
			}
		}

		// A transparent scrim leaves the content undimmed while the drawer covers it.
		setScrimColor(Color.TRANSPARENT)
		backgroundColor = resources.getColor(R.color.blue)
		MobileAds.initialize(this@NoteDrawerLayout.context, resources.getString(R.string.app_ad_id))

		// The image view is added first, so the frame draws it behind the coordinator layout.
		rootContentPanel = frameLayout {
			stretchView = ankoView({ AspectImageView(it) }, theme = 0) {
				val drawable = resources.getDrawable(appThemeService.theme.style.bitmap, this@apply.ctx.theme)
				setImage(drawable!!)
			}
			coordinatorLayout {
				appBarLayout = appBarLayout {
					toolbarPanel = ankoView({ AppToolbar(it) }, theme = 0) {
					}.lparams {
						width = matchParent
						height = dims.actionBarHeight
						// The toolbar scrolls away, comes back on any downward scroll and snaps
						// fully open or closed.
						scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
					}

					tabLayout = tabLayout {
						tabMode = TabLayout.MODE_SCROLLABLE
						addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
							override fun onTabReselected(tab: TabLayout.Tab) {
								// Only a reselected tab calls activateNote; ordinary selection is
								// handled through setupWithViewPager at the end of setUp.
								navigationHelper.activateNote(tab.position)
							}

							override fun onTabUnselected(tab: TabLayout.Tab) {

							}

							override fun onTabSelected(tab: TabLayout.Tab) {

							}

						})
					}.lparams {
						width = matchParent
						height = wrapContent
						// With no scroll flags the tabs stay pinned, so totalScrollRange covers
						// only the toolbar.
						scrollFlags = 0
					}

					// verticalOffset runs from 0 (fully expanded) to -totalScrollRange. With a range of
					// 56 and verticalOffset = -28, the toolbar alpha is 1 - 28/56 = 0.5.
					addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar: AppBarLayout, verticalOffset: Int ->
						toolbarPanel.alpha = 1 - Math.abs(verticalOffset).toFloat() / appBar.totalScrollRange
						appBar.elevation = 0f

						// The details offset follows the visible bottom of the bar: with topOffset
						// 24, range 56 and verticalOffset = -56, it is 24.
						noteDetailsPanel.basicBottomOffset = dims.statusBarHeight + appBar.totalScrollRange - Math.abs(verticalOffset)

						val menuAccountPanel = menuPanel.menuAccountPanel
						val layoutParams = menuPanel.menuAccountPanel.layoutParams
						// The account panel also spans the tabs: with status bar 24, range 56 and
						// tab height 48, the height is 128 when fully expanded and 72 at
						// verticalOffset -56.
						layoutParams.height = dims.statusBarHeight + appBar.totalScrollRange + tabLayout.height - Math.abs(verticalOffset)
						menuAccountPanel.layoutParams = layoutParams
					})
				}.lparams {
					width = matchParent
					height = wrapContent
					topMargin = dims.statusBarHeight
				}

				// This pane fills the rest of the coordinator, and ScrollingViewBehavior keeps it
				// laid out below the app bar as the bar scrolls.
				treeListAndDetailsPanel = ankoView({ TouchExcludingSlidingPane(it) }, theme = 0) {
					sliderFadeColor = Color.TRANSPARENT

					setPanelSlideListener(object : SlidingPaneLayout.PanelSlideListener {
						override fun onPanelSlide(view: View, slideOffset: Float) {
							// slideOffset == 1f means fully open. The flag keeps the drawable from
							// being reset on every slide frame and switches only on crossing that edge.
							if(slideOffset == 1f && !isThinSplitter) {
								isThinSplitter = true
								treeListAndDetailsPanel.setShadowDrawableLeft(thinSplitterForSlider)
							} else if(slideOffset < 1f && isThinSplitter) {
								isThinSplitter = false
								treeListAndDetailsPanel.setShadowDrawableLeft(shadowSplitterForSlider)
							}
						}

						// Opening the pane refreshes the splitter and button orientation, then
						// ends any active edit by calling endEdit(true).
						override fun onPanelOpened(view: View) {
							updateSplitterShadow()
							navigationHelper.endEdit(true)
						}

						override fun onPanelClosed(view: View) {
							updateSplitterShadow()
						}

					})

					noteTreePagerPanel = ankoView({ TreePagerPanel(it) }, theme = 0) {
						// The tree pager has a fixed width of 300dp.
						layoutParams = SlidingPaneLayout.LayoutParams(dip(300), matchParent)
					}

					noteDetailsPanel = ankoView({ NoteDetailView(it) }, theme = 0) {
						setFitsSystemWindows(true)
						// The details view starts at 280dp with an 80dp left margin, and its
						// weight of 1 gives it the width left over.
						layoutParams = SlidingPaneLayout.LayoutParams(dip(280), matchParent).apply {
							leftMargin = dip(80)
							weight = 1f
						}

						for(btn in buttons) {
							addExclusionView(btn.button)
						}
					}

				}.lparams {
					width = matchParent
					height = matchParent
					behavior = AppBarLayout.ScrollingViewBehavior()
				}

			}.lparams {
				width = matchParent
				height = matchParent
			}
		}

		menuPanel = ankoView({ MenuPanel(it) }, theme = 0) {
		}

		// The two zero arguments are the open and close description resources; owner is this
		// layout.
		drawerToggle = object : ActionBarDrawerToggle(this@NoteDrawerLayout.activity, owner, 0, 0) {

			override fun onDrawerSlide(view: View, slideOffset: Float) {
				// Content shifts with the drawer by up to 250dp, so slideOffset = 0.5 moves it
				// 125dp.
				val offset = dip(250) * slideOffset
				treeListAndDetailsPanel.translationX = offset
				toolbarPanel.translationX = offset
				tabLayout.translationX = offset
				// The super call keeps the toolbar arrow animation in step with the drawer.
				super.onDrawerSlide(view, slideOffset)
			}

			override fun onDrawerClosed(view: View) {
				super.onDrawerClosed(view)
				// Pending menu clicks are handled only once the drawer has fully closed.
				menuPanel.handleMenuClick()
			}

			override fun onDrawerOpened(drawerView: View) {
				super.onDrawerOpened(drawerView)
				navigationHelper.endEdit(true)
			}

		}

		menuPanel.drawerLayout = owner
		// Links the tabs to the pager, which exists only after the DSL above has run.
		tabLayout.setupWithViewPager(noteTreePagerPanel.pagerView)

		setDrawerListener(drawerToggle)

		// A null event applies every theme part, including the background bitmap.
		applyTheme(null)
		refreshAds()
	}

	fun applyTheme(event: AppThemeUpdated?) {
		// The background bitmap is reloaded only for a null event or a THEME_STYLE update; all
		// other colours and drawables are reapplied for every event.
		if(event == null || event.update == ThemeKey.THEME_STYLE ) {
			val drawable = resources.getDrawable(appThemeService.theme.style.bitmap, context.theme)
			stretchView.setImage(drawable!!)
		}
		noteDetailsPanel.backgroundColor = appThemeService.theme.noteDetailsBgColor

		noteTreePagerPanel.backgroundDrawable = GradientDrawable().apply {
			orientation = GradientDrawable.Orientation.LEFT_RIGHT
			shape = GradientDrawable.RECTANGLE
			colors = arrayOf(appThemeService.theme.listBgColor, appThemeService.theme.noteDetailsBgColor).toIntArray()
		}
		appBarLayout.backgroundColor = appThemeService.theme.toolbarBgColor
		drawerToggle.drawerArrowDrawable.color = appThemeService.theme.toolbarPrimaryColor
		toolbarPanel.setTitleTextColor(appThemeService.theme.toolbarPrimaryColor)
		// Unselected tab text uses the primary colour passed through adjustAlpha with -100;
		// selected text uses the unmodified primary colour.
		tabLayout.setTabTextColors(appThemeService.adjustAlpha(appThemeService.theme.toolbarPrimaryColor, -100), appThemeService.theme.toolbarPrimaryColor)
		tabLayout.setSelectedTabIndicatorColor(appThemeService.theme.toolbarPrimaryColor)

		shadowSplitterForSlider = GradientDrawable().apply {
			orientation = GradientDrawable.Orientation.LEFT_RIGHT
			shape = GradientDrawable.RECTANGLE
			// The shadow fades from fully transparent to the splitter colour across 5dp.
			colors = arrayOf(Color.argb(0,0,0,0), appThemeService.theme.detailsSplitterColor).toIntArray()

			setSize(dip(5), dip(1))
		}

		// The thin splitter is a solid 1dp line in the splitter colour.
		thinSplitterForSlider = ShapeDrawable(RectShape()).apply {
			intrinsicWidth = dip(1)
			paint.color = appThemeService.theme.detailsSplitterColor
		}

		tabLayout.backgroundDrawable = LayerDrawable(arrayOf(
				GradientDrawable().apply {
					shape = GradientDrawable.RECTANGLE
					setStroke(dip(0.75f), appThemeService.theme.toolbarPrimaryColor)
				}
		)).apply {
			// Negative 2dp insets push the left, top and right edges of the 0.75dp stroke outside
			// the bounds, so only the bottom line stays visible.
			setLayerInset(0, -dip(2), -dip(2), -dip(2), 0)
		}

		updateSplitterShadow()

	}

	fun refreshAds() {
		// The check runs 3 seconds later, and the view changes happen on the UI thread.
		doAsync {
			Thread.sleep(3000)
			uiThread {

				// A BASIC policy removes any existing banner. Without it, a banner is added only
				// if none exists, so repeated calls while one is shown change nothing.
				if(policyService.hasPolicy(Tier.BASIC)) {
					adView?.let {
						appBarLayout.removeView(adView)
						adView = null
					}
				} else {
					if(adView == null) {
						adView = AdView(context).apply {
							adSize = AdSize.SMART_BANNER
							adUnitId = resources.getString(R.string.banner_ad_unit_id)
							layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
						}

						appBarLayout.addView(adView)
						async {
							Thread.sleep(500)
							// The load runs after a further 500ms, and the safe call skips it if
							// the banner was removed in the meantime.
							uiThread {
								adView?.loadAd(AdRequest.Builder().build())
							}
						}

					}

				}

			}
		}

	}

	/**
	 * A layout is requested first, then the pane's current open and slideable state picks both
	 * settings.
	 */
	fun updateSplitterShadow() {
		treeListAndDetailsPanel.requestLayout()
		// Buttons stack vertically only while a slideable pane is open, and lie horizontally
		// otherwise.
		if (treeListAndDetailsPanel.isOpen && treeListAndDetailsPanel.isSlideable) {
			noteDetailsPanel.buttonPanelOrientation = LinearLayout.VERTICAL
		} else {
			noteDetailsPanel.buttonPanelOrientation = LinearLayout.HORIZONTAL
		}

		// The thin line is used when the pane is open or shown side by side; only a slideable,
		// closed pane gets the gradient shadow.
		if (treeListAndDetailsPanel.isOpen || !treeListAndDetailsPanel.isSlideable) {
			treeListAndDetailsPanel.setShadowDrawableLeft(thinSplitterForSlider)
		} else {
			treeListAndDetailsPanel.setShadowDrawableLeft(shadowSplitterForSlider)
		}

	}

}

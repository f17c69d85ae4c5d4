/*
 * Builds and runs a side drawer panel that shows the current list section, sort and filter
 * choices, the other sections and a set of actions. The whole view tree is built once during
 * construction, and the views it creates are stored in lateinit fields and in menuItemViews for
 * later updates. A row click only records its MenuSection and closes the drawer; handleMenuClick
 * later either switches the list mode or runs the row's action. Bus events keep the header, the
 * lock row, the trial row and the colours in step with the rest of the app. The spinners write
 * their choices back through applyNavigationFilter, and their listeners are removed and set again
 * around every resync from state. The nested classes are layout-parameter functions, spinner
 * adapters and Kodein lookups over a fixed container.
 */
package au.com.ds.ma.h.action

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.widget.DrawerLayout
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import au.com.ds.app.ActivityBindings
import au.com.ds.app.Dimensions
import au.com.ds.app.ThemeDrawables
import au.com.ds.app.R
import au.com.ds.app.SettingsManager
import au.com.ds.ma.events.AppThemeUpdated
import au.com.ds.ma.events.TaskRunner
import au.com.ds.ma.events.PolicyChangedEvent
import au.com.ds.ma.events.RestartEvent
import au.com.ds.ma.events.SecurityLockEvent
import au.com.ds.ma.events.SettingsPanelStatusChanged
import au.com.ds.ma.events.UpdateKind
import au.com.ds.ma.events.UpdateSet
import au.com.ds.ma.device.Tier
import au.com.ds.ma.secure.SecurityController
import au.com.ds.ma.theme.ThemeManager
import au.com.ds.ma.dialog.Dialogs
import au.com.ds.ma.dialog.TrialOfferPresenter
import au.com.ds.ma.navigation.DisplayFormatter
import au.com.ds.ma.navigation.MainViewMode
import au.com.ds.oakleaf.model.NoteRepository
import au.com.ds.oakleaf.rest.policy.PolicyOptionType
import au.com.ds.oakleaf.rest.policy.PolicyTrialStatus
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.MaterialCommunityIcons
import com.joanzapata.iconify.fonts.MaterialIcons
import java.util.HashMap
import org.jetbrains.anko.*
import android.widget.FrameLayout
import au.com.ds.ma.sync.CloudSignIn
import au.com.ds.ma.device.PolicyManager
import au.com.ds.ma.events.AppEventBus
import au.com.ds.ma.navigation.NavigationController
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

/**
 * A RelativeLayout that builds its own content in init, so it is complete as soon as it is
 * constructed; the owner only has to add it to a DrawerLayout and optionally set drawerLayout.
 */
class MenuPanel(ctx: Context) : RelativeLayout(ctx), View.OnClickListener {
    /**
     * Each dependency is resolved lazily from ActivityBindings.client on first access;
     * createLayout reads several of them during construction, so those bindings must already be
     * available when the panel is created.
     */
    private val dims: Dimensions by ActivityBindings.client.lazy.instance()
    private val drawables: ThemeDrawables by ActivityBindings.client.lazy.instance()
    private val dialogs: Dialogs by ActivityBindings.client.lazy.instance()
    private val bus: AppEventBus by ActivityBindings.client.lazy.instance()
    private val navigationHelper: NavigationController by ActivityBindings.client.lazy.instance()
    private val securityController: SecurityController by ActivityBindings.client.lazy.instance()
    private val policyService: PolicyManager by ActivityBindings.client.lazy.instance()
    private val settingsManager: SettingsManager by ActivityBindings.client.lazy.instance()
    private val cloudAccountManager: CloudSignIn by ActivityBindings.client.lazy.instance()
    /**
     * Only used to post the delayed spinner resync.
     */
    private val executorService: TaskRunner by ActivityBindings.client.lazy.instance()
    private val res: Resources by ActivityBindings.client.lazy.instance()
    private val utils: DisplayFormatter by ActivityBindings.client.lazy.instance()
    private val goPremiumHelper: TrialOfferPresenter by ActivityBindings.client.lazy.instance()
    private val appThemeService: ThemeManager by ActivityBindings.client.lazy.instance()

    /**
     * Both are assigned in createLayout and restyled by applyTheme; the account text shows either
     * the cloud account or a sign-in prompt.
     */
    lateinit var menuAccountPanel: View
    lateinit var accountInfoText: TextView
    /**
     * Optional; when null, onClick still records the pending item but closes nothing.
     */
    var drawerLayout: DrawerLayout? = null

    private lateinit var activeNavigationItemText: TextView
    private lateinit var sortSpinner: Spinner
    private lateinit var filterSpinner: Spinner
    private lateinit var menuSectionSplitter: View
    /**
     * Written by onClick and consumed by handleMenuClick; a second click before handleMenuClick
     * runs replaces the first choice.
     */
    private var pendingMenuItem: MenuSection? = null
    private lateinit var listViewSortFilterContainer: LinearLayout
    private lateinit var sortLabel: TextView
    private lateinit var filterLabel: TextView
    private lateinit var rightSideShadowBorder: View
    /**
     * Read once in createLayout before updateLockItem first uses them, so the lock row can swap
     * labels without further resource lookups.
     */
    private lateinit var smenu_act_lock: String
    private lateinit var smenu_act_unlock: String

    /**
     * Each entry becomes one row, in this order, above the splitter.
     */
    private val mainMenuItems = listOf(MenuSection.INBOX, MenuSection.FAVORITES, MenuSection.HOME, MenuSection.BIN)
    /**
     * Mutable because createLayout appends TRIAL (only when a trial is available or active), then
     * PREMIUM and LICENSE; for example, with an available trial the rows are UNLOCK_LOCK,
     * SETTINGS, TRIAL, PREMIUM, LICENSE, and otherwise there are four.
     */
    private val bottomMenuItems = arrayListOf(MenuSection.UNLOCK_LOCK, MenuSection.SETTINGS)
    /**
     * Holds one row per built section; TRIAL has no entry when its row was never built, which is
     * why lookups of optional rows use ?.
     */
    private val menuItemViews = HashMap<MenuSection, TextView>()

    // registered on the bus; its handlers run on the main thread
    private val eventListener = object {
        // The header is always refreshed, but the spinners are resynced only for navigation-mode
        // or active-parent updates; their listeners are removed first so the selections made from
        // state are not set while the old listeners are attached.
        fun onEventMainThread(event: UpdateSet) {
            setActiveNavigationItem(navigationHelper.mainViewMode)
            if (event.updates.contains(UpdateKind.NAVIGATION_MODE) || event.updates.contains(UpdateKind.ACTIVE_PARENT_INIT)) {
                sortSpinner.onItemSelectedListener = null
                filterSpinner.onItemSelectedListener = null
                syncSpinnersWithState()
            }
        }
        // Relabels the lock row whenever the lock state changes.
        fun onEventMainThread(event: SecurityLockEvent) {
            updateLockItem()
        }
        // May hide the trial row after a policy change.
        fun onEventMainThread(event: PolicyChangedEvent) {
            updateTrialItem()
        }
        // Recolours every view from the new theme.
        fun onEventMainThread(event: AppThemeUpdated) {
            applyTheme()
        }
    }
    /**
     * The last mode shown in the header; setActiveNavigationItem compares against it to know which
     * row to show again.
     */
    private var navigationState = MainViewMode()
    /**
     * Property initialisers run in text order, so navigationState and the menu collections above
     * are set before createLayout, and through it applyTheme, reads them.
     */
    init {
        createLayout()
    }
    /**
     * Keeps the current section out of the list by hiding its row and showing it in the header
     * instead; for example, moving from an INBOX mode to a HOME mode makes the INBOX row visible
     * again, hides the HOME row and puts HOME's title and icon in the header.
     */
    private fun setActiveNavigationItem(mode: MainViewMode) {
        // The old section is taken from navigationState before it is overwritten below; swapping
        // these steps would make both refer to the new mode.
        val newItem = MenuSection.fromMode(mode.listViewMode)
        val oldItem = MenuSection.fromMode(navigationState.listViewMode)
        // Sections without a row give null here and are skipped.
        menuItemViews[oldItem]?.visibility = View.VISIBLE
        navigationState = mode
        menuItemViews[newItem]?.visibility = View.GONE
        activeNavigationItemText.text = newItem.title
        activeNavigationItemText.setCompoundDrawables(IconDrawable(activeNavigationItemText.context, newItem.icon).color(appThemeService.theme.toolbarPrimaryColor).actionBarSize(), null, null, null)
    }

    /**
     * Does nothing when no row was clicked; it is not called anywhere in the panel itself, so the
     * owner decides when the recorded click is acted on.
     */
    fun handleMenuClick() {
        if (pendingMenuItem != null) {
            val mode = pendingMenuItem?.mode
            // Sections with a list mode are navigation targets; the rest are actions chosen by the
            // when below.
            if (mode != null) {
                sortSpinner.onItemSelectedListener = null
                filterSpinner.onItemSelectedListener = null
                syncSpinnersWithState()
                applyNavigationFilter(mode)
            } else {
                when (pendingMenuItem) {
                    // Only toggles the lock; the row's label changes through updateLockItem, which
                    // runs at construction and on SecurityLockEvent.
                    MenuSection.UNLOCK_LOCK -> if (securityController.isLocked()) securityController.unlock(null) else securityController.lock()
                    // Users without the BASIC tier get the price loading; others get a dialog
                    // describing what they already have.
                    MenuSection.PREMIUM -> if (!policyService.hasTier(Tier.BASIC)) goPremiumHelper.loadPrices()
                                            else {
                                                // The first matching case wins: a policy beats a
                                                // monthly option, which beats an annual option,
                                                // which beats an active trial; none of these gives
                                                // the unknown message.
                                                val msg = when {
                                                    policyService.hasPolicy() -> res.getString(R.string.market_sub_type_legacy)
                                                    policyService.isOptionPurchased(PolicyOptionType.sub_basic_1m) -> res.getString(R.string.market_sub_type_monthly)
                                                    policyService.isOptionPurchased(PolicyOptionType.sub_basic_12m) -> res.getString(R.string.market_sub_type_annual)
                                                    // The trial message fills the format with the trial
                                                    // pass option's expiry, formatted by utils.
                                                    policyService.getTrialStatus() == PolicyTrialStatus.ACTIVE -> String.format(res.getString(R.string.trial_title_active), utils.formatDate(policyService.getOption(PolicyOptionType.trial_pass).expires))
                                                    else -> res.getString(R.string.msg_unknown)
                                                }
                                                dialogs.showSubscriptionActive(msg)
                                            }
                    // Shows the trial offer with false as its argument.
                    MenuSection.TRIAL -> goPremiumHelper.showTrialOffer(false)
                    MenuSection.SETTINGS -> {
                        // Without the BASIC tier the settings panel is not opened; an alert is
                        // shown instead.
                        if (!policyService.hasTier(Tier.BASIC)) {
                            // Only cancelling the alert leads on to loadPrices; this builder adds
                            // no other handler.
                            dialogs.activity.alert(dialogs.dlg_lock_confirm_text, dialogs.msg_confirm) {
                                onCancelled { dialog ->
                                    dialog.dismiss()
                                    goPremiumHelper.loadPrices()
                                }
                            }.show()
                        } else {
                            // Flips the panel flag and then posts the value read back, so going
                            // from off to on posts SettingsPanelStatusChanged(true).
                            appThemeService.setSettingsPanelOn(!appThemeService.isSettingsPanelOn())
                            appThemeService.bus.post(SettingsPanelStatusChanged(appThemeService.isSettingsPanelOn()))
                        }
                    }
                    // Shows the privacy dialog with both flags false and an empty callback.
                    MenuSection.LICENSE -> dialogs.showPrivacyDialog(false, false) {}
                    else -> Unit
                }
            }
            // Cleared after the action so the same click is not handled twice.
            pendingMenuItem = null
        }
    }

    /**
     * Runs at the end of createLayout and on AppThemeUpdated; it touches every lateinit view, so
     * it cannot run before createLayout has assigned them.
     */
    fun applyTheme() {
        backgroundColor = appThemeService.theme.toolbarBgColor
        val borderColor = appThemeService.adjustAlpha(appThemeService.theme.toolbarPrimaryColor, -100)
        // A one-layer drawable whose stroke is moved partly outside the view's bounds by the
        // insets below.
        val layerList = arrayOf(
            GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setStroke(dip(0.75f), borderColor)
            }
        )
        val layerDrawable = LayerDrawable(layerList.map { it as Drawable }.toTypedArray())
        // Insets of minus 2dp on the left, top and right push those edges of the 0.75dp stroke
        // outside the bounds, while the zero bottom inset keeps only a bottom border line visible.
        layerDrawable.setLayerInset(0, -dip(2), -dip(2), -dip(2), 0)
        menuAccountPanel.backgroundDrawable = layerDrawable

        // The same drawable instance is used as the background of both views.
        menuSectionSplitter.backgroundDrawable = layerDrawable
        accountInfoText.textColor = appThemeService.theme.toolbarPrimaryColor
        accountInfoText.setCompoundDrawables(
                IconDrawable(context, MaterialIcons.md_account_circle).color(appThemeService.theme.toolbarPrimaryColor).actionBarSize(),
                null, null, null)

        val layerList2 = arrayOf(
            GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setStroke(dip(2.0f), appThemeService.theme.toolbarPrimaryColor)
            }
        )
        val layerDrawable2 = LayerDrawable(layerList2.map { it as Drawable }.toTypedArray())
        // Here only the left inset is zero, so of the 2dp stroke only the left edge shows, as a
        // vertical bar beside the header and the sort and filter block.
        layerDrawable2.setLayerInset(0, 0, -dip(4), -dip(4), -dip(4))
        activeNavigationItemText.backgroundDrawable = layerDrawable2

        listViewSortFilterContainer.backgroundDrawable = layerDrawable2
        activeNavigationItemText.textColor = appThemeService.theme.toolbarPrimaryColor
        activeNavigationItemText.setCompoundDrawables(
                IconDrawable(context, MenuSection.fromMode(navigationState.listViewMode).icon).color(appThemeService.theme.toolbarPrimaryColor).actionBarSize(),
                null, null, null)

        sortLabel.textColor = appThemeService.theme.toolbarPrimaryColor
        // SRC_ATOP tints the spinner backgrounds, including their arrows, with the toolbar colour.
        sortSpinner.background.setColorFilter(appThemeService.theme.toolbarPrimaryColor, PorterDuff.Mode.SRC_ATOP)
        filterLabel.textColor = appThemeService.theme.toolbarPrimaryColor
        filterSpinner.background.setColorFilter(appThemeService.theme.toolbarPrimaryColor, PorterDuff.Mode.SRC_ATOP)


        // Every built row is recoloured, including rows currently hidden as the active section,
        // and its icon is rebuilt from the section's own icon.
        for ((key, value) in menuItemViews) {
            if (key.isPremium()) {
                val typedValue = TypedValue()
                // Premium rows take their colour from a theme attribute, and typedValue.data is
                // used directly as the colour int.
                getContext().theme.resolveAttribute(R.attr.MemzPremiumTextColor, typedValue, true)
                val textColor = typedValue.data

                value.textColor = textColor
                value.setCompoundDrawables(IconDrawable(value.context,key.icon).color(textColor).actionBarSize(),null,null,null)
            } else {
                value.textColor = appThemeService.theme.toolbarPrimaryColor
                value.setCompoundDrawables(IconDrawable(value.context,key.icon).color(appThemeService.theme.toolbarPrimaryColor).actionBarSize(),null,null,null)
            }
        }

        // A 5dp-wide gradient from transparent to the splitter colour, left to right, fills the
        // 5dp shadow view at the panel's right edge.
        val drawable = GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            setShape(GradientDrawable.RECTANGLE)
            colors = intArrayOf(Color.argb(0, 0, 0, 0), appThemeService.theme.detailsSplitterColor)
            setSize(dip(5), dip(1))
        }
        rightSideShadowBorder.backgroundDrawable = drawable
        // Resyncs the spinners, which also restyles their selected text in the new colour after
        // the delay.
        syncSpinnersWithState()
    }

    /**
     * Only records the choice and closes the drawer; the action itself waits for handleMenuClick.
     */
    override fun onClick(view: View) {
        // Every clickable row stores its MenuSection as its tag; a view without one would fail
        // this cast.
        pendingMenuItem = view.tag as MenuSection
        drawerLayout?.closeDrawers()
    }
    /**
     * AnkoContext.createDelegate(this) adds every view built in this block directly to the panel
     * itself.
     */
    private fun createLayout() = AnkoContext.createDelegate(this).apply {
        // The trial row is decided once, at construction; later policy changes can only hide it
        // through updateTrialItem.
        if (policyService.getTrialStatus() == PolicyTrialStatus.AVAILABLE ||
                policyService.getTrialStatus() == PolicyTrialStatus.ACTIVE) {
            bottomMenuItems.add(MenuSection.TRIAL)
        }
        // These appends must happen before the bottom-row loop below, which builds rows from the
        // list as it stands then.
        bottomMenuItems.add(MenuSection.PREMIUM)
        bottomMenuItems.add(MenuSection.LICENSE)
        val rs = resources
        // Uses the View's resources, while the rest of the block uses the injected res.
        smenu_act_lock = rs.getString(R.string.smenu_act_lock)
        smenu_act_unlock = rs.getString(R.string.smenu_act_unlock)
        // The handlers read views assigned further down, all of which are set by the end of this
        // method.
        bus.register(eventListener)

        // cloud account panel
        menuAccountPanel = relativeLayout {
            // This id is what the scroll view's BELOW rule refers to, placing the menu under the
            // account panel.
            id = 1
            // Shows the stored cloud account when one is signed in, otherwise the sign-in prompt.
            accountInfoText = textView (
                    (if (cloudAccountManager.hasAccount()) settingsManager.cloudAccount
                        else res.getString(R.string.tap_to_signin))) {
                typeface = Typeface.DEFAULT_BOLD
                compoundDrawablePadding = dip(5)
                backgroundDrawable = drawables.createListItemNormalBackground()
                // Tapping does nothing once an account exists; a successful sign-in posts
                // RestartEvent, and any other result is ignored.
                onClick {
                    if (!cloudAccountManager.hasAccount()) {
                        cloudAccountManager.signIn(true) {
                            if (it == CloudSignIn.SignInResult.SUCCESS) bus.post(RestartEvent())
                        }
                    }
                }
                alpha = 0.5f
                horizontalPadding = dip(10)
                verticalPadding = dip(12)
            }.lparams {
                alignParentBottom()
            }
            // The panel's height is 60dp plus the status bar height, and its text is aligned to
            // the panel's bottom, so the text sits below the status bar area.
            layoutParams = RelativeLayout.LayoutParams(matchParent, dip(60) + dims.statusBarHeight).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
        }

        // the sliding menu
        scrollView {
            verticalLayout {

                // active item
                activeNavigationItemText = textView(R.string.smenu_section_inbox) {
                    textSize = 16f
                    compoundDrawablePadding = dip(5)
                    gravity = Gravity.CENTER_VERTICAL
                    horizontalPadding = dip(10)
                }.lparams {
                    width = matchParent
                    height = dip(48)
                }

                // active list view sort and filter options
                listViewSortFilterContainer = verticalLayout {
                    relativeLayout {
                        sortLabel = textView(R.string.smenu_view_sort_by) {
                            horizontalPadding = dip(10)
                        }.lparams {
                            alignParentLeft()
                            centerVertically()
                        }
                        // Positions 0, 1 and 2 (manual, title, date) must match both
                        // applyNavigationFilter's position mapping and the ordinal order used by
                        // setSelection in syncSpinnersWithState.
                        sortSpinner = spinner {
                            adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                                    arrayOf(
                                            res.getString(R.string.smenu_view_sort_by_man),
                                            res.getString(R.string.smenu_view_sort_by_title),
                                            res.getString(R.string.smenu_view_sort_by_date))) {
                                // Restyles the spinner's current first child rather than the
                                // returned view; while the spinner has no child yet this does
                                // nothing.
                                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                                    val view = super.getView(position, convertView, parent)
                                    styleSpinnerText(this@spinner)
                                    return view
                                }
                            }
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams {
                            alignParentRight()
                            centerVertically()
                        }
                    }.lparams {
                        width = matchParent
                    }
                    relativeLayout {
                        filterLabel = textView(R.string.smenu_view_show_completed) {
                            horizontalPadding = dip(10)
                        }.lparams {
                            alignParentLeft()
                            centerVertically()
                        }
                        // Positions 0, 1 and 2 (all, incompleted, completed) map to SHOW_ALL,
                        // SHOW_INCOMPLETED and SHOW_COMPLETED in applyNavigationFilter.
                        filterSpinner = spinner {
                            adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                                    arrayOf(
                                            res.getString(R.string.smenu_view_showc_all),
                                            res.getString(R.string.smenu_view_showc_incompleted),
                                            res.getString(R.string.smenu_view_showc_completed))) {
                                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                                    val view = super.getView(position, convertView, parent)
                                    styleSpinnerText(this@spinner)
                                    return view
                                }
                            }
                            gravity = Gravity.CENTER_VERTICAL
                        }.lparams {
                            alignParentRight()
                            centerVertically()
                        }
                    }.lparams {
                        width = matchParent
                    }
                }.lparams {
                    width = matchParent
                }

                // main menu items
                for (item in mainMenuItems) {
                    textView(item.title) {
                        tag = item
                        backgroundDrawable = drawables.createListItemNormalBackground()
                        textSize = 16f
                        compoundDrawablePadding = dip(5)
                        gravity = Gravity.CENTER_VERTICAL
                        horizontalPadding = dip(10)
                        // The panel's onClick handles clicks on every section row.
                        setOnClickListener(this@MenuPanel)
                        menuItemViews[item] = this
                    }.lparams {
                        width = matchParent
                        height = dip(48)
                    }
                }

                // menu section splitter
                menuSectionSplitter = view {  }.lparams {
                    width = matchParent
                    height = dip(1)
                }

                // The rows are built from bottomMenuItems after the appends above, so a TRIAL row
                // exists only when a trial was available or active at construction.
                for (item in bottomMenuItems) {
                    textView(item.title) {
                        tag = item
                        backgroundDrawable = drawables.createListItemNormalBackground()
                        textSize = 16f
                        // Premium rows are bold here and get the premium colour in applyTheme.
                        typeface = if (item.isPremium()) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                        compoundDrawablePadding = dip(5)
                        gravity = Gravity.CENTER_VERTICAL
                        horizontalPadding = dip(10)
                        setOnClickListener(this@MenuPanel)
                        menuItemViews[item] = this
                    }.lparams {
                        width = matchParent
                        height = dip(48)
                    }
                }

            }.lparams {
                width = matchParent
            }
            // Fills the space from 5dp below the account panel down to the panel's bottom.
            layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent).apply {
                topMargin = dip(5)
                addRule(RelativeLayout.BELOW, 1)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }

        // drop shadow
        rightSideShadowBorder = view {
            layoutParams = RelativeLayout.LayoutParams(dip(5), matchParent).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        }

        // The panel is 250dp wide and attaches to the drawer's start edge.
        this@MenuPanel.layoutParams = DrawerLayout.LayoutParams(dip(250), matchParent).apply {
            gravity = Gravity.START
        }

        // These run last because they need the rows and the strings set above; applyTheme comes
        // after them and recolours every row again.
        updateLockItem()
        updateTrialItem()
        applyTheme()
    }

    /**
     * The label names the action a tap will take: a locked state shows the unlock text with a
     * closed-lock icon, an unlocked state shows the lock text with an open-lock icon.
     */
    private fun updateLockItem() {
        // UNLOCK_LOCK is the first entry of bottomMenuItems, so its row always exists by the time
        // this runs.
        val menuItemView = menuItemViews[MenuSection.UNLOCK_LOCK] as TextView
        if (securityController.isLocked()) {
            menuItemView.text = smenu_act_unlock
            menuItemView.setCompoundDrawables(IconDrawable(context, MaterialCommunityIcons.mdi_lock).color(appThemeService.theme.toolbarPrimaryColor).actionBarSize(),null,null,null)
        } else {
            menuItemView.text = smenu_act_lock
            menuItemView.setCompoundDrawables(IconDrawable(context, MaterialCommunityIcons.mdi_lock_open).color(appThemeService.theme.toolbarPrimaryColor).actionBarSize(),null,null,null)
        }
    }

    /**
     * Hides the trial row once the BASIC tier is held; it never shows the row again, and without a
     * trial row it does nothing.
     */
    private fun updateTrialItem() {
        menuItemViews[MenuSection.TRIAL]?.apply {
            if (policyService.hasTier(Tier.BASIC)) {
                visibility = View.GONE
            }
        }
    }

    /**
     * Aligns both spinners with the navigation state and then reattaches their listeners; the
     * selections are read when the task runs, 50ms after posting, not when it is posted.
     */
    private fun syncSpinnersWithState() {
        executorService.postDelayed({
            // The enum ordinals are used as spinner positions, so the enum order must follow the
            // adapter order.
            sortSpinner.setSelection(navigationHelper.mainViewMode.sortMode.ordinal)
            filterSpinner.setSelection(navigationHelper.mainViewMode.listViewFilter.ordinal)
            styleSpinnerText(sortSpinner)
            styleSpinnerText(filterSpinner)
            // The listeners are attached only after the selections above, so those setSelection
            // calls are made with no listener attached.
            sortSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
                // A user's choice restyles the selected text, then rebuilds the mode from both
                // spinners.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    styleSpinnerText(sortSpinner)
                    applyNavigationFilter()
                }
            }
            filterSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    styleSpinnerText(filterSpinner)
                    applyNavigationFilter()
                }
            }
        }, 50L)
    }

    /**
     * Styles the spinner's first child, the view showing the selection, if there is one.
     */
    private fun styleSpinnerText(spinner: Spinner) {
        val child = spinner.getChildAt(0) as TextView?
        child?.let {
            it.textColor = appThemeService.theme.toolbarPrimaryColor
            it.textSize = 14f
            it.gravity = Gravity.END
        }
    }

    /**
     * Given a list mode, only the list mode is changed; without one, the sort and filter choices
     * are read from the spinners.
     */
    private fun applyNavigationFilter(mode: MainViewMode.ListViewMode? = null) {
        mode?.let {
            navigationHelper.setListMode(it)
        } ?:run {
            // Any position other than 0 or 1, including no selection, falls to UPDATE_DATE; for
            // example, sort at 1 and filter at 2 give TITLE and SHOW_COMPLETED.
            val sf = when (sortSpinner.selectedItemPosition) {
                0 -> NoteRepository.SortField.MANUAL
                1 -> NoteRepository.SortField.TITLE
                else -> NoteRepository.SortField.UPDATE_DATE
            }
            val lf = when (filterSpinner.selectedItemPosition) {
                0 -> MainViewMode.ListViewFilter.SHOW_ALL
                1 -> MainViewMode.ListViewFilter.SHOW_INCOMPLETED
                else -> MainViewMode.ListViewFilter.SHOW_COMPLETED
            }
            // Keeps the current list mode and search query and passes the four values
            // positionally, so their order must follow MainViewMode's copy parameters.
            val newMode = navigationHelper.mainViewMode.let { it.copy(it.listViewMode, lf, sf, it.searchQuery) }
            navigationHelper.setMainViewMode(newMode)
        }
    }


    /**
     * An ArrayAdapter whose drop-down rows get 5dp of horizontal padding; the cast requires the
     * drop-down row to be a TextView.
     */
    class CenteredSpinnerAdapter(private val spinner: Spinner, context: Context, resource: Int, objects: Array<String>, private val panel: MenuPanel) : ArrayAdapter<String>(context, resource, objects) {

        override fun getDropDownView(
            position: Int, convertView: View?,
            parent: ViewGroup
        ): View {
            val view = super.getDropDownView(
                position, convertView,
                parent
            ) as TextView
            view.horizontalPadding = view.context.dip(5)
            return view
        }


    }

    /**
     * Behaves like CenteredSpinnerAdapter: drop-down rows get 5dp of horizontal padding and must
     * be TextViews.
     */
    class PaddedSpinnerAdapter(private val spinner: Spinner, context: Context, resource: Int, objects: Array<String>, private val panel: MenuPanel) : ArrayAdapter<String>(context, resource, objects) {

        override fun getDropDownView(
            position: Int, convertView: View?,
            parent: ViewGroup
        ): View {
            val view = super.getDropDownView(
                position, convertView,
                parent
            ) as TextView
            view.horizontalPadding = view.context.dip(5)
            return view
        }


    }

    /**
     * A layout-parameter function that makes a LinearLayout child full width and 40dp tall, with
     * the dp converted through the given view's context.
     */
    internal class MatchWidthRowLayout(private val view: _LinearLayout, private val panel: MenuPanel) : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                // The view is cast to View to reach its context, so the view passed in must be a
                // View at runtime or this throws when applied.
                height = (view as View).context.dip(40)
            }
        }

        /**
         * Lets the object be passed wherever a (LinearLayout.LayoutParams) -> Unit is expected,
         * such as Anko's lparams.
         */
        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Same result as MatchWidthRowLayout: full width and 40dp tall.
     */
    internal class MatchWidthRowLayoutAlt(private val view: _LinearLayout, private val panel: MenuPanel) : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                height = (view as View).context.dip(40)
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Makes a RelativeLayout child full width, sized to its content and aligned to the parent's
     * bottom.
     */
    internal object BottomAlignLayout : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                height = wrapContent
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Full width and 40dp tall, like MatchWidthRowLayout but without a panel reference.
     */
    internal class FixedHeightLinearLayout(private val view: _LinearLayout) : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                height = (view as View).context.dip(40)
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Sizes a RelativeLayout child to its content and places it at the left, centred vertically.
     */
    internal object LeftCenterLayout : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = wrapContent
                height = wrapContent
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Sizes a RelativeLayout child to its content and places it at the right, centred vertically.
     */
    internal object RightCenterLayout : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = wrapContent
                height = wrapContent
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Full width and sized to content height in a LinearLayout.
     */
    internal object FillWidthLayout : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                height = wrapContent
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Same rules as LeftCenterLayout: left-aligned and vertically centred.
     */
    internal object LeftCenterLayoutAlt : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = wrapContent
                height = wrapContent
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Same rules as RightCenterLayout: right-aligned and vertically centred.
     */
    internal object RightCenterLayoutAlt : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = wrapContent
                height = wrapContent
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Same as FillWidthLayout: full width, content height.
     */
    internal object FillWidthLayoutAlt : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                height = wrapContent
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Same as FillWidthLayout: full width, content height.
     */
    internal object FillWidthLayoutAlt2 : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                height = wrapContent
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }


    /**
     * Makes a LinearLayout child a full-width divider line, 1dp high, with a 5dp margin on every
     * side.
     */
    internal class DividerLayout(private val view: _LinearLayout) : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                // The height of 1 and the value of 5 are both converted by dip with the
                // view's context, so the view must be attached to a context before this runs.
                height = (view as View).context.dip(1)
                margin = (view as View).context.dip(5)
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * Full width and content height for a FrameLayout child.
     */
    internal object FillFrameLayout : (FrameLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: FrameLayout.LayoutParams) {
            with(lLayout) {
                width = matchParent
                height = wrapContent
            }
        }

        override fun invoke(lLayout: FrameLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * A (Boolean) -> Unit that accepts the flag and does nothing with it.
     */
    internal object BooleanIgnorer : (Boolean) -> Unit {
        fun applyFlag(flag: Boolean) {
        }

        override fun invoke(flag: Boolean) {
            applyFlag(flag)
        }
    }

    // Resolves the tagged instance of the token's type from the container the provider hands out.
    class SecurityControllerTypedLookup(private val provider: () -> Kodein, private val tag: Any?) : () -> Any? {
        /**
         * Subclassing TypeReference captures SecurityController as the type argument, which
         * trueType reads back.
         */
        class SecurityControllerTypeToken : TypeReference<SecurityController>()

        override fun invoke(): Any? {
            /**
             * The provider is asked again on every call, so the container used is whatever it
             * returns at that moment.
             */
            val container = provider().container
            val reference = SecurityControllerTypeToken()
            var type: Type = reference.trueType
            val parameterized = type is ParameterizedType
            /**
             * A parameterized type is wrapped as the reference's type (as Kodein needs it);
             * otherwise it is used as captured.
             */
            if (parameterized) {
                type = reference.type
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            /**
             * The type and the tag together form the lookup key, and the looked-up result is
             * invoked on each call, so the caller gets Any? and must cast it.
             */
            return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
        }
    }

    /**
     * Returns the NavigationController bound under the tag in the provider's container; each call
     * builds a new token and asks the container again.
     */
    class NavigationControllerTypedLookup(private val provider: () -> Kodein, private val tag: Any?) : () -> Any? {
        class NavigationControllerTypeToken : TypeReference<NavigationController>()

        override fun invoke(): Any? {
            val container = provider().container
            /**
             * Same steps as SecurityControllerTypedLookup, keyed on NavigationController instead.
             */
            val reference = NavigationControllerTypeToken()
            var type: Type = reference.trueType
            val parameterized = type is ParameterizedType
            if (parameterized) {
                type = reference.type
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
        }
    }

    /**
     * Returns the PolicyManager bound under the tag, as an Any? the caller must cast.
     */
    class PolicyManagerTypedLookup(private val provider: () -> Kodein, private val tag: Any?) : () -> Any? {
        class PolicyManagerTypeToken : TypeReference<PolicyManager>()

        override fun invoke(): Any? {
            val container = provider().container
            /**
             * Same steps as SecurityControllerTypedLookup, keyed on PolicyManager instead.
             */
            val reference = PolicyManagerTypeToken()
            var type: Type = reference.trueType
            val parameterized = type is ParameterizedType
            if (parameterized) {
                type = reference.type
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
        }
    }

    /**
     * Returns the CloudSignIn bound under the tag, as an Any? the caller must cast.
     */
    class CloudSignInTypedLookup(private val provider: () -> Kodein, private val tag: Any?) : () -> Any? {
        class CloudSignInTypeToken : TypeReference<CloudSignIn>()

        override fun invoke(): Any? {
            val container = provider().container
            /**
             * Same steps as SecurityControllerTypedLookup, keyed on CloudSignIn instead.
             */
            val reference = CloudSignInTypeToken()
            var type: Type = reference.trueType
            val parameterized = type is ParameterizedType
            if (parameterized) {
                type = reference.type
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
        }
    }

    /**
     * Returns the SettingsManager bound under the tag, as an Any? the caller must cast.
     */
    class SettingsManagerTypedLookup(private val provider: () -> Kodein, private val tag: Any?) : () -> Any? {
        class SettingsManagerTypeToken : TypeReference<SettingsManager>()

        override fun invoke(): Any? {
            val container = provider().container
            /**
             * Same steps as SecurityControllerTypedLookup, keyed on SettingsManager instead.
             */
            val reference = SettingsManagerTypeToken()
            var type: Type = reference.trueType
            val parameterized = type is ParameterizedType
            if (parameterized) {
                type = reference.type
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
        }
    }

    /**
     * Returns the AppEventBus bound under the tag, as an Any? the caller must cast.
     */
    class AppEventBusTypedLookup(private val provider: () -> Kodein, private val tag: Any?) : () -> Any? {
        class AppEventBusTypeToken : TypeReference<AppEventBus>()

        override fun invoke(): Any? {
            val container = provider().container
            /**
             * Same steps as SecurityControllerTypedLookup, keyed on AppEventBus instead.
             */
            val reference = AppEventBusTypeToken()
            var type: Type = reference.trueType
            val parameterized = type is ParameterizedType
            if (parameterized) {
                type = reference.type
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.nonNullProvider(Kodein.Bind(type, tag)).invoke()
        }
    }

    /**
     * Returns the instance captured at construction on every call, so a typed lookup built on it
     * always sees the same container.
     */
    class ClientProviderC(val client: Kodein) : () -> Kodein {
        override fun invoke(): Kodein {
            return client
        }
    }

    /**
     * Same as ClientProviderC, and its client is likewise readable as a public property.
     */
    class ClientProviderD(val client: Kodein) : () -> Kodein {
        override fun invoke(): Kodein {
            return client
        }
    }

    /**
     * Returns the fixed instance on every call; the client is private, so invoke is the only way
     * to reach it.
     */
    class ClientProviderAlt(private val client: Kodein) : () -> Kodein {
        override fun invoke(): Kodein {
            return client
        }
    }

    /**
     * Returns the fixed instance on every call, with a private client.
     */
    class ClientProviderB(private val client: Kodein) : () -> Kodein {
        override fun invoke(): Kodein {
            return client
        }
    }

    /**
     * Returns the fixed instance on every call, with a private client.
     */
    class ClientProviderF(private val client: Kodein) : () -> Kodein {
        override fun invoke(): Kodein {
            return client
        }
    }

    /**
     * Returns the fixed instance on every call, with a private client.
     */
    class ClientProviderG(private val client: Kodein) : () -> Kodein {
        override fun invoke(): Kodein {
            return client
        }
    }

    /**
     * Returns the fixed instance on every call, with a private client; it can serve as the
     * provider of any typed lookup above.
     */
    class ClientProvider(private val client: Kodein) : () -> Kodein {
        override fun invoke(): Kodein {
            return client
        }
    }

}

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
import au.com.ds.app.Drawables
import au.com.ds.app.R
import au.com.ds.app.SettingsManager
import au.com.ds.ma.cloud.CloudAccountManager
import au.com.ds.ma.events.AppThemeUpdated
import au.com.ds.ma.event.EventBus
import au.com.ds.ma.event.ExecutorService
import au.com.ds.ma.event.PolicyChangedEvent
import au.com.ds.ma.events.RestartEvent
import au.com.ds.ma.events.SecurityLockEvent
import au.com.ds.ma.events.SettingsPanelStatusChanged
import au.com.ds.ma.events.UpdateKind
import au.com.ds.ma.events.UpdateSet
import au.com.ds.ma.policy.PolicyService
import au.com.ds.ma.device.Tier
import au.com.ds.ma.secure.SecurityController
import au.com.ds.ma.theme.AppThemeService
import au.com.ds.ma.dialog.Dialogs
import au.com.ds.ma.ui.GoPremiumHelper
import au.com.ds.ma.utils.CommonUtils
import au.com.ds.ma.navigation.MainViewMode
import au.com.ds.ma.utils.NavigationHelper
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

class MenuPanel(ctx: Context) : RelativeLayout(ctx), View.OnClickListener {
    private val dims: Dimensions by ActivityBindings.client.lazy.instance()
    private val drawables: Drawables by ActivityBindings.client.lazy.instance()
    private val dialogs: Dialogs by ActivityBindings.client.lazy.instance()
    private val bus: EventBus by ActivityBindings.client.lazy.instance()
    private val navigationHelper: NavigationHelper by ActivityBindings.client.lazy.instance()
    private val securityController: SecurityController by ActivityBindings.client.lazy.instance()
    private val policyService: PolicyService by ActivityBindings.client.lazy.instance()
    private val settingsManager: SettingsManager by ActivityBindings.client.lazy.instance()
    private val cloudAccountManager: CloudAccountManager by ActivityBindings.client.lazy.instance()
    private val executorService: ExecutorService by ActivityBindings.client.lazy.instance()
    private val res: Resources by ActivityBindings.client.lazy.instance()
    private val utils: CommonUtils by ActivityBindings.client.lazy.instance()
    private val goPremiumHelper: GoPremiumHelper by ActivityBindings.client.lazy.instance()
    private val appThemeService: AppThemeService by ActivityBindings.client.lazy.instance()

    lateinit var menuAccountPanel: View
    lateinit var accountInfoText: TextView
    var drawerLayout: DrawerLayout? = null

    private lateinit var activeNavigationItemText: TextView
    private lateinit var sortSpinner: Spinner
    private lateinit var filterSpinner: Spinner
    private lateinit var menuSectionSplitter: View
    private var pendingMenuItem: MenuCommandItem? = null
    private lateinit var listViewSortFilterContainer: LinearLayout
    private lateinit var sortLabel: TextView
    private lateinit var filterLabel: TextView
    private lateinit var rightSideShadowBorder: View
    private lateinit var smenu_act_lock: String
    private lateinit var smenu_act_unlock: String

    private val mainMenuItems = listOf(MenuCommandItem.INBOX, MenuCommandItem.FAVORITES, MenuCommandItem.HOME, MenuCommandItem.BIN)
    private val bottomMenuItems = arrayListOf(MenuCommandItem.UNLOCK_LOCK, MenuCommandItem.SETTINGS)
    private val menuItemViews = HashMap<MenuCommandItem, TextView>()

    // registered on the bus; its handlers run on the main thread
    private val eventListener = object {
        fun onEventMainThread(event: UpdateSet) {
            setActiveNavigationItem(navigationHelper.mainViewMode)
            // The active item is refreshed on every UpdateSet, but the spinners only resync on
            // these two kinds.
            if (event.updates.contains(UpdateKind.NAVIGATION_MODE) || event.updates.contains(UpdateKind.ACTIVE_PARENT_INIT)) {
                // Listeners are detached first so the setSelection calls in syncSpinnersWithState
                // do not fire applyNavigationFilter and post the mode back; syncSpinnersWithState
                // attaches fresh listeners afterwards.
                sortSpinner.onItemSelectedListener = null
                filterSpinner.onItemSelectedListener = null
                syncSpinnersWithState()
            }
        }
        fun onEventMainThread(event: SecurityLockEvent) {
            updateLockItem()
        }
        fun onEventMainThread(event: PolicyChangedEvent) {
            updateTrialItem()
        }
        fun onEventMainThread(event: AppThemeUpdated) {
            applyTheme()
        }
    }
    // Declared before init so it is set before createLayout runs; mainMenuItems, bottomMenuItems,
    // menuItemViews and eventListener likewise rely on coming earlier in the class.
    private var navigationState = MainViewMode()
    init {
        createLayout()
    }
    // The active item is shown in the header and its list row is hidden.
    private fun setActiveNavigationItem(mode: MainViewMode) {
        val newItem = MenuCommandItem.fromMode(mode.folderId)
        val oldItem = MenuCommandItem.fromMode(navigationState.folderId)
        // The old row is made visible before the new one is hidden, so when both modes map to the
        // same item that row stays hidden.
        menuItemViews[oldItem]?.visibility = View.VISIBLE
        navigationState = mode
        menuItemViews[newItem]?.visibility = View.GONE
        activeNavigationItemText.text = newItem.title
        activeNavigationItemText.setCompoundDrawables(IconDrawable(activeNavigationItemText.context, newItem.icon).color(appThemeService.theme.foregroundColor).actionBarSize(), null, null, null)
    }

    // onClick only records the item and closes the drawer; the action runs here. pendingMenuItem
    // is cleared at the end, so a repeated call with no new click does nothing.
    fun handleMenuClick() {
        if (pendingMenuItem != null) {
            // Items with a mode navigate; items without one are commands handled below.
            val mode = pendingMenuItem?.mode
            if (mode != null) {
                // Same reason as in the UpdateSet handler: setSelection must not trigger
                // applyNavigationFilter while the spinners resync.
                sortSpinner.onItemSelectedListener = null
                filterSpinner.onItemSelectedListener = null
                syncSpinnersWithState()
                applyNavigationFilter(mode)
            } else {
                when (pendingMenuItem) {
                    MenuCommandItem.UNLOCK_LOCK -> securityController.lock()
                    // Without BASIC tier this offers the upgrade; with it, it explains the current
                    // subscription.
                    MenuCommandItem.PREMIUM -> if (!policyService.hasTier(Tier.BASIC)) goPremiumHelper.showGoPremium()
                                            else {
                                                // The first match wins: legacy policy, then monthly,
                                                // then annual, then an active trial with its expiry
                                                // date.
                                                val msg = when {
                                                    policyService.hasPolicy() -> res.getString(R.string.market_sub_type_legacy)
                                                    policyService.isOptionPurchased(PolicyOptionType.sub_basic_1m) -> res.getString(R.string.market_sub_type_monthly)
                                                    policyService.isOptionPurchased(PolicyOptionType.sub_basic_12m) -> res.getString(R.string.market_sub_type_annual)
                                                    policyService.getTrialStatus() == PolicyTrialStatus.ACTIVE -> String.format(res.getString(R.string.trial_title_active), utils.formatDate(policyService.getOption(PolicyOptionType.trial_pass).expires))
                                                    else -> res.getString(R.string.msg_unknown)
                                                }
                                                dialogs.showSubscriptionActive(msg)
                                            }
                    MenuCommandItem.TRIAL -> goPremiumHelper.showTrialOffer(false)
                    MenuCommandItem.SETTINGS -> {
                        // Below BASIC tier the settings panel is not toggled; cancelling the alert
                        // opens the upgrade offer.
                        if (!policyService.hasTier(Tier.BASIC)) {
                            dialogs.activity.alert(dialogs.confirmMessage, dialogs.lockConfirmText) {
                                onCancelled { dialog ->
                                    dialog.dismiss()
                                    goPremiumHelper.showGoPremium()
                                }
                            }.show()
                        } else {
                            // The flag is flipped before posting, so the event carries the new
                            // state.
                            appThemeService.setSettingsPanelOn(!appThemeService.isSettingsPanelOn())
                            appThemeService.bus.post(SettingsPanelStatusChanged(appThemeService.isSettingsPanelOn()))
                        }
                    }
                    MenuCommandItem.LICENSE -> dialogs.showPrivacyDialog(false, false) {}
                    else -> Unit
                }
            }
            pendingMenuItem = null
        }
    }

    fun applyTheme() {
        backgroundColor = appThemeService.theme.menuBackgroundColor
        // Every stroke is drawn at least 0.75dp wide; border lines use this adjusted foreground
        // colour.
        val borderColor = appThemeService.adjustAlpha(appThemeService.theme.foregroundColor, -100)
        val layerList = arrayOf(
            GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setStroke(dip(0.75f), borderColor)
            }
        )
        val layerDrawable = LayerDrawable(layerList.map { it as Drawable }.toTypedArray())
        // Negative insets push the left, top and right edges of the stroke outside the view, so
        // only the bottom line shows. The same drawable is shared with menuSectionSplitter.
        layerDrawable.setLayerInset(0, -dip(2), -dip(2), -dip(2), 0)
        menuAccountPanel.backgroundDrawable = layerDrawable

        menuSectionSplitter.backgroundDrawable = layerDrawable
        accountInfoText.textColor = appThemeService.theme.foregroundColor
        accountInfoText.setCompoundDrawables(
                IconDrawable(context, MaterialIcons.md_account_circle).color(appThemeService.theme.foregroundColor).actionBarSize(),
                null, null, null)

        val layerList2 = arrayOf(
            GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setStroke(dip(2.0f), appThemeService.theme.foregroundColor)
            }
        )
        val layerDrawable2 = LayerDrawable(layerList2.map { it as Drawable }.toTypedArray())
        // Here the top, right and bottom edges are pushed 4dp out, past the 2dp stroke, leaving
        // only a left bar; the drawable is shared with listViewSortFilterContainer.
        layerDrawable2.setLayerInset(0, 0, -dip(4), -dip(4), -dip(4))
        activeNavigationItemText.backgroundDrawable = layerDrawable2

        listViewSortFilterContainer.backgroundDrawable = layerDrawable2
        activeNavigationItemText.textColor = appThemeService.theme.foregroundColor
        activeNavigationItemText.setCompoundDrawables(
                IconDrawable(context, MaterialIcons.md_inbox).color(appThemeService.theme.foregroundColor).actionBarSize(),
                null, null, null)

        sortLabel.textColor = appThemeService.theme.foregroundColor
        sortSpinner.background.setColorFilter(appThemeService.theme.foregroundColor, PorterDuff.Mode.SRC_ATOP)
        filterLabel.textColor = appThemeService.theme.foregroundColor
        filterSpinner.background.setColorFilter(appThemeService.theme.foregroundColor, PorterDuff.Mode.SRC_ATOP)


        for ((key, value) in menuItemViews) {
            // Premium rows take their colour from the MemzPremiumTextColor theme attribute instead
            // of the app theme.
            if (key.isPremium()) {
                val typedValue = TypedValue()
                getContext().theme.resolveAttribute(R.attr.MemzPremiumTextColor, typedValue, true)
                val textColor = typedValue.data

                value.textColor = textColor
                value.setCompoundDrawables(IconDrawable(value.context,key.icon).color(textColor).actionBarSize(),null,null,null)
            } else {
                value.textColor = appThemeService.theme.foregroundColor
                value.setCompoundDrawables(IconDrawable(value.context,key.icon).color(appThemeService.theme.foregroundColor).actionBarSize(),null,null,null)
            }
        }

        val drawable = GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            setShape(GradientDrawable.RECTANGLE)
            // Fades from fully transparent on the left to shadowColor on the right, across the 5dp
            // width of rightSideShadowBorder.
            colors = intArrayOf(Color.argb(0, 0, 0, 0), appThemeService.theme.shadowColor)
            setSize(dip(5), dip(1))
        }
        rightSideShadowBorder.backgroundDrawable = drawable
        syncSpinnersWithState()
    }

    override fun onClick(view: View) {
        // Every clickable row stores its MenuCommandItem as its tag; a view without one would fail
        // this cast.
        pendingMenuItem = view.tag as MenuCommandItem
        drawerLayout?.closeDrawers()
    }
    private fun createLayout() = AnkoContext.createDelegate(this).apply {
        // bottomMenuItems must be complete before the row loop below. The final order is
        // UNLOCK_LOCK, SETTINGS, TRIAL only while a trial is available or active, then PREMIUM and
        // LICENSE.
        if (policyService.getTrialStatus() == PolicyTrialStatus.AVAILABLE ||
                policyService.getTrialStatus() == PolicyTrialStatus.ACTIVE) {
            bottomMenuItems.add(MenuCommandItem.TRIAL)
        }
        bottomMenuItems.add(MenuCommandItem.PREMIUM)
        bottomMenuItems.add(MenuCommandItem.LICENSE)
        val rs = resources
        smenu_act_lock = rs.getString(R.string.smenu_act_lock)
        smenu_act_unlock = rs.getString(R.string.smenu_act_unlock)
        // Registered once here, for the lifetime of the panel.
        bus.register(eventListener)

        // cloud account panel
        menuAccountPanel = relativeLayout {
            // The scroll view is placed with BELOW 1, so this id and that rule must change
            // together.
            id = 1
            accountInfoText = textView (
                    (if (cloudAccountManager.hasAccount()) settingsManager.cloudAccount
                        else res.getString(R.string.tap_to_signin))) {
                typeface = Typeface.DEFAULT_BOLD
                compoundDrawablePadding = dip(5)
                backgroundDrawable = drawables.createListItemNormalBackground()
                // Tapping only starts sign-in when there is no account; a successful sign-in posts
                // RestartEvent.
                onClick {
                    if (!cloudAccountManager.hasAccount()) {
                        cloudAccountManager.signIn(true) {
                            if (it == CloudAccountManager.SignInResult.SUCCESS) bus.post(RestartEvent())
                        }
                    }
                }
                alpha = 0.5f
                horizontalPadding = dip(10)
                verticalPadding = dip(12)
            }.lparams {
                alignParentBottom()
            }
            // 60dp plus the status bar height, so the content sits below the status bar.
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
                        sortSpinner = spinner {
                            // Entry order must agree with applyNavigationFilter (0 manual, 1
                            // title, else date) and with setSelection by sortMode.ordinal in
                            // syncSpinnersWithState.
                            adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                                    arrayOf(
                                            res.getString(R.string.smenu_view_sort_by_man),
                                            res.getString(R.string.smenu_view_sort_by_title),
                                            res.getString(R.string.smenu_view_sort_by_date))) {
                                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                                    // The selected item view is child 0 of the spinner, so it is
                                    // restyled each time the adapter binds it.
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
                        filterSpinner = spinner {
                            // Entry order must agree with applyNavigationFilter (0 all, 1
                            // incomplete, else completed) and with setSelection by
                            // listViewFilter.ordinal.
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
                        setOnClickListener(this@MenuPanel)
                        // Registered so setActiveNavigationItem and applyTheme can reach the row
                        // by item.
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

                for (item in bottomMenuItems) {
                    textView(item.title) {
                        tag = item
                        backgroundDrawable = drawables.createListItemNormalBackground()
                        textSize = 16f
                        // Premium rows are bold here and coloured in applyTheme.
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
            layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent).apply {
                topMargin = dip(5)
                // The id 1 refers to menuAccountPanel.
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

        // The panel is a 250dp drawer opening from the start edge.
        this@MenuPanel.layoutParams = DrawerLayout.LayoutParams(dip(250), matchParent).apply {
            gravity = Gravity.START
        }

        // These need the rows built above; updateLockItem would fail before menuItemViews holds
        // UNLOCK_LOCK.
        updateLockItem()
        updateTrialItem()
        applyTheme()
    }

    private fun updateLockItem() {
        // UNLOCK_LOCK is always in bottomMenuItems, so this lookup is never null once createLayout
        // has built the rows.
        val menuItemView = menuItemViews[MenuCommandItem.UNLOCK_LOCK] as TextView
        if (securityController.isLocked()) {
            menuItemView.text = smenu_act_unlock
            menuItemView.setCompoundDrawables(IconDrawable(context, MaterialCommunityIcons.mdi_lock).color(appThemeService.theme.foregroundColor).actionBarSize(),null,null,null)
        } else {
            menuItemView.text = smenu_act_lock
            menuItemView.setCompoundDrawables(IconDrawable(context, MaterialCommunityIcons.mdi_lock_open).color(appThemeService.theme.foregroundColor).actionBarSize(),null,null,null)
        }
    }

    private fun updateTrialItem() {
        // TRIAL has a row only when a trial was available or active at creation. The row is only
        // ever hidden here, never shown again.
        menuItemViews[MenuCommandItem.TRIAL]?.apply {
            if (policyService.hasTier(Tier.BASIC)) {
                visibility = View.GONE
            }
        }
    }

    private fun syncSpinnersWithState() {
        // Runs after a 50ms delay. The selection is set before the listeners are attached, so
        // restoring the saved state does not call applyNavigationFilter.
        executorService.post({
            sortSpinner.setSelection(navigationHelper.mainViewMode.sortMode.ordinal)
            filterSpinner.setSelection(navigationHelper.mainViewMode.listViewFilter.ordinal)
            styleSpinnerText(sortSpinner)
            styleSpinnerText(filterSpinner)
            sortSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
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

    private fun styleSpinnerText(spinner: Spinner) {
        // Child 0 is absent until the spinner has laid out its selected view, so this may do
        // nothing.
        val child = spinner.getChildAt(0) as TextView?
        child?.let {
            it.textColor = appThemeService.theme.foregroundColor
            it.textSize = 14f
            it.gravity = Gravity.END
        }
    }

    private fun applyNavigationFilter(mode: MainViewMode.ListViewMode? = null) {
        // A given mode switches the list; without one the sort and filter are rebuilt from the
        // spinner positions.
        mode?.let {
            navigationHelper.setListMode(it)
        } ?:run {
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
            // Only the filter and sort change; every other field of the current mode is kept.
            val newMode = navigationHelper.mainViewMode.copy(listViewFilter = lf, sortMode = sf)
            navigationHelper.setMainViewMode(newMode)
        }
    }
}

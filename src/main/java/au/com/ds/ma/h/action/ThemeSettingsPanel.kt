/*
 * Builds a sliding-up settings panel that stacks a theme editor under a given main view and edits
 * the shared ThemeManager's theme live. Every control writes straight into appThemeService.theme,
 * in its appSettings or themeDetails, and posts an AppThemeUpdated with the matching ThemeKey, so
 * other bus listeners can repaint at once. The panel listens on that bus too, but restyles itself
 * only for THEME_STYLE, plus once when it is built. A copy of the theme taken before any control
 * exists lets Close restore it, while Reset, Close and Apply save customThemes and appSettings as
 * JSON, flip isSettingsPanelOn and announce it with SettingsPanelStatusChanged.
 */
package au.com.ds.ma.h.action

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import au.com.ds.app.ActivityBindings
import au.com.ds.app.R
import au.com.ds.app.ThemeDrawables
import au.com.ds.ma.events.AppEventBus
import au.com.ds.ma.events.AppThemeUpdated
import au.com.ds.ma.events.SettingsPanelStatusChanged
import au.com.ds.ma.theme.AppTheme
import au.com.ds.ma.theme.ThemeStyle
import au.com.ds.ma.theme.SettingsBundle
import au.com.ds.ma.theme.ThemeKey
import au.com.ds.ma.theme.ThemeManager
import au.com.ds.ma.h.view.ColorPickerView

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.*

class ThemeSettingsPanel(context: Context, mainLayoutView: View) : SlidingUpPanelLayout(context) {

    // Resolved on first use from ActivityBindings.client; createLayout reads all three during
    // construction, so these bindings must be ready before the panel is created.
    val eventBus: AppEventBus by ActivityBindings.client.lazy.instance()
    val drawables: ThemeDrawables by ActivityBindings.client.lazy.instance()
    val appThemeService: ThemeManager by ActivityBindings.client.lazy.instance()

    // Assigned inside the createLayout DSL; applyThemeEvent reads this and both section headers,
    // so it can only run once the DSL has set them.
    private lateinit var layout: LinearLayout
    private lateinit var sectionGeneral: TextView
    private lateinit var sectionTheme: TextView
    // Taken once when the panel is built; Close puts it back as the live theme.
    private lateinit var initialTheme: AppTheme
    // on the bus while the panel is attached
    private lateinit var themeListener: Any

    init {
        // Builds every child during construction, so the panel is complete before any parent adds
        // it.
        createLayout(mainLayoutView)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        eventBus.register(themeListener)
    }

    override fun onDetachedFromWindow() {
        // Unregistering before super lets the bus drop the listener, which captures this panel,
        // once the view leaves the window.
        eventBus.unregister(themeListener)
        super.onDetachedFromWindow()
    }

    // ev defaults to null so createLayout can apply the first styling without an event.
    private fun applyThemeEvent(ev: AppThemeUpdated? = null) {
        // A THEME_STYLE event, or the null of the first styling, restyles the panel. Any other key
        // leaves it unchanged.
        if (ev == null || ev.update == ThemeKey.THEME_STYLE) {
            // panel background follows the background of the current dialog theme
            val dialogTheme = TypedValue()
            // With resolveRefs set to true, data holds the dialog style's resource id, which
            // obtainStyledAttributes then uses to read that style's background.
            appThemeService.context.theme.resolveAttribute(android.R.attr.alertDialogTheme, dialogTheme, true)
            val attributes = appThemeService.context.theme.obtainStyledAttributes(dialogTheme.data, intArrayOf(android.R.attr.background))
            // Falls back to 0, a fully transparent color, when the dialog style gives no
            // background color.
            val bgColor = attributes.getColor(0, 0)
            // The TypedArray must be recycled once read; the color has already been copied into
            // bgColor.
            attributes.recycle()
            layout.backgroundColor = bgColor

            val border = GradientDrawable()
            border.setShape(GradientDrawable.RECTANGLE)
            val strokeWidth = dip(1f)
            val strokeColor = TypedValue()
            appThemeService.context.theme.resolveAttribute(android.R.attr.textColor, strokeColor, true)
            // The stroke is the textColor attribute's resolved data, 1dp wide, drawn around the
            // whole rectangle before the insets below clip it.
            border.setStroke(strokeWidth, strokeColor.data)
            // negative insets hide all borders except the bottom one
            val layerDrawable = LayerDrawable(arrayOf<Drawable>(border))
            // Left, top and right are pushed 2dp outward, which is more than the 1dp stroke, so
            // those lines fall outside the bounds; the bottom inset of 0 keeps the bottom line in
            // view.
            layerDrawable.setLayerInset(0, -dip(2), -dip(2), -dip(2), 0)
            sectionGeneral.backgroundDrawable = layerDrawable
            // Both headers share one LayerDrawable instance, so any later change to it shows on
            // both.
            sectionTheme.backgroundDrawable = layerDrawable
        }
    }

    // AnkoContext.createDelegate makes the DSL below add each top-level view straight into this
    // panel rather than into a new root.
    private fun createLayout(mainLayoutView: View) = AnkoContext.createDelegate(this).apply {

        // Nothing in Kotlin calls this method; the bus gets only an untyped object and must find
        // the method by reflection, hence the unused suppression.
        themeListener = object {
            @Suppress("unused")
            fun onEventMainThread(ev: AppThemeUpdated) {
                applyThemeEvent(ev)
            }
        }
        eventBus.register(themeListener)

        // Copied before any control can write to the theme, so it holds the values the panel
        // opened with.
        initialTheme = appThemeService.theme.copy()

        // The panel slides up from the bottom with a 50dp visible strip, no shadow, no fade colour
        // over the main view, and starts fully open.
        setGravity(Gravity.BOTTOM)
        panelHeight = dip(50)
        shadowHeight = dip(0)
        coveredFadeColor = 0
        panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        // The sliding layout takes its first child as the main content and its second as the
        // sliding panel, so mainLayoutView must be added before the verticalLayout below.
        this@ThemeSettingsPanel.addView(mainLayoutView)

        layout = verticalLayout {
            // setting title
            textView {
                // The title sits above the scroll area, so it stays visible while the settings
                // scroll.
                text = resources.getString(R.string.settings_title)
                textSize = 18f
                padding = dip(5)
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }.lparams(matchParent, wrapContent)

            scrollView {
                verticalLayout {
                    // general section
                    sectionGeneral = textView {
                        text = resources.getString(R.string.sett_section_general_title)
                        textSize = 17f
                        typeface = Typeface.DEFAULT_BOLD
                        padding = dip(5)
                    }.lparams(matchParent, wrapContent) {
                        margin = dip(10)
                    }

                    // general/view details in list
                    checkBox {
                        text = resources.getString(R.string.sett_section_view_note_det_text)
                        padding = dip(5)
                        // Set before the click handler exists, and onClick fires only on user
                        // clicks, so building the box posts nothing.
                        isChecked = appThemeService.theme.isShowDetailsInList
                        onClick {
                            // isChecked already holds the toggled state when onClick runs.
                            appThemeService.theme.appSettings.showDetailsInList = isChecked
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.SHOW_DETAILS_IN_LIST))
                        }
                    }.lparams(matchParent, wrapContent) {
                        leftMargin = dip(10)
                    }

                    // general/view details text label
                    val txt = resources.getString(R.string.sett_view_details_text)
                    val theTextViewLabel = textView {
                        text = "$txt: ${appThemeService.theme.noteDetailsTextSize}"
                        textSize = 16f
                        padding = dip(5)
                        leftPadding = dip(15)
                    }.lparams(matchParent, wrapContent)
                    // general/view details text size slider
                    seekBar {
                        max = 100
                        // Progress p maps to text size (p + 30) / 5, so 0..100 covers 6..26 in
                        // steps of 0.2; this line is the inverse, e.g. size 14 gives 14 * 5 - 30 =
                        // 40. It is set before the listener, so nothing is posted at build.
                        progress = ((appThemeService.theme.noteDetailsTextSize * 5) - 30).toInt()
                        onSeekBarChangeListener {
                            // Runs for every progress change, whether or not fromUser, and posts
                            // one event per step while dragging.
                            onProgressChanged { seekBar, progress, fromUser ->
                                val num = (progress + 30f) / 5f
                                theTextViewLabel.text = "$txt: $num"
                                appThemeService.theme.appSettings.noteDetailsTextSize = num
                                appThemeService.bus.post(AppThemeUpdated(ThemeKey.NOTE_DETAILS_TEXT_SIZE))
                            }
                        }
                    }.lparams(matchParent, wrapContent)

                    // general/list item height label
                    val txt2 = resources.getString(R.string.sett_view_list_item_height)
                    val theTextViewLabel2 = textView {
                        text = "$txt2: ${appThemeService.theme.listItemHeight}"
                        textSize = 16f
                        padding = dip(5)
                        leftPadding = dip(15)
                    }.lparams(matchParent, wrapContent)
                    // general/ list item height slider
                    seekBar {
                        max = 50
                        // Progress p maps to height (p + 10) * 1.5, so 0..50 spans 15..90. The
                        // inverse truncates: a stored 46 gives 46 / 1.5 - 10 = 20.67, shown as 20,
                        // and a change back to 20 stores 45.
                        progress = (appThemeService.theme.listItemHeight / 1.5 - 10).toInt()
                        onSeekBarChangeListener {
                            onProgressChanged { seekBar, progress, fromUser ->
                                val num = (progress + 10f) * 1.5
                                theTextViewLabel2.text = "$txt2: ${num.toInt()}"
                                // toInt drops the half on odd steps: progress 21 gives 46.5 and
                                // stores 46.
                                appThemeService.theme.appSettings.listItemHeight = num.toInt()
                                appThemeService.bus.post(AppThemeUpdated(ThemeKey.LIST_ITEM_HEIGHT))
                            }
                        }
                    }.lparams(matchParent, wrapContent)

                    // theme section title
                    sectionTheme = textView {
                        text = resources.getString(R.string.sett_section_theme_title)
                        textSize = 17f
                        typeface = Typeface.DEFAULT_BOLD
                        padding = dip(5)
                    }.lparams(matchParent, wrapContent) {
                        margin = dip(10)
                        topMargin = dip(40)
                    }

                    // theme style spinner
                    spinner {
                        // One drawable per ThemeStyle, the style's main colour laid under the
                        // normal list-item background, used as the row background in both adapter
                        // views below.
                        val model: MutableList<Drawable> = mutableListOf()
                        for (t in ThemeStyle.values()) {
                            model += LayerDrawable(arrayOf<Drawable>(
                                    ColorDrawable(t.mainColor),
                                    drawables.createListItemNormalBackground()
                            ))
                        }

                        adapter = object : ArrayAdapter<String>(
                                context,
                                android.R.layout.simple_spinner_item,
                                ThemeStyle.values().map { resources.getString(it.title) }
                        ) {
                            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                                // simple_spinner_item is a single TextView layout, which is what
                                // makes this cast and the one in getView hold.
                                val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                                // set spinner items style
                                with(view) {
                                    padding = dip(15)
                                    // model and the title list are both built from
                                    // ThemeStyle.values(), so they are the same length and position
                                    // indexes both. The drop-down row and the selected view reuse
                                    // the same drawable instance.
                                    backgroundDrawable = model[position]
                                    // Position 1 gets black text and every other style gets white,
                                    // so this tie follows the ThemeStyle order.
                                    textColor = if (position == 1) Color.BLACK else Color.WHITE
                                    gravity = Gravity.CENTER
                                }
                                return view
                            }

                            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                                // Styled the same as the drop-down rows, for the collapsed spinner
                                // showing the current choice.
                                val view: TextView = super.getView(position, convertView, parent) as TextView
                                // set selected item style
                                with(view) {
                                    padding = dip(15)
                                    backgroundDrawable = model[position]
                                    textColor = if (position == 1) Color.BLACK else Color.WHITE
                                    gravity = Gravity.CENTER
                                }
                                return view
                            }
                        }

                        gravity = Gravity.CENTER_VERTICAL
                        // The adapter lists ThemeStyle.values() in declaration order, so a style's
                        // ordinal is its spinner position. Reordering the enum moves the selection
                        // together with the titles and the model drawables.
                        setSelection(appThemeService.theme.style.ordinal)
                        onItemSelectedListener {
                            onItemSelected { parent, view, position, id ->
                                val style = ThemeStyle.values()[position]
                                // Writes the chosen style into the live appSettings first, so the
                                // lookup and the new AppTheme both use it.
                                appThemeService.theme.appSettings.style = style
                                val appSettings = appThemeService.theme.appSettings
                                // customThemes must hold an entry for every ThemeStyle value; a
                                // missing entry throws here when that style is picked.
                                val themeDetails = appThemeService.customThemes[appThemeService.theme.appSettings.style]!!
                                // Replaces the live theme object; the pickers below read
                                // appThemeService.theme in each callback, so after a switch they
                                // edit the new style's details, though the colours they show were
                                // read once at build.
                                appThemeService.theme = AppTheme(appSettings, themeDetails)
                                appThemeService.bus.post(AppThemeUpdated(ThemeKey.THEME_STYLE))
                            }
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        leftMargin = dip(10)
                        rightMargin = dip(10)
                    }

                    // theme note details background color
                    val txt3 = resources.getString(R.string.sett_opt_det_bg)
                    // The factory gets the parent context, 0 passes no theme override and the
                    // empty block adds no setup. Each picker's callback writes one field of the
                    // live themeDetails and posts its own key, which applyThemeEvent ignores.
                    ankoView({
                        ColorPickerView(it, txt3, appThemeService.theme.noteDetailsBgColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.noteDetailsBgColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.NOTE_DETAILS_BG_COLOR))
                        })
                    }, 0) {}

                    // theme note details text color
                    val txt4 = resources.getString(R.string.sett_opt_det_text_color)
                    ankoView({
                        ColorPickerView(it, txt4, appThemeService.theme.noteDetailsTextColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.noteDetailsTextColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.NOTE_DETAILS_TEXT_COLOR))
                        })
                    }, 0) {}

                    // theme note details splitter color
                    val txt5 = resources.getString(R.string.sett_opt_det_split_color)
                    ankoView({
                        ColorPickerView(it, txt5, appThemeService.theme.detailsSplitterColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.detailsSplitterColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.DETAILS_SPLITTER_COLOR))
                        })
                    }, 0) {}

                    // theme note details button background color
                    val txt6 = resources.getString(R.string.sett_opt_det_btn_bg_color)
                    ankoView({
                        ColorPickerView(it, txt6, appThemeService.theme.noteDetailsButtonBgColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.noteDetailsButtonBgColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.NOTE_DETAILS_BUTTON_BG_COLOR))
                        })
                    }, 0) {}

                    // theme list background color
                    val txt8 = resources.getString(R.string.sett_opt_list_bg_color)
                    // Same pattern as the pickers above, for the list area: background, item text,
                    // active item and splitter colours.
                    ankoView({
                        ColorPickerView(it, txt8, appThemeService.theme.listBgColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.listBgColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.LIST_BG_COLOR))
                        })
                    }, 0) {}
                    // theme list item not active text color
                    val txt9 = resources.getString(R.string.sett_opt_list_text_color)
                    ankoView({
                        ColorPickerView(it, txt9, appThemeService.theme.listItemTextColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.listItemTextColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.LIST_ITEM_TEXT_COLOR))
                        })
                    }, 0) {}
                    // theme list item active color
                    val txt10 = resources.getString(R.string.sett_opt_active_item_bg_color)
                    ankoView({
                        ColorPickerView(it, txt10, appThemeService.theme.listActiveItemBgColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.listActiveItemBgColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.LIST_ACTIVE_ITEM_BG_COLOR))
                        })
                    }, 0) {}
                    // theme list item splitter color
                    val txt11 = resources.getString(R.string.sett_opt_list_split_color)
                    ankoView({
                        ColorPickerView(it, txt11, appThemeService.theme.listSplitterColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.listSplitterColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.LIST_SPLITTER_COLOR))
                        })
                    }, 0) {}
                    // theme toolbar background color
                    val txt12 = resources.getString(R.string.sett_opt_toolbar_bg_color)
                    ankoView({
                        ColorPickerView(it, txt12, appThemeService.theme.toolbarBgColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.toolbarBgColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.TOOLBAR_BG_COLOR))
                        })
                    }, 0) {}

                    // theme toolbar text color
                    val txt13 = resources.getString(R.string.sett_opt_toolbar_text_color)
                    // The toolbar text picker edits toolbarPrimaryColor and posts
                    // TOOLBAR_PRIMARY_COLOR.
                    ankoView({
                        ColorPickerView(it, txt13, appThemeService.theme.toolbarPrimaryColor, { selColor: Int ->
                            appThemeService.theme.themeDetails.toolbarPrimaryColor = selColor
                            appThemeService.bus.post(AppThemeUpdated(ThemeKey.TOOLBAR_PRIMARY_COLOR))
                        })
                    }, 0) {}
                }.lparams(matchParent, wrapContent)
            }.lparams(matchParent, wrapContent) {
                // Weight 1 gives the scroll area all the height the 350dp panel has left after the
                // title and the button row.
                weight = 1f
            }

            // buttons
            linearLayout {
                // The three buttons share the row equally, each with weight 1.
                button {
                    text = resources.getString(R.string.reset)
                    background = drawables.createListItemNormalBackground()
                    onClick {
                        // Only the current style's custom entry is reset to its default, and other
                        // styles keep their custom colours; !! throws if defaultThemes has no
                        // entry for that style.
                        appThemeService.customThemes[appThemeService.theme.style] = appThemeService.defaultThemes[appThemeService.theme.style]!!
                        // Saved as one JSON bundle of every custom theme and the current app
                        // settings, before loadSettings runs and THEME_STYLE makes bus listeners,
                        // this panel included, restyle.
                        appThemeService.settingsManager.setSettings(appThemeService.gson.toJson(
                                SettingsBundle(appThemeService.customThemes, appThemeService.theme.appSettings)
                        ))
                        appThemeService.loadSettings()
                        appThemeService.bus.post(AppThemeUpdated(ThemeKey.THEME_STYLE))
                        // Flips the shared flag rather than setting it to false and announces the
                        // new value; nothing in this class hides the panel.
                        appThemeService.isSettingsPanelOn = !appThemeService.isSettingsPanelOn
                        appThemeService.bus.post(SettingsPanelStatusChanged(appThemeService.isSettingsPanelOn))
                    }
                }.lparams {
                    weight = 1f
                }
                button {
                    text = resources.getString(R.string.close_msg)
                    background = drawables.createListItemNormalBackground()
                    onClick {
                        // Restores the snapshot from createLayout, not the last Apply, then stores
                        // its details under its own style, so live edits made here are dropped.
                        appThemeService.theme = initialTheme
                        appThemeService.customThemes[appThemeService.theme.style] = appThemeService.theme.themeDetails
                        appThemeService.settingsManager.setSettings(appThemeService.gson.toJson(SettingsBundle(appThemeService.customThemes, appThemeService.theme.appSettings)))
                        appThemeService.loadSettings()
                        appThemeService.bus.post(AppThemeUpdated(ThemeKey.THEME_STYLE))
                        appThemeService.isSettingsPanelOn = !appThemeService.isSettingsPanelOn
                        appThemeService.bus.post(SettingsPanelStatusChanged(appThemeService.isSettingsPanelOn))
                    }
                }.lparams {
                    weight = 1f
                }
                button {
                    text = resources.getString(R.string.apply)
                    background = drawables.createListItemNormalBackground()
                    onClick {
                        // Apply only saves: the live edits were already posted, so it neither
                        // reloads nor posts THEME_STYLE.
                        appThemeService.settingsManager.setSettings(appThemeService.gson.toJson(
                                SettingsBundle(appThemeService.customThemes, appThemeService.theme.appSettings)
                        ))
                        appThemeService.isSettingsPanelOn = !appThemeService.isSettingsPanelOn
                        appThemeService.bus.post(SettingsPanelStatusChanged(appThemeService.isSettingsPanelOn))
                    }
                }.lparams {
                    weight = 1f
                }
            }

            layoutParams = ViewGroup.LayoutParams(matchParent, dip(350))
        }

        this@ThemeSettingsPanel.layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
        // Runs last because it needs layout and both section headers, which the DSL above has just
        // assigned.
        applyThemeEvent()
    }
}

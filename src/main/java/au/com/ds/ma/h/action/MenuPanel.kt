package au.com.ds.ma.h.action

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import au.com.ds.app.SettingsManager
import au.com.ds.ma.sync.CloudSignIn
import au.com.ds.ma.device.PolicyManager
import au.com.ds.ma.events.AppEventBus
import au.com.ds.ma.navigation.NavigationController
import au.com.ds.ma.secure.SecurityController
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.a.a.am
import org.a.a.p
import org.a.a.q
import org.a.a.t


class MenuPanel {

    class CenteredSpinnerAdapter(private val spinner: Spinner, context: Context, resource: Int, objects: Array<String>, private val panel: MenuPanel) : ArrayAdapter<String>(context, resource, objects) {

        override fun getDropDownView(
            position: Int, convertView: View?,
            parent: ViewGroup
        ): View {
            // The cast holds only if the root of the resource layout is a TextView; any other root
            // view fails here with a ClassCastException.
            val view = super.getDropDownView(
                position, convertView,
                parent
            ) as TextView
            // The adjustment is made on every call, including when convertView is recycled, so
            // reused rows receive it again.
            q.e(view, t.a(view.context, 5))
            return view
        }


    }

    class PaddedSpinnerAdapter(private val spinner: Spinner, context: Context, resource: Int, objects: Array<String>, private val panel: MenuPanel) : ArrayAdapter<String>(context, resource, objects) {

        override fun getDropDownView(
            position: Int, convertView: View?,
            parent: ViewGroup
        ): View {
            // As in CenteredSpinnerAdapter, the resource layout's root must be a TextView for this
            // cast to succeed.
            val view = super.getDropDownView(
                position, convertView,
                parent
            ) as TextView
            q.e(view, t.a(view.context, 5))
            return view
        }


    }

    /**
     * invoke only delegates to applyLayout, which lets an instance be passed wherever a
     * (LinearLayout.LayoutParams) -> Unit is expected.
     */
    internal class MatchWidthRowLayout(private val view: am, private val panel: MenuPanel) : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                // The view is cast to View to reach its context, so the am passed in must be a
                // View at runtime or this throws when applied.
                height = t.a((view as View).context, 40)
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal class MatchWidthRowLayoutAlt(private val view: am, private val panel: MenuPanel) : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                height = t.a((view as View).context, 40)
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    /**
     * As an object, this is one shared instance, which is safe to reuse only because it writes
     * nothing but the params it is handed.
     */
    internal object BottomAlignLayout : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                height = p.b()
                // addRule adds to any rules the params already carry, so applying this to params
                // that were already configured keeps their earlier rules.
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal class FixedHeightLinearLayout(private val view: am) : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                height = t.a((view as View).context, 40)
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object LeftCenterLayout : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = p.b()
                height = p.b()
                // ALIGN_PARENT_LEFT is not a start/end rule, so the view stays on the left even in
                // a right-to-left layout.
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object RightCenterLayout : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = p.b()
                height = p.b()
                // ALIGN_PARENT_RIGHT likewise ignores layout direction, so the view stays on the
                // right in right-to-left layouts.
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object FillWidthLayout : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                height = p.b()
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object LeftCenterLayoutAlt : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = p.b()
                height = p.b()
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object RightCenterLayoutAlt : (RelativeLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: RelativeLayout.LayoutParams) {
            with(lLayout) {
                width = p.b()
                height = p.b()
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }

        override fun invoke(lLayout: RelativeLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object FillWidthLayoutAlt : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                height = p.b()
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object FillWidthLayoutAlt2 : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                height = p.b()
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }


    internal class DividerLayout(private val view: am) : (LinearLayout.LayoutParams) -> Unit {

        fun applyLayout(lLayout: LinearLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                // The height of 1 and the value of 5 are both passed through t.a together with the
                // view's context, so the view must be attached to a context before this runs.
                height = t.a((view as View).context, 1)
                // This runs after width and height are set and receives the params themselves, so
                // it may depend on those values.
                p.a(this, t.a((view as View).context, 5))
            }
        }

        override fun invoke(lLayout: LinearLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object FillFrameLayout : (FrameLayout.LayoutParams) -> Unit {
        fun applyLayout(lLayout: FrameLayout.LayoutParams) {
            with(lLayout) {
                width = p.a()
                height = p.b()
            }
        }

        override fun invoke(lLayout: FrameLayout.LayoutParams) {
            applyLayout(lLayout)
        }
    }

    internal object BooleanIgnorer : (Boolean) -> Unit {
        fun applyFlag(flag: Boolean) {
        }

        override fun invoke(flag: Boolean) {
            applyFlag(flag)
        }
    }

    // Resolves the tagged instance of the token's type from the container the provider hands out.
    class TypedRequestC(private val provider: () -> com.b.a.a.d, private val request: Any?) : () -> Any? {
        class SecureTypeToken : com.b.a.a.g<SecurityController>()

        /**
         * The provider is called again on every invoke, so the container is never cached here and
         * each call resolves it afresh.
         */
        override fun invoke(): Any? {
            val container = provider().b()
            /**
             * A captured type that is neither parameterized nor a plain Class, such as a type
             * variable or wildcard, is rejected below before any lookup.
             */
            var type: Type = SecureTypeToken().a()
            val parameterized = type is ParameterizedType
            /**
             * The parameterized type is only rewritten through com.b.a.a.e when com.b.a.a.h.a()
             * holds; otherwise it is used as captured.
             */
            if (parameterized && com.b.a.a.h.a()) {
                type = com.b.a.a.e(type as ParameterizedType)
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            /**
             * The type and the request together form the lookup key, and the looked-up result is
             * invoked on each call, so the caller gets Any? and must cast it.
             */
            return container.b(com.b.a.a.d.a_2(type, request)).invoke()
        }
    }

    class TypedRequestB(private val provider: () -> com.b.a.a.d, private val request: Any?) : () -> Any? {
        class ItemTypeToken : com.b.a.a.g<NavigationController>()

        override fun invoke(): Any? {
            val container = provider().b()
            /**
             * Same steps as TypedRequestC, keyed on NavigationController instead.
             */
            var type: Type = ItemTypeToken().a()
            val parameterized = type is ParameterizedType
            if (parameterized && com.b.a.a.h.a()) {
                type = com.b.a.a.e(type as ParameterizedType)
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.b(com.b.a.a.d.a_2(type, request)).invoke()
        }
    }

    class TypedRequestD(private val provider: () -> com.b.a.a.d, private val request: Any?) : () -> Any? {
        class DataTypeToken : com.b.a.a.g<PolicyManager>()

        override fun invoke(): Any? {
            val container = provider().b()
            /**
             * Same steps as TypedRequestC, keyed on PolicyManager instead.
             */
            var type: Type = DataTypeToken().a()
            val parameterized = type is ParameterizedType
            if (parameterized && com.b.a.a.h.a()) {
                type = com.b.a.a.e(type as ParameterizedType)
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.b(com.b.a.a.d.a_2(type, request)).invoke()
        }
    }

    class TypedRequestF(private val provider: () -> com.b.a.a.d, private val request: Any?) : () -> Any? {
        class ModelTypeToken : com.b.a.a.g<CloudSignIn>()

        override fun invoke(): Any? {
            val container = provider().b()
            /**
             * Same steps as TypedRequestC, keyed on CloudSignIn instead.
             */
            var type: Type = ModelTypeToken().a()
            val parameterized = type is ParameterizedType
            if (parameterized && com.b.a.a.h.a()) {
                type = com.b.a.a.e(type as ParameterizedType)
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.b(com.b.a.a.d.a_2(type, request)).invoke()
        }
    }

    class TypedRequestE(private val provider: () -> com.b.a.a.d, private val request: Any?) : () -> Any? {
        class SettingsTypeToken : com.b.a.a.g<SettingsManager>()

        override fun invoke(): Any? {
            val container = provider().b()
            /**
             * Same steps as TypedRequestC, keyed on SettingsManager instead.
             */
            var type: Type = SettingsTypeToken().a()
            val parameterized = type is ParameterizedType
            if (parameterized && com.b.a.a.h.a()) {
                type = com.b.a.a.e(type as ParameterizedType)
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.b(com.b.a.a.d.a_2(type, request)).invoke()
        }
    }

    class TypedRequest(private val provider: () -> com.b.a.a.d, private val request: Any?) : () -> Any? {
        class EntityTypeToken : com.b.a.a.g<AppEventBus>()

        override fun invoke(): Any? {
            val container = provider().b()
            /**
             * Same steps as TypedRequestC, keyed on AppEventBus instead.
             */
            var type: Type = EntityTypeToken().a()
            val parameterized = type is ParameterizedType
            if (parameterized && com.b.a.a.h.a()) {
                type = com.b.a.a.e(type as ParameterizedType)
            } else if (!parameterized && type !is Class<*>) {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
            return container.b(com.b.a.a.d.a_2(type, request)).invoke()
        }
    }

    /**
     * Returns the instance captured at construction on every call, so a TypedRequest built on it
     * always sees the same container.
     */
    class ClientProviderC(val client: com.b.a.a.d) : () -> com.b.a.a.d {
        override fun invoke(): com.b.a.a.d {
            return client
        }
    }

    class ClientProviderD(val client: com.b.a.a.d) : () -> com.b.a.a.d {
        override fun invoke(): com.b.a.a.d {
            return client
        }
    }

    class ClientProviderAlt(private val client: com.b.a.a.d) : () -> com.b.a.a.d {
        override fun invoke(): com.b.a.a.d {
            return client
        }
    }

    class ClientProviderB(private val client: com.b.a.a.d) : () -> com.b.a.a.d {
        override fun invoke(): com.b.a.a.d {
            return client
        }
    }

    class ClientProviderF(private val client: com.b.a.a.d) : () -> com.b.a.a.d {
        override fun invoke(): com.b.a.a.d {
            return client
        }
    }

    class ClientProviderG(private val client: com.b.a.a.d) : () -> com.b.a.a.d {
        override fun invoke(): com.b.a.a.d {
            return client
        }
    }

    class ClientProvider(private val client: com.b.a.a.d) : () -> com.b.a.a.d {
        override fun invoke(): com.b.a.a.d {
            return client
        }
    }

}

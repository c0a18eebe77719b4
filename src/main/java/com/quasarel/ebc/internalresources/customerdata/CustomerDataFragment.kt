/*
 * Shows one event's attendee list and install stats, with the event id and name carried in the
 * fragment arguments that newInstance sets. The presenter is built from those arguments and drives
 * this fragment through the view methods, filling the adapter and the two stat labels. The
 * recycler is wired once the activity is created, before the presenter sends any rows.
 */
package com.quasarel.ebc.internalresources.customerdata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.extensions.setVisible
import com.quasarel.ebc.internalresources.PagerAdaptedRequestFragment

class CustomerDataFragment : PagerAdaptedRequestFragment<CustomerDataView, CustomerDataPresenter>(), CustomerDataView {

    override val screenName: AnalyticsScreen? = null
    private val adapter = CustomerDataAdapter()

    val eventId: String
        get() {
            // A missing arguments bundle or key turns into the text "null" through Kotlin's
            // nullable toString, not an exception.
            return arguments?.getString(EVENT_ID_KEY).toString()
        }

    val eventName: String
        get() {
            return arguments?.getString(EVENT_NAME_KEY).toString()
        }

    override val coordinatorLayoutForSnackbar: CoordinatorLayout
        get() = requireView().findViewById(R.id.customerDataCoordinator)

    /**
     * Reads the id and name from the arguments, so the fragment must be created through
     * newInstance for real values.
     */
    override fun createPresenter() = CustomerDataPresenter(eventId, eventName)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_customer_data, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView throws unless onCreateView has already returned the inflated layout, which
        // it has by this callback.
        requireView().findViewById<RecyclerView>(R.id.customerDataList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.customerDataList).adapter = adapter
    }

    override fun setAttendees(customers: List<CustomerDataDisplayItem>) {
        adapter.setCustomers(customers)
    }

    override fun setAttendeeCount(count: String) {
        // Both the number and its label are passed to setVisible before the number text is
        // written.
        setVisible(
            requireView().findViewById(R.id.attendeeCount),
            requireView().findViewById(R.id.attendeeText)
        )
        requireView().findViewById<TextView>(R.id.attendeeCount).text = count
    }

    override fun setPercentInstalled(percent: String) {
        setVisible(
            requireView().findViewById(R.id.percentInstalled),
            requireView().findViewById(R.id.installedText)
        )
        // The presenter sends a bare number such as "42", which the percent string resource
        // formats for display.
        requireView().findViewById<TextView>(R.id.percentInstalled).text = getString(R.string.percent, percent)
    }

    override fun showMessage(message: String) {
        showBriefMessage(message)
    }

    override fun unknownErrorStringId(): Int = R.string.unable_to_load_attendees

    companion object {
        /**
         * Stores the id and name under the same keys that the eventId and eventName getters read
         * back.
         */
        fun newInstance(eventId: String, eventName: String): CustomerDataFragment {
            val fragment = CustomerDataFragment()
            val bundle = Bundle()
            bundle.putString(EVENT_ID_KEY, eventId)
            bundle.putString(EVENT_NAME_KEY, eventName)
            fragment.arguments = bundle
            return fragment
        }

        const val EVENT_ID_KEY = "EVENT_ID_KEY"
        const val EVENT_NAME_KEY = "EVENT_NAME_KEY"
    }
}

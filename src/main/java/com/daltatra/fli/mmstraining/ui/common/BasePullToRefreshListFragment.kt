/*
 * Base list screen where both the swipe gesture and the first display call the subclass's
 * loadData, which must finish by calling stopRefresh to hide the spinner; the adapter from
 * getCustomAdapter is attached there on the first completed load.
 */
package com.daltatra.fli.mmstraining.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment

abstract class BasePullToRefreshListFragment<T : RecyclerView.ViewHolder?>: BaseMMStrainingFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val mainView = inflater.inflate(R.layout.fragment_base_pull_to_refresh_list, container, false)

        mainView.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).setOnRefreshListener {
            this.loadData()
        }

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the spinner before the first load so it looks the same as a user pull.
        view.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).isRefreshing = true
        loadData()
    }

    protected fun stopRefresh() {
        // The adapter is attached only once; later refreshes keep that same instance, so
        // subclasses must update its data rather than supply a new adapter.
        if (requireView().findViewById<RecyclerView>(R.id.mmstraining_list).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.mmstraining_list).adapter = getCustomAdapter()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).isRefreshing = false
    }

    abstract fun loadData()

    abstract fun getCustomAdapter(): RecyclerView.Adapter<T>
}

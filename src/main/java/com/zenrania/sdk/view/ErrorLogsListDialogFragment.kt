/*
 * Shows a list of log strings in a bottom sheet. newInstance sets items. onCreate restores them
 * after the sheet is recreated, and onSaveInstanceState writes them under the same "items" key.
 * onCreateView inflates the binding, onViewCreated hands items to a new LogAdapter, and
 * onDestroyView drops the binding, so updateAdapter does nothing until the next view exists.
 */
package com.zenrania.sdk.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenrania.sdk.databinding.FragmentErrorLogsListDialogListDialogBinding
import com.zenrania.sdk.databinding.FragmentErrorLogsListDialogListDialogItemBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ErrorLogsListDialogFragment : BottomSheetDialogFragment() {

    private var _binding: FragmentErrorLogsListDialogListDialogBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView. Code that may run outside that
     * window uses _binding instead.
     */
    val binding get() = _binding!!

    /**
     * Must be assigned before the view is created, because onViewCreated reads it. newInstance
     * sets it, and a recreated sheet takes it from its saved state.
     */
    lateinit var items: List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only overwrites items when the saved state holds the list. On first creation the value
        // from newInstance stays.
        savedInstanceState?.getStringArrayList("items")?.let { items = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Bundle stores only ArrayList, so the list is copied into one. items must be assigned by
        // now, because reading an unset lateinit throws.
        outState.putStringArrayList("items", ArrayList(items))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        _binding = FragmentErrorLogsListDialogListDialogBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no views between onDestroyView and the next onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        updateAdapter()
    }

    // Does nothing while the view is not created.
    fun updateAdapter() {
        _binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@ErrorLogsListDialogFragment.context)
            // A new adapter is built over the current items on each call. LogAdapter keeps its own
            // reference, so a later reassignment of items only shows after updateAdapter runs
            // again.
            adapter = LogAdapter(items)
        }
    }

    private inner class ViewHolder(binding: FragmentErrorLogsListDialogListDialogItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        val text = binding.text

    }

    private inner class LogAdapter(
        private val items: List<String>
    ) : RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // One row per string, and position indexes items directly.
            holder.text.text = items[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                FragmentErrorLogsListDialogListDialogItemBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ),
                    parent,
                    false
                )
            )
        }
    }

    companion object {
        /**
         * Assigning items before the fragment is shown meets the rule that onViewCreated needs it.
         */
        fun newInstance(items: List<String>) = ErrorLogsListDialogFragment().also {
            it.items = items
        }
    }
}

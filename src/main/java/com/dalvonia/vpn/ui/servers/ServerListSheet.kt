/*
 * Shows a bottom sheet that, once its view exists, requests the server list for the user id in
 * shared preferences. A progress bar stands in for the list while the request runs. The call runs
 * on an IO coroutine and its result is applied on the main thread. A non-empty result fills the
 * list through the nested adapter. An empty result, an error response or an exception closes the
 * sheet with a toast. Tapping a row passes its Server to onServerSelected and closes the sheet.
 */
package com.dalvonia.vpn.ui.servers

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.ApiClient
import com.dalvonia.vpn.api.models.Server
import com.dalvonia.vpn.api.models.ServerListRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onServerSelected is a var with a no-op default, so callers can assign it after construction.
 */
class ServerListSheet(var onServerSelected: (Server) -> Unit = {}) : BottomSheetDialogFragment() {

    lateinit var rvServers: RecyclerView
    lateinit var pbLoadingServers: ProgressBar
    private lateinit var tvSheetTitle: TextView

    override fun getTheme(): Int {
        return R.style.Theme_RadShield_BottomSheet
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sheet_server_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvServers = view.findViewById(R.id.rvServers)
        pbLoadingServers = view.findViewById(R.id.pbLoadingServers)
        tvSheetTitle = view.findViewById(R.id.tvSheetTitle)

        rvServers.layoutManager = LinearLayoutManager(context)

        // The work is posted so that it runs after layout, because before layout the title's width
        // is still zero.
        tvSheetTitle.post {
            val paint = tvSheetTitle.paint
            val width = tvSheetTitle.width.toFloat()
            if (width > 0) {
                // The gradient runs left to right across the measured width through three colours,
                // and CLAMP extends the end colours past either edge.
                val textShader = LinearGradient(
                    0f, 0f, width, 0f,
                    intArrayOf(Color.parseColor("#00F0FF"), Color.parseColor("#7000FF"), Color.parseColor("#FF2EDB")),
                    null, Shader.TileMode.CLAMP
                )
                paint.shader = textShader
                tvSheetTitle.invalidate()
            }
        }

        fetchServers()
    }

    private fun fetchServers() {
        // A missing id falls back to the default, so the request is sent either way.
        val prefs = requireContext().getSharedPreferences("rad_shield_prefs", Context.MODE_PRIVATE)
        val userId = prefs.getString("user_id", "") ?: ""

        // Show loading indicator during fetch
        pbLoadingServers.visibility = View.VISIBLE
        rvServers.visibility = View.GONE

        // The coroutine is tied to the view's lifecycle, so it is cancelled when the view is
        // destroyed, and the network call stays off the main thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.service.getServers(
                    ServerListRequest(userId)
                )

                // View updates must happen on the main thread, so the response is handled there.
                withContext(Dispatchers.Main) {
                    // Hide loading indicator
                    pbLoadingServers.visibility = View.GONE

                    // Success needs both an HTTP success code and a body status of "success".
                    // Anything else takes the error branch.
                    if (response.isSuccessful && response.body()?.status == "success") {
                        val servers = response.body()?.data ?: emptyList()
                        
                        // An empty or missing data list closes the sheet with a short notice
                        // instead of showing an empty list.
                        if (servers.isEmpty()) {
                            Toast.makeText(context, "No active nodes available.", Toast.LENGTH_SHORT).show()
                            dismiss()
                        } else {
                            // This resolves to the nested one-argument adapter below, not the
                            // package-level ServerAdapter.
                            rvServers.adapter = ServerAdapter(servers)
                            rvServers.visibility = View.VISIBLE
                        }
                    } else {
                        val rawErrorString = response.errorBody()?.string() ?: "Empty Error Body"
                        // The log keeps the whole body, but the toast shows at most 200
                        // characters, so a 500-character body is cut to its first 200.
                        val err = rawErrorString.take(200)
                        Log.e(TAG, "HTTP ${response.code()} Error: $rawErrorString")
                        Toast.makeText(context, "Code ${response.code()}: $err", Toast.LENGTH_LONG).show()
                        dismiss()
                    }
                }
            } catch (e: Exception) {
                // Failures in the request or in parsing land here, and the sheet closes after
                // telling the user.
                withContext(Dispatchers.Main) {
                    pbLoadingServers.visibility = View.GONE
                    Log.e(TAG, "Network Error", e)
                    Toast.makeText(context, "Network Error: ${e.message}", Toast.LENGTH_LONG).show()
                    dismiss()
                }
            }
        }
    }

    // The adapter is declared inner so that its rows can reach the sheet's onServerSelected and
    // dismiss.
    inner class ServerAdapter(private val servers: List<Server>) : RecyclerView.Adapter<ServerAdapter.ServerViewHolder>() {

        inner class ServerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvServerNameList)
            val tvLoad: TextView = view.findViewById(R.id.tvServerLoad)
            val ivPremium: ImageView = view.findViewById(R.id.ivPremiumLock)

            fun bind(server: Server) {
                tvName.text = server.name
                tvLoad.text = "Capacity: ${server.load}%"

                // Both branches set the colour and the icon visibility, because a recycled row
                // would otherwise keep the premium look of an earlier server.
                if (server.isPremium) {
                    ivPremium.visibility = View.VISIBLE
                    tvName.setTextColor(Color.parseColor("#FF2EDB"))
                } else {
                    ivPremium.visibility = View.GONE
                    tvName.setTextColor(Color.WHITE)
                }

                // The callback receives the server before the sheet is dismissed.
                itemView.setOnClickListener {
                    it.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                    onServerSelected(server)
                    dismiss()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_server, parent, false)
            return ServerViewHolder(view)
        }

        override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
            holder.bind(servers[position])
        }

        override fun getItemCount() = servers.size
    }

    companion object {
        private const val TAG = "ServerListSheet_DEBUG"
    }
}

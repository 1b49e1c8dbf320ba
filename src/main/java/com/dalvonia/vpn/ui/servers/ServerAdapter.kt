/*
 * Binds a list of Server values to server card rows in a RecyclerView and hands a tapped row's
 * Server to the onServerClick callback. Each holder looks up its views once. bind then refreshes
 * the text, the load colouring and the click listener every time the row is reused for another
 * position.
 */
package com.dalvonia.vpn.ui.servers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvonia.vpn.R
import com.dalvonia.vpn.api.models.Server

class ServerAdapter(
    private val servers: List<Server>,
    private val onServerClick: (Server) -> Unit
) : RecyclerView.Adapter<ServerAdapter.ServerViewHolder>() {

    inner class ServerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvLocation: TextView = view.findViewById(R.id.tvLocation)
        val tvCity: TextView = view.findViewById(R.id.tvCity)
        val tvLoad: TextView = view.findViewById(R.id.tvLoad)
        val ivFlag: ImageView = view.findViewById(R.id.ivFlag)
        val viewStatusDot: View = view.findViewById(R.id.viewStatusDot)

        fun bind(server: Server) {
            tvLocation.text = server.countryCode
            tvCity.text = server.name

            val load = server.load
            tvLoad.text = "$load% Load"
            
            // Load below 30 counts as low: 25 shows the status dot with lime text, while 30 or
            // more hides the dot and uses cyan.
            if (load < 30) {
                viewStatusDot.visibility = View.VISIBLE
                tvLoad.setTextColor(ContextCompat.getColor(itemView.context, R.color.neon_lime))
            } else {
                viewStatusDot.visibility = View.GONE
                tvLoad.setTextColor(ContextCompat.getColor(itemView.context, R.color.neon_cyan))
            }

            ivFlag.setImageResource(R.drawable.ic_logo_rad)

            // The listener is set again on every bind so that a recycled row reports the server it
            // currently shows.
            itemView.setOnClickListener { onServerClick(server) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_server_card, parent, false)
        return ServerViewHolder(view)
    }

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        holder.bind(servers[position])
    }

    override fun getItemCount() = servers.size
}

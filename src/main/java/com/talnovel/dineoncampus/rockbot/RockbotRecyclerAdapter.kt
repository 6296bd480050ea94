/*
 * Shows a list of songs in a RecyclerView, each row with a title, an artist and album artwork.
 * onCreateViewHolder inflates a row and builds a SongHolder, which attaches the shared click
 * listener to the row's card once. onBindViewHolder looks up the song at the position and calls
 * bindSong to fill in the row. Each bind also stores the row's position in the root view's tag.
 */
package com.talnovel.dineoncampus.rockbot

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.models.RockbotSong
import com.squareup.picasso.Picasso

/**
 * The list is read directly by size and index, so each query reflects its current contents.
 */
class RockbotRecyclerAdapter(private val songs: ArrayList<RockbotSong>, private val mOnClickListener: View.OnClickListener) : RecyclerView.Adapter<RockbotRecyclerAdapter.SongHolder>() {
    class SongHolder(private val v: View, mOnClickListener: View.OnClickListener) : RecyclerView.ViewHolder(v) {
        fun bindSong(song: RockbotSong, index: Int) {
            // Holders are recycled, so the tag is rewritten on every bind; otherwise a reused row
            // would keep the index of the song it showed before.
            v.tag = index
            val songTitle = v.findViewById<View>(R.id.sqi_title) as TextView
            songTitle.text = song.song.trim()
            val songArtist = v.findViewById<View>(R.id.sqi_artist) as TextView
            songArtist.text = song.artist.trim()
            val sqi_container = v.findViewById<View>(R.id.sqi_container) as CardView
            val context = sqi_container.context
            // Picasso loads the artwork asynchronously into the row's image view. The placeholder
            // covers the previous song's art while the new image loads. The same drawable stays if
            // the load fails.
            Picasso.get().load(song.artworkUrl)
                    .placeholder(WhiteColorDrawable)
                    .error(WhiteColorDrawable)
                    .into(v.findViewById<View>(R.id.sqi_albumCover) as ImageView)
        }

        /**
         * The click listener is attached once when the holder is created, not on each bind, so
         * every row shares the one listener.
         */
        init {
            val sqi_container = v.findViewById<View>(R.id.sqi_container) as CardView
            sqi_container.setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int {
        return songs.size
    }

    /**
     * The position indexes straight into songs, so it must be below getItemCount.
     */
    override fun onBindViewHolder(holder: SongHolder, position: Int) {
        val item = songs[position]
        holder.bindSong(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongHolder {
        // Passing false for attachToRoot lets RecyclerView add the row itself while still using
        // the parent's layout params.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.songqueue_item_row, parent, false)
        return SongHolder(v, mOnClickListener)
    }

    companion object {
        // White with zero alpha, used while artwork loads or when it fails
        private val WhiteColorDrawable = ColorDrawable(0xFFFFFF)
    }
}

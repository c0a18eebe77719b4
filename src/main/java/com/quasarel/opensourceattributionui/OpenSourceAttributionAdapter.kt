/*
 * Shows a RecyclerView list of open-source attributions read from the licenses.json asset. The
 * constructor reads the asset once and parses it with Moshi into Attribution objects with nested
 * License entries. The list then stays fixed. Each row is inflated from list_item_attribution and
 * filled by OpenSourceAttributionViewHolder.bind.
 */
package com.quasarel.opensourceattributionui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quasarel.ebc.R

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

class OpenSourceAttributionAdapter(private val context: Context) :
    RecyclerView.Adapter<OpenSourceAttributionViewHolder>() {

    private val attributions: List<Attribution>

    init {
        val json = try {
            val inputStream: InputStream = context.getAssets().open("licenses.json")
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            // A read failure leaves an empty list, so no attribution is shown.
            e.printStackTrace()
            "[]"
        }

        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // The List<Attribution> type is built explicitly because the element type is erased at
        // runtime. KotlinJsonAdapterFactory lets Moshi build the Kotlin data classes through their
        // constructors.
        val adapter = moshi.adapter<List<Attribution>>(
            Types.newParameterizedType(
                List::class.java,
                Attribution::class.java
            )
        )

        // A top-level JSON null parses to null, which becomes an empty list, so getItemCount
        // returns zero.
        attributions = adapter.fromJson(json) ?: listOf()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OpenSourceAttributionViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.list_item_attribution, parent, false)
        return OpenSourceAttributionViewHolder(view)
    }

    override fun getItemCount() = attributions.size

    override fun onBindViewHolder(holder: OpenSourceAttributionViewHolder, position: Int) {
        holder.bind(attributions[position])
    }
}

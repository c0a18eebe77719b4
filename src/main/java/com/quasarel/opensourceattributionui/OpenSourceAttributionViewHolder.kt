/*
 * Fills one attribution row with the project name, its first listed developer, an optional
 * description and one tappable text view per license. Tapping the row opens the project URL and
 * tapping a license opens its license URL. Both go through handleClick, which sends an ACTION_VIEW
 * intent.
 */
package com.quasarel.opensourceattributionui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.quasarel.ebc.R

class OpenSourceAttributionViewHolder(private val view: View) :
    RecyclerView.ViewHolder(view) {

    private val libraryName: AppCompatTextView = view.findViewById(R.id.libraryName)
    private val libraryAuthor: AppCompatTextView = view.findViewById(R.id.libraryAuthor)
    private val libraryDescription: AppCompatTextView = view.findViewById(R.id.libraryDescription)
    private val libraryLicenseLayout: LinearLayout = view.findViewById(R.id.libraryLicenseLayout)
    private val barrier2: View = view.findViewById(R.id.barrier2)

    fun bind(attribution: Attribution) {
        libraryName.text = attribution.project
        // With an empty developers list this sets null, leaving the author text empty.
        libraryAuthor.text = attribution.developers.firstOrNull()
        libraryDescription.text = attribution.description
        // A null or blank description hides both the description and barrier2 with GONE, so no
        // space is kept for them.
        val visibility = if (attribution.description.isNullOrBlank()) View.GONE else View.VISIBLE
        libraryDescription.visibility = visibility
        barrier2.visibility = visibility
        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // item's URL. The row is clickable only when the URL is non-empty.
        view.setOnClickListener { _ -> attribution.url?.let(::handleClick) }
        view.isClickable = !attribution.url.isNullOrEmpty()
        // Clearing first stops a reused holder from stacking license views left over from earlier
        // bindings.
        libraryLicenseLayout.removeAllViews()
        attribution.licenses.forEach { license ->
            val licenseTextView: TextView =
                LayoutInflater.from(view.context).inflate(R.layout.license_text, null) as TextView
            licenseTextView.text = license.license
            licenseTextView.setOnClickListener {
                handleClick(license.license_url)
            }
            libraryLicenseLayout.addView(licenseTextView)
        }
    }

    private fun handleClick(url: String) {
        val context: Context = view.context
        val uri: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The activity is started only when some activity resolves the intent, which avoids an
        // ActivityNotFoundException when no app can open the URI.
        if (intent.resolveActivity(context.packageManager) != null)
            context.startActivity(intent)
    }
}

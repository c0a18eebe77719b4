package com.quasarel.ebc.analytics

import android.os.Parcel
import android.os.Parcelable

class AnalyticsEvent(val name: String, val parameters: AnalyticsParameters = AnalyticsParameters()) :
    Parcelable {

    /**
     * Reads in the order writeToParcel writes: name, then the bundle. A null name becomes the text
     * "null", and a missing bundle throws.
     */
    constructor(source: Parcel) : this(
        source.readString().toString(),
        AnalyticsParameters.fromBundle(source.readBundle()!!)
    )

    override fun toString(): String {
        return "AnalyticsEvent $name: $parameters"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is AnalyticsEvent) {
            return false
        }

        if (name != other.name) {
            return false
        }

        if (parameters != other.parameters) {
            return false
        }

        return true
    }

    /**
     * Combines the same two fields equals compares, so equal events hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + parameters.hashCode()
        return result
    }

    /**
     * A null parameter leaves any earlier value under the key in place.
     */
    fun putIfNotNull(parameterKey: String, parameter: Any?) {
        if (parameter != null) {
            parameters.put(parameterKey, parameter)
        }
    }

    /**
     * False is never stored, so an absent key means false.
     */
    fun putIfTrue(parameterKey: String, parameter: Boolean) {
        if (parameter) {
            parameters.put(parameterKey, parameter)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeBundle(parameters.toBundle())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val ANALYTIC_EVENT_KEY =
            "ANALYTIC_EVENT_KEY"

        @JvmField
        val CREATOR: Parcelable.Creator<AnalyticsEvent> =
            object : Parcelable.Creator<AnalyticsEvent> {
                override fun createFromParcel(source: Parcel): AnalyticsEvent {
                    return AnalyticsEvent(source)
                }

                override fun newArray(size: Int): Array<AnalyticsEvent?> {
                    return arrayOfNulls(size)
                }
            }
    }
}

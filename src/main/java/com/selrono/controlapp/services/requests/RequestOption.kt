package com.selrono.controlapp.services.requests

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.collection.SimpleArrayMap
import com.selrono.core.data.service.Service
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder
import org.apache.commons.lang3.builder.ToStringStyle

/**
 * Equality and hash use only request; labels, subLabels and icons are mutable and ignored, so two
 * options with the same request are equal whatever their resources.
 */
data class RequestOption(@JvmField val request: String, @JvmField var labels: SimpleArrayMap<String, Int>? = null, @JvmField var subLabels: SimpleArrayMap<String, Int>? = null, @JvmField var icons: SimpleArrayMap<String, Int>? = null) : Parcelable {

    fun getRequest(service: Service) = RequestUtils.applyRequestOption(this, service)

    override fun toString(): String {
        return ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("request", request)
                .toString()
    }

    /**
     * Keep in step with hashCode: both depend on request alone.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        // The exact class check makes a subclass instance never equal.
        if (other == null || other.javaClass != RequestOption::class.java) return false

        other as RequestOption

        return EqualsBuilder()
                .append(request, other.request)
                .isEquals
    }

    override fun hashCode(): Int {
        // Hashes request only, matching equals.
        return HashCodeBuilder(17, 37).append(request).toHashCode()
    }

    class Builder(request: String) {
        /**
         * The builder holds one instance, which build() returns. Calls made after build() still
         * change that returned option.
         */
        private val option = RequestOption(request)

        /**
         * Sets a label for a specific service brand
         * @param label resource id of label string
         */
        fun label(serviceId: String, brand: String, @StringRes label: Int): Builder {
            // Maps are created on first use, so a field set by no call stays null.
            if (option.labels == null) {
                option.labels = SimpleArrayMap()
            }

            // Key is "serviceId.brand", e.g. "lighting.acme". Service, brand and "default" keys
            // share one map, so equal strings overwrite each other; a repeated call replaces the
            // earlier id.
            option.labels?.put(serviceId + "." + brand, label)
            return this
        }

        /**
         * Sets a label for a specific service
         * @param label resource id of label string
         */
        fun serviceLabel(serviceId: String, @StringRes label: Int): Builder {
            if (option.labels == null) {
                option.labels = SimpleArrayMap()
            }

            option.labels?.put(serviceId, label)
            return this
        }

        /**
         * Sets a label for a specific service brand
         * @param label resource id of label string
         */
        fun brandLabel(brand: String, @StringRes label: Int): Builder {
            if (option.labels == null) {
                option.labels = SimpleArrayMap()
            }

            option.labels?.put(brand, label)
            return this
        }

        /**
         * Sets a label override for all services.
         * @param label resource id of label string
         */
        fun label(@StringRes label: Int): Builder {
            if (option.labels == null) {
                option.labels = SimpleArrayMap()
            }

            // Stored under "default"; a service or brand named "default" would collide with it.
            option.labels?.put("default", label)
            return this
        }

        /**
         * Sets a icon for a specific service brand
         * @param icon resource id of icon drawable
         */
        fun icon(serviceId: String, brand: String, @DrawableRes icon: Int): Builder {
            if (option.icons == null) {
                option.icons = SimpleArrayMap()
            }

            // Same "serviceId.brand" key scheme as labels, kept in a separate map.
            option.icons?.put(serviceId + "." + brand, icon)
            return this
        }

        /**
         * Sets an icon for a specific service
         * @param icon resource id of icon drawable
         */
        fun serviceIcon(serviceId: String, @DrawableRes icon: Int): Builder {
            if (option.icons == null) {
                option.icons = SimpleArrayMap()
            }

            option.icons?.put(serviceId, icon)
            return this
        }

        /**
         * Set an icon for a specific service brand
         * @param icon resource id of an icon drawable
         */
        fun brandIcon(brand: String, @DrawableRes icon: Int): Builder {
            if (option.icons == null) {
                option.icons = SimpleArrayMap()
            }

            option.icons?.put(brand, icon)
            return this
        }

        /**
         * Sets an icon override for all services.
         * @param icon resource id of icon drawable
         */
        fun icon(@DrawableRes icon: Int): Builder {
            if (option.icons == null) {
                option.icons = SimpleArrayMap()
            }

            option.icons?.put("default", icon)
            return this
        }

        /**
         * Sets the sub label child item
         * @param label resource id of label string
         */
        fun subLabel(@StringRes label: Int): Builder {
            if (option.subLabels == null) {
                option.subLabels = SimpleArrayMap()
            }

            // Only a "default" sub label can be set; no per-service or per-brand variant exists.
            option.subLabels?.put("default", label)
            return this
        }

        fun build(): RequestOption {
            return option
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order must match createFromParcel: request, labels, subLabels, icons.
        parcel.writeString(request)
        parcel.writeValue(toMap(labels))
        parcel.writeValue(toMap(subLabels))
        parcel.writeValue(toMap(icons))
    }

    class Creator : Parcelable.Creator<RequestOption> {
        override fun createFromParcel(parcel: Parcel): RequestOption {
            // Reads in the same order writeToParcel wrote.
            return RequestOption(
                    parcel.readString(),
                    fromMap(parcel.readValue(SimpleArrayMap::class.java.classLoader) as Map<*, *>?),
                    fromMap(parcel.readValue(SimpleArrayMap::class.java.classLoader) as Map<*, *>?),
                    fromMap(parcel.readValue(SimpleArrayMap::class.java.classLoader) as Map<*, *>?))
        }

        override fun newArray(size: Int): Array<RequestOption?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RequestOption> = Creator()

        private fun toMap(map: SimpleArrayMap<String, Int>?): HashMap<String, Int>? {
            if (map == null) return null
            val result = HashMap<String, Int>(map.size())
            for (i in 0 until map.size()) {
                result[map.keyAt(i)] = map.valueAt(i)
            }
            return result
        }

        private fun fromMap(map: Map<*, *>?): SimpleArrayMap<String, Int>? {
            if (map == null) return null
            val result = SimpleArrayMap<String, Int>(map.size)
            for ((key, value) in map) {
                result.put(key as String, value as Int)
            }
            return result
        }
    }
}

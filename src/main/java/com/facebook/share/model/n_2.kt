package com.facebook.share.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Immutable model object for sharable video data.
 * To create an instance of this class use [com.facebook.share.model.n_2.a_2].
 */
class n_2 : ShareMedia<n_2, n_2.a_2> {
    /**
     * Null when no uri was set on the builder.
     */
    private val b: Uri?
    override val mediaType = Type.VIDEO

    private constructor(builder: a_2) : super(builder) {
        b = builder.j()
    }

    /**
     * Must read in the same order writeToParcel writes: super fields first, then the uri.
     */
    constructor(parcel: Parcel) : super(parcel) {
        b = parcel.readParcelable(Uri::class.java.classLoader)
    }

    /**
     * Gets the uri for this video object
     *
     * @return the video uri.
     */
    fun d(): Uri? {
        return b
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeParcelable(b, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builder for [com.facebook.share.model.n_2].
     */
    class a_2 : ShareMedia.Builder<n_2, a_2>() {
        private var c: Uri? = null

        override fun build(): n_2 {
            return n_2(this)
        }

        fun j(): Uri? {
            return c
        }

        /**
         * Copies only the uri, through m. Null content leaves the builder unchanged.
         */
        override fun readFrom(content: n_2?): a_2 {
            return if (content == null) {
                this
            } else m(content.d())
        }

        /**
         * Reads a nested n_2 written by writeParcelable. A null entry leaves the builder
         * unchanged, so its uri stays as it was.
         */
        fun l(parcel: Parcel): a_2 {
            return readFrom(parcel.readParcelable<n_2>(n_2::class.java.classLoader))
        }

        /**
         * Set the uri for the video being shared.
         *
         * @param videoUri The video uri
         * @return The builder
         */
        fun m(videoUri: Uri?): a_2 {
            this.c = videoUri
            return this
        }

        /**
         * Same effect as m, but returns nothing, so it cannot be chained.
         */
        fun n(videoUri: Uri?) {
            this.c = videoUri
        }
    }

    /**
     * Creator for the Parcelable interface
     */
    companion object c {
    @JvmField val CREATOR: Parcelable.Creator<n_2> = object : Parcelable.Creator<n_2> {
        override fun createFromParcel(source: Parcel): n_2 {
            return n_2(source)
        }

        override fun newArray(size: Int): Array<n_2?> {
            return arrayOfNulls(size)
        }
    }

    }
}

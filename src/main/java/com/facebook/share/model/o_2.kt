/*
 * Holds an immutable video share of two nullable strings, a k_2 value and an n_2 video, built
 * through the nested builder or restored from a Parcel. The builder's chaining setters copy the
 * k_2 and video values through fresh builders, while its Unit setters store references as given.
 * Writing and reading the parcel follow the same field order, and CREATOR rebuilds instances
 * through the parcel constructor.
 */
package com.facebook.share.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Describes a video share
 */
class o_2 : ShareContent<o_2, o_2.a_2>, i_2 {
    private val g: String?
    private val h: String?
    private val i: k_2?
    private val o: n_2?

    private constructor(builder: a_2) : super(builder) {
        this.g = builder.v()
        this.h = builder.w()
        this.i = builder.x()
        this.o = builder.y()
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two strings, then the k_2
     * value, then the video. Changing one side alone misaligns every later read.
     */
    constructor(parcel: Parcel) : super(parcel) {
        g = parcel.readString()
        h = parcel.readString()
        val hashtagBuilder = k_2.a_2().o(parcel)
        // When the k_2 builder's l() and j() both come back null, the field stays null instead of
        // holding an empty built value.
        i = if (hashtagBuilder.l() == null && hashtagBuilder.j() == null) null else hashtagBuilder.build()
        o = n_2.a_2().l(parcel).build()
    }

    fun h(): String? {
        return g
    }

    fun i(): String? {
        return h
    }

    fun j(): k_2? {
        return i
    }

    /**
     * Get the video data to share
     *
     * @return The video data to share
     */
    fun k(): n_2? {
        return o
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(g)
        out.writeString(h)
        out.writeParcelable(i, 0)
        out.writeParcelable(o, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builder class for creating [com.facebook.share.model.o_2] objects.
     */
    class a_2 : ShareContent.Builder<o_2, a_2>() {
        private var g: String? = null
        private var h: String? = null
        private var i: k_2? = null
        private var j: n_2? = null

        fun A(title: String?): a_2 {
            this.g = title
            return this
        }

        fun B(title: String?) {
            this.g = title
        }

        fun C(description: String?): a_2 {
            this.h = description
            return this
        }

        fun D(description: String?) {
            this.h = description
        }

        /**
         * Stores a rebuilt copy of the given value.
         */
        fun E(hashtag: k_2?): a_2 {
            this.i = if (hashtag == null) null else k_2.a_2().a(hashtag).build()
            return this
        }

        fun F(hashtag: k_2?) {
            this.i = hashtag
        }

        /**
         * Set the video data to share
         * @param video The new video data
         * @return The builder
         */
        fun G(video: n_2?): a_2 {
          // A null video leaves any earlier video in place, unlike E, where null clears the field.
          // A non-null video is copied into a new n_2 carrying the same Uri.
          if (video == null) return this
            this.j = n_2.a_2().readFrom(video).build()
            return this
        }

        fun H(video: n_2?) {
            this.j = video
        }

        override fun build(): o_2 {
            return o_2(this)
        }

        fun v(): String? {
            return g
        }

        fun w(): String? {
            return h
        }

        fun x(): k_2? {
            return i
        }

        fun y(): n_2? {
            return j
        }

        /**
         * A null content returns this builder untouched. Otherwise the base fields are read first,
         * then the four fields through the copying setters, so the video keeps its prior value
         * when the content has none.
         */
        override fun readFrom(content: o_2?): a_2 {
            return if (content == null) {
                this
            } else super.readFrom(content)
                    .A(content.h())
                    .C(content.i())
                    .E(content.j())
                    .G(content.k())
        }
    }

    /**
     * Creator for the Parcelable interface
     */
    companion object c {
    @JvmField val CREATOR: Parcelable.Creator<o_2> = object : Parcelable.Creator<o_2> {
        override fun createFromParcel(parcel: Parcel): o_2 {
            return o_2(parcel)
        }

        override fun newArray(size: Int): Array<o_2?> {
            return arrayOfNulls(size)
        }
    }

    }
}

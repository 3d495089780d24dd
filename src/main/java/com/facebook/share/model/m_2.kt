package com.facebook.share.model

import android.os.Parcel
import android.os.Parcelable

class m_2 : d<m_2, m_2.a_2>, v0.a_2 {
    val g: String?
    val h: String?
    val i: i_2?
    val j: l_2?

    private constructor(builder: m_2.a_2) : super(builder) {
        g = builder.g
        h = builder.h
        i = builder.i
        j = builder.j
    }

    /**
     * Reads super's fields, then g, h, i, j, in the order writeToParcel writes them; changing the
     * order on only one side corrupts the read.
     */
    constructor(parcel: Parcel) : super(parcel) {
        g = parcel.readString()
        h = parcel.readString()
        // The builder reads from the parcel once; it is built only if it read a value.
        val builder = i_2.a_2().o(parcel)
        i = if ((builder.l() == null) && (builder.j() == null)) {
            null
        } else {
            builder.build()
        }
        // Unlike i, j is always built, even when the parcel held no value for it.
        j = l_2.a_2().l(parcel).build()
    }

    /** Used to write this object to a [Parcel]. */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Must stay first so that super's fields come before g, h, i, j in the parcel.
        super.writeToParcel(out, flags)
        out.writeString(g)
        out.writeString(h)
        out.writeParcelable(i, 0)
        out.writeParcelable(j, 0)
    }

    /** Used to describe the kinds of special objects contained in this Parcelable's marshaled representation */
    override fun describeContents(): Int = 0

    /** Builder of [m_2] objects. */
    class a_2 : d.a_2<m_2, m_2.a_2>() {
        var g: String? = null
            private set
        var h: String? = null
            private set
        var i: i_2? = null
            private set
        var j: l_2? = null
            private set

        fun A(g: String?): m_2.a_2 = apply { this.g = g }

        fun B(g: String?) {
            this.g = g
        }

        fun C(h: String?): m_2.a_2 = apply { this.h = h }

        fun D(h: String?) {
            this.h = h
        }

        /** Stores a copy of [i] made through its own builder. */
        fun E(i: i_2?): m_2.a_2 = apply {
            // A null argument clears i.
            this.i = i?.let { i_2.a_2().a(it).build() }
        }

        /**
         * Stores the instance as given, while E and G store one built through a builder.
         */
        fun F(i: i_2?) {
            this.i = i
        }

        /** Stores a copy of [j] made through its own builder; null leaves the current value. */
        fun G(j: l_2?): m_2.a_2 = apply {
            if (j == null) return@apply
            this.j = l_2.a_2().a(j).build()
        }

        fun H(j: l_2?) {
            this.j = j
        }

        override fun build(): m_2 = m_2(this)

        /** Copies the values of [model] into this builder. */
        override fun a(model: m_2?): m_2.a_2 = if (model == null) this else super.a(model)
                .A(model.g)
                .C(model.h)
                .E(model.i)
                .G(model.j)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<m_2> = object : Parcelable.Creator<m_2> {
            override fun createFromParcel(parcel: Parcel): m_2 = m_2(parcel)

            override fun newArray(size: Int): Array<m_2?> = arrayOfNulls<m_2>(size)
        }
    }
}

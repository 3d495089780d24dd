/*
 * Converts money amounts between fen and yuan strings and rounds doubles to two places, using
 * BigDecimal so scaling by 100 stays exact. Null or blank input maps to zero, while non-numeric
 * text passed to the conversion methods throws NumberFormatException.
 */
package com.calvero.common.utils

import java.math.BigDecimal
import java.math.RoundingMode

object AmountUtils {
    private const val SCALE = 2
    private val HUNDRED = BigDecimal(100)

    /**
     * 保留两位小数（四舍五入，RoundingMode.HALF_UP）
     */
    @JvmStatic
    fun roundToTwoDecimals(d: Double): Double {
        return try {
            // NaN or infinite input makes the BigDecimal constructor throw, which is caught here
            // and yields 0.0.
            BigDecimal(d).setScale(SCALE, RoundingMode.HALF_UP)?.toDouble() ?: 0.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    /**
     * 安全解析 Int：空、null、NumberFormatException、小数（如 "10.0"）均视为 0，避免 toInt() 崩溃
     */
    fun parseIntOrZero(s: String?): Int {
        val trimmed = s?.trim { it <= ' ' } ?: return 0
        if (trimmed.isEmpty()) return 0
        return try {
            trimmed.toInt()
        } catch (e: NumberFormatException) {
            0
        }
        // 不对小数部分四舍五入，只支持整数字符串
    }

    /**
     * 分转元，保留 2 位小数（四舍五入）。
     */
    fun fenToYuan(fen: String?): String {
        val s = fen?.trim { it <= ' ' } ?: return "0.00"
        if (s.isEmpty()) return "0.00"
        // Example: "5" gives 0.05, and "0.5" gives 0.005, which rounds half-up to 0.01.
        return BigDecimal(s).divide(HUNDRED).setScale(SCALE, RoundingMode.HALF_UP).toString()
    }

    /**
     * 元转分，四舍五入为整数。元字符串 -> 分字符串。
     */
    fun yuanToFen(yuan: String?): String {
        val s = yuan?.trim { it <= ' ' } ?: return "0"
        if (s.isEmpty()) return "0"
        // Example: "1.005" becomes 100.500, which rounds half-up to 101.
        val fen = BigDecimal(s).multiply(HUNDRED).setScale(0, RoundingMode.HALF_UP)
        return fen.toString()
    }

    /**
     * 元转分，返回 Int，小数部分直接舍去。
     */
    fun yuanToFenInt(yuan: String?): Int {
        val s = yuan?.trim { it <= ' ' } ?: return 0
        if (s.isEmpty()) return 0
        // toInt drops the fraction toward zero, so "1.239" gives 123 and "-1.239" gives -123.
        return BigDecimal(s).multiply(HUNDRED).toInt()
    }
}

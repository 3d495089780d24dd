package androidx.compose.ui.draw

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.debugInspectorInfo

/**
 * Draw into a canvas behind the modified content.
 */
fun Modifier.drawBehind(onDraw: DrawScope.() -> Unit) =
    this.then(DrawBackgroundModifier(onDraw, debugInspectorInfo {
        name = "drawBehind"
        // debugInspectorInfo fills these properties only when inspector info is enabled, so
        // release builds skip this block.
        properties["onDraw"] = onDraw
    }))

/**
 * Build a cached set of drawing instructions for drawing content.
 */
fun Modifier.drawWithCache(onBuildDrawCache: CacheDrawScope.() -> DrawResult) =
    composed(inspectorInfo = debugInspectorInfo {
        name = "drawWithCache"
        properties["onBuildDrawCache"] = onBuildDrawCache
    }) {
        // composed is needed because remember requires a composition. remember keeps one
        // CacheDrawScope across recompositions, so the cached drawing state is not recreated each
        // time.
        val cacheDrawScope = remember { CacheDrawScope() }
        then(DrawContentCacheModifier(cacheDrawScope, onBuildDrawCache))
    }

/**
 * Draw into a canvas that surrounds the content drawing operations.
 */
fun Modifier.drawWithContent(onDraw: ContentDrawScope.() -> Unit) =
    this.then(DrawWithContentModifier(onDraw, debugInspectorInfo {
        name = "drawWithContent"
        properties["onDraw"] = onDraw
    }))
